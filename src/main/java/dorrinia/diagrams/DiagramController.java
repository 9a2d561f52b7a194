/*
 * Binds a Diagram to a scrollable SWT control. On each paint it draws the background, the elements
 * and then the feedback, and it maps left clicks from screen to model coordinates, sending them to
 * a handle or turning them into a selection. zoomOrScrollChanged rebuilds the model-to-screen
 * matrix from the zoom, the margin and the bar selections, and painting, clicks and invalidation
 * all read that matrix. A selection change rebuilds the selection feedback and is announced as the
 * property change "selection". The SwtResources and the service GC live until the control is
 * disposed.
 */
package dorrinia.diagrams;

import dorrinia.SwtResources;
import dorrinia.actions.ActionExecuter;
import dorrinia.geometry.Transformation;
import dorrinia.graphics.GC;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

/**
 * Shows a diagram on a canvas and is the context of its elements. It paints the diagram and its
 * feedback, turns left clicks into handle clicks or a selection, and scrolls. Screen coordinates
 * are model coordinates times the zoom, plus the margin, less the scroll bars' selections.
 */
public class DiagramController implements EditingContext {

	private final Diagram diagram;
	private final int margin;
	private final float zoom;
	/**
	 * Must be a Scrollable; a bar is null when the control was made without H_SCROLL or V_SCROLL,
	 * and that axis then never scrolls.
	 */
	private final Control canvas;
	private final ScrollBar horizontalBar;
	private final ScrollBar verticalBar;
	private final SwtResources resources;
	private final GC serviceGc;
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private final List<Displayable> permanentFeedback = new ArrayList<Displayable>();
	private final List<Displayable> selectionFeedback = new ArrayList<Displayable>();
	private List<Element> selectedElements = new ArrayList<Element>();
	/**
	 * Handle clicks run through this; it stays null until setActionExecuter.
	 */
	private ActionExecuter actionExecuter;
	/**
	 * Holds {zoom, 0, 0, zoom, margin - horizontal selection, margin - vertical selection}; each
	 * change replaces it with a new array.
	 */
	private float[] transformationMatrix;

