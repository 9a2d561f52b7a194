/*
 * Adapts a tree diagram to the generic tree-controller API, turning selection, expansion and
 * refresh requests into diagram and DiagramController calls. The constructor builds the diagram,
 * wraps it in a DiagramController on the canvas and forwards its selection property changes as
 * tree events. Expanding or collapsing a row updates the diagram's expanded set, reloads that
 * row's children from the presenter, lays out the whole tree again and repaints. Input is null
 * until setInput is called, so the diagram built in the constructor has no roots.
 */
package dorrinia.treediagram;

import dorrinia.SwtResources;
import dorrinia.actions.ActionExecuter;
import dorrinia.diagrams.DiagramController;
import dorrinia.diagrams.Element;
import dorrinia.tree.TreeController;
import dorrinia.tree.TreePresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

public class TreeDiagramController<I, E> extends TreeController<I, E, TreeElement> {

	private final TreeDiagram<I, E> diagram;
	private final DiagramController diagramController;
	private I input;
	/**
	 * Not final because setElementFactory can swap it. Only elements created after a swap use the
	 * new factory.
	 */
	private TreeElementFactory elementFactory;

	public void setElementFactory(final TreeElementFactory elementFactory) {
		this.elementFactory = elementFactory;
	}

	public TreeDiagramController(final Control canvas, final TreePresenter<I, E> presenter) {
		this(canvas, presenter, TreeElementFactory.simple);
	}

	public TreeDiagramController(final Control canvas, final TreePresenter<I, E> presenter, final TreeElementFactory elementFactory) {
		this(canvas, presenter, elementFactory, SwtResources.class, null);
	}


	public TreeDiagramController(final Control canvas, final TreePresenter<I, E> presenter, final TreeElementFactory elementFactory, final Class<? extends SwtResources> swtResources, final Color backGroundColor) {
		super(presenter);
		this.elementFactory = elementFactory;
		// An anonymous subclass makes the diagram report the resources class and background colour
		// given here. A null colour keeps the inherited background.
		diagram = new TreeDiagram<I, E>(this) {
			public Class<? extends SwtResources> getSwtResourcesClass() {
				return swtResources;
			}
			@Override
			public Color getBackGroundColor() {
				return backGroundColor;
			}
		};
		// Input is still null at this point, so build clears the elements and adds no roots.
		diagram.build();
		diagramController = new DiagramController(diagram, 0, 1, canvas);
		diagramController.setActionExecuter(new ActionExecuter.RawActionExecuter());
		diagramController.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Any property whose name starts with "selection" fires event 2 carrying the first
				// selected row.
				if (evt.getPropertyName().startsWith("selection")) fireEvent(2, null, getItemSelection()) ;
			}
		});

	}

	public TreeDiagramController(final Control canvas, final TreePresenter<I, E> presenter, final TreeElementFactory elementFactory, final Class<? extends SwtResources> swtResources) {
		this(canvas, presenter, elementFactory, swtResources, null);
	}

	public TreeElementFactory getElementFactory() {
		return elementFactory;
	}


	public DiagramController getDiagramController() {
		return diagramController;
	}

	public I getInput() {
		return input;
	}

	/**
	 * Rebuilds the roots from the new input, lays out the subtrees of the roots it kept, then
	 * repaints.
	 */
	public void setInput(final I input) {
		this.input = input;
		diagram.build();
		diagram.recursiveRefreshPositions();
		refreshDiagram();
	}

	@Override
	public TreeElement getItemSelection() {
		// Returns the first selected element, or null when nothing is selected. The cast assumes
		// selected elements are tree rows.
		List<Element> selectedElements = diagramController.getSelectedElements();
		if (selectedElements.size() >0) {
			return (TreeElement) selectedElements.get(0);
		} else {
			return null;
		}
	}

	public List<TreeElement> getItemSelections() {
		List<TreeElement> result = new ArrayList<TreeElement>();
		for (Element element: diagramController.getSelectedElements()) {
			result.add((TreeElement) element);
		}
		return result;
	}

	//elements are static, we don't need to pass by the model!
	public TreeElement getParentItem(final TreeElement item) {
		return item.getParent();
	}

	/**
	 * For a row, refresh is called on it before its child list is returned. A null parent yields a
	 * new list of the roots.
	 */
	public List<TreeElement> getChildItems(final TreeElement parentItem) {
		if (parentItem != null) {
			refresh(parentItem);
			return parentItem.getItems();
		} else {
			return diagram.getRootItems();
		}
	}

	public E getElement(final TreeElement item) {
		return (E) item.getModel();
	}

	public void select(final TreeElement item, final boolean preserveSelection) {
		ArrayList<Element> selectedElements = new ArrayList<Element>();
		if (preserveSelection) selectedElements.addAll(diagramController.getSelectedElements());
		// The row is added only if absent, so reselecting an already selected row with
		// preserveSelection leaves the selection as it was.
		if (!selectedElements.contains(item)) selectedElements.add(item);
		diagramController.setSelectedElements(selectedElements);
	}

	public void expand(final TreeElement item) {
		setExpanded(item, true);
	}

	public void collapse(final TreeElement item) {
		setExpanded(item, false);
	}

	public void scrollTo(final TreeElement item) {
		diagramController.revealElement(item);
		diagramController.zoomOrScrollChanged();
	}

	/**
	 * The model element argument is not used. The row reloads children from its own model.
	 */
	public void refresh(final TreeElement item, final E element) {
		item.refreshItems();
	}

	public void refreshDiagram() {
		diagramController.updateSelectionFeedback();
		diagramController.updateAllPermanentFeedback();
		diagramController.updateZoomScrollIndicators();
		diagramController.invalidateRectangle(null);
	}

	public boolean isExpanded(final TreeElement element) {
		return diagram.isExpanded(element);
	}

	private void setExpanded(final TreeElement item, final boolean expand) {
		// Does nothing when the row is already in the requested state, so no event fires for a
		// repeated request.
		if (isExpanded(item) != expand) {
			diagram.setExpanded(item, expand);
			// Children are reloaded before layout so that newly reported children get positions.
			item.refreshItems();
			// The whole tree is laid out again because rows below the toggled one shift by the
			// change in its total height.
			diagram.recursiveRefreshPositions();
			diagram.invalidateBounds();
			// Event 10 reports an expansion and event 11 a collapse, with the row as payload.
			fireEvent(expand ? 10 : 11, null, item);
			refreshDiagram();
		}
	}

}