	public DiagramController(final Diagram diagram, final int margin, final float zoom, final Control canvas) {
		this.diagram = diagram;
		this.margin = margin;
		this.zoom = zoom;
		this.canvas = canvas;
		try {
			// The resources object is created through its public no-argument constructor, so
			// SwtResources subclasses need one; a missing or failing constructor becomes an
			// IllegalArgumentException.
			resources = diagram.getSwtResourcesClass().getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
		// This GC belongs to the controller and lets elements measure text outside paint events;
		// it is disposed together with the canvas.
		serviceGc = new GC(new org.eclipse.swt.graphics.GC(canvas));
		horizontalBar = ((Scrollable) canvas).getHorizontalBar();
		verticalBar = ((Scrollable) canvas).getVerticalBar();
		final Listener scrollListener = new Listener() {
			public void handleEvent(final Event event) {
				// A resize changes the visible size, so the bar ranges are set again; a bar
				// Selection only moves the view.
				if (event.type == SWT.Resize) updateZoomScrollIndicators(); else zoomOrScrollChanged();
			}
		};
		canvas.addListener(SWT.Resize, scrollListener);
		if (horizontalBar != null) horizontalBar.addListener(SWT.Selection, scrollListener);
		if (verticalBar != null) verticalBar.addListener(SWT.Selection, scrollListener);
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(final PaintEvent e) {
				paint(new GC(e.gc));
			}
		});
		canvas.addMouseListener(new MouseAdapter() {
			public void mouseDown(final MouseEvent e) {
				// Inverts the matrix for button 1: model = (screen - d) / zoom. With zoom 2,
				// margin 10 and horizontal selection 30, dx is -20, so screen x 100 gives (100 +
				// 20) / 2 = 60.
				if (e.button == 1) click(new float[] {(e.x - transformationMatrix[4]) / zoom, (e.y - transformationMatrix[5]) / zoom});
			}
		});
		canvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				serviceGc.dispose();
				// Images handed out by getImage become invalid from here on.
				resources.dispose();
			}
		});
		// Builds the first matrix so that it exists before the first paint or click reads it.
		zoomOrScrollChanged();
	}

	private void paint(final GC gc) {
		diagram.displayBackground(gc, this);
		for (Element element : diagram.getElements()) {
			// Resetting before each element keeps the colours, line width or dash that one element
			// sets from carrying over to the next.
			diagram.resetGc(gc, this);
			element.display(gc, this);
		}
		// Feedback draws in screen coordinates and comes after all elements, so it lies on top.
		gc.setTransform(null);
		for (Displayable feedback : getFeedback()) {
			feedback.display(gc, this);
		}
	}

	/**
	 * A handle under the point is clicked through the action executer; otherwise the selection
	 * becomes the element under the point, or nothing.
	 */
	private void click(final float[] point) {
		// Handles are tried in getFeedback's order, permanent feedback before selection feedback,
		// and the first hit wins; its click goes to the action executer and no selection change
		// follows.
		for (Displayable feedback : getFeedback()) {
			if (feedback instanceof Handle && ((Handle) feedback).hitTesting(point, this)) {
				actionExecuter.execute(new Runnable() {
					public void run() {
						((Handle) feedback).click(point, DiagramController.this);
					}
				});
				return;
			}
		}
		final List<Element> hits = new ArrayList<Element>();
		for (Element element : diagram.getElements()) {
			// Elements are tried in list order and the first one that adds any hit ends the
			// search; an empty list clears the selection.
			element.hitTesting(point, null, 0, hits, this);
			if (!hits.isEmpty()) break;
		}
		setSelectedElements(hits);
	}

	private List<Displayable> getFeedback() {
		// Iterating this copy is unaffected when the feedback lists are rebuilt meanwhile, as
		// happens when RawActionExecuter runs a handle click inside click's loop.
		final List<Displayable> result = new ArrayList<Displayable>(permanentFeedback);
		result.addAll(selectionFeedback);
		return result;
	}

	public void setActionExecuter(final ActionExecuter actionExecuter) {
		this.actionExecuter = actionExecuter;
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public List<Element> getSelectedElements() {
		return selectedElements;
	}

	/**
	 * Repaints and fires the property change "selection" with the old and the new list.
	 */
	public void setSelectedElements(final List<Element> elements) {
		final List<Element> oldElements = selectedElements;
		// Copies the list, so the caller can change its own list later without touching the
		// selection.
		selectedElements = new ArrayList<Element>(elements);
		updateSelectionFeedback();
		invalidateRectangle(null);
		// PropertyChangeSupport fires nothing when the old and new values are equal and non-null;
		// ArrayList equality compares contents, so selecting the same elements again is silent,
		// though the repaint still happens.
		changes.firePropertyChange("selection", oldElements, selectedElements);
	}

	/**
	 * Collects the feedback shown at all times (mode 3) from every element.
	 */
	public void updateAllPermanentFeedback() {
		// Replaces the previous permanent feedback; elements added since the last call show none
		// until it runs again.
		collectFeedback(3, diagram.getElements(), permanentFeedback);
	}

	/**
	 * Collects the feedback of the selected elements (mode 1).
	 */
	public void updateSelectionFeedback() {
		collectFeedback(1, selectedElements, selectionFeedback);
	}

	private void collectFeedback(final int mode, final List<Element> elements, final List<Displayable> result) {
		// The list is cleared first, so each update replaces the feedback rather than appending to
		// it.
		result.clear();
		for (Element element : elements) {
			element.getSelectionFeedback(mode, result, this);
		}
	}

	/**
	 * Sets the scroll bars to span the diagram's bounds times the zoom, plus the margin, over the
	 * client area.
	 */
	public void updateZoomScrollIndicators() {
		final float[] bounds = diagram.getBounds(this);
		final Rectangle area = ((Scrollable) canvas).getClientArea();
		// Each range runs from 0 to the bounds' right or bottom edge; with no elements only the
		// margin remains.
		setScrollBar(horizontalBar, bounds == null ? 0 : bounds[2], area.width);
		setScrollBar(verticalBar, bounds == null ? 0 : bounds[3], area.height);
		// setValues can clamp a bar's selection when its range shrinks, so the matrix is rebuilt
		// from the bars' new selections.
		zoomOrScrollChanged();
	}

	private void setScrollBar(final ScrollBar bar, final float end, final int visible) {
		if (bar == null) return;
		// Arguments are selection, minimum 0, maximum, thumb, increment 10 and page; a bottom of
		// 300 at zoom 1.5 with margin 10 gives a maximum of 460, and thumb and page are the
		// visible size.
		bar.setValues(bar.getSelection(), 0, Math.round(end * zoom) + margin, visible, 10, visible);
	}

	/**
	 * Recomputes the transformation from the zoom and the scroll bars, and repaints.
	 */
	public void zoomOrScrollChanged() {
		// The model origin sits at the margin, shifted left and up by the scroll; with margin 0,
		// dy is simply minus the vertical selection.
		transformationMatrix = new float[] {zoom, 0, 0, zoom, margin - getSelection(horizontalBar), margin - getSelection(verticalBar)};
		// Every pixel may move, so the whole canvas is redrawn.
		invalidateRectangle(null);
	}

	private static int getSelection(final ScrollBar bar) {
		return bar == null ? 0 : bar.getSelection();
	}

	/**
	 * Moves the scroll bars the least that brings the element's bounds into view.
	 */
	public void revealElement(final Element element) {
		final float[] bounds = new float[4];
		element.getBounds(bounds, this);
		final Rectangle area = ((Scrollable) canvas).getClientArea();
		reveal(horizontalBar, bounds[0], bounds[2], area.width);
		reveal(verticalBar, bounds[1], bounds[3], area.height);
	}

	private void reveal(final ScrollBar bar, final float start, final float end, final int visible) {
		if (bar == null) return;
		// Takes the least scroll that shows the element's far edge without moving back from the
		// current position, then caps it so the near edge stays visible. With margin 0, zoom 1,
		// visible 100 and selection 0, an element from 200 to 240 gives max(0, 140) = 140 and
		// min(140, 200) = 140; one from 200 to 400 is taller than the view and gives min(300, 200)
		// = 200, so its top shows.
		final int selection = Math.max(bar.getSelection(), Math.round(end * zoom) + margin - visible);
		// setSelection sends no Selection event, so the matrix follows only once
		// zoomOrScrollChanged runs.
		bar.setSelection(Math.min(selection, Math.round(start * zoom) + margin));
	}

	/**
	 * Repaints the rectangle, in model coordinates, or the whole canvas for null.
	 */
	public void invalidateRectangle(final float[] rectangle) {
		if (rectangle == null) {
			canvas.redraw();
		} else {
			// Only the top-left corner goes through the matrix, while width and height are scaled
			// by the zoom alone, which matches a matrix without rotation. The rectangle {10, 20,
			// 50, 40} at zoom 2, with dx -20 and dy 5, repaints from x 0, y 45, 80 wide and 40
			// high.
			final int left = Math.round(Transformation.transformX(transformationMatrix, rectangle[0], rectangle[1]));
			final int top = Math.round(Transformation.transformY(transformationMatrix, rectangle[0], rectangle[1]));
			// The final false keeps the canvas's children from being redrawn as well.
			canvas.redraw(left, top, Math.round((rectangle[2] - rectangle[0]) * zoom), Math.round((rectangle[3] - rectangle[1]) * zoom), false);
		}
	}

	public float[] getTransformationMatrix() {
		return transformationMatrix;
	}

	public SwtResources getResources() {
		return resources;
	}

	public GC getServiceGc() {
		return serviceGc;
	}

	public boolean isSelected(final Element element) {
		// contains uses equals, so an equal but distinct element also counts as selected.
		return selectedElements.contains(element);
	}

	public Diagram getDiagram() {
		return diagram;
	}

}
