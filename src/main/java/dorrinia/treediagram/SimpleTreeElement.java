/*
 * Represents one row of a tree diagram and holds the row elements for its model's children.
 * refreshItems rebuilds the child list from the presenter, reusing the element at an index when
 * its model key still matches. recursiveRefreshPositions places the children below the row, each
 * indented by DELTA and stacked by its total height. Bounds, painting, hit testing and selection
 * feedback descend into children only while the controller reports this row expanded, and each of
 * them needs the reference point to be set first.
 */
package dorrinia.treediagram;

import dorrinia.diagrams.Displayable;
import dorrinia.diagrams.DisplayingContext;
import dorrinia.diagrams.EditingContext;
import dorrinia.diagrams.Element;
import dorrinia.geometry.Geometry;
import dorrinia.graphics.GC;
import dorrinia.tree.TreePresenter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class SimpleTreeElement extends Element.Stub implements TreeElement {

	private final TreeElement parent;
	private final Object model;
	private final TreeDiagramController<?, Object> controller;
	protected float[] point;
	/**
	 * Default row height. The constructor raises it to the image height when the image is taller.
	 */
	protected float height = 16;
	private Image image;
	/**
	 * Filled by refreshItems and empty until that has run.
	 */
	private List<TreeElement> items = new ArrayList<TreeElement>();

	public SimpleTreeElement(final TreeDiagramController<?, Object> controller, final TreeElement parent, final Object model) {
		super();
		this.controller = controller;
		this.parent = parent;
		this.model = model;
		this.image = getPresenter().getImage(model);
		if (image != null) height = Math.max(image.getBounds().height, height);
	}

	public TreeElement getParent() {
		return parent;
	}

	public Object getModel() {
		return model;
	}

	/**
	 * Example: a row at (20, 20) with height 16 places its first child at (40, 37). A child whose
	 * total height is 17 moves the next child to (40, 54). Each child receives its own copy of the
	 * point.
	 */
	public void recursiveRefreshPositions() {
		float[] current = Geometry.copyPoints(point);
		current[0] += TreeElementUtil.DELTA;
		current[1] += height + TreeElementUtil.INTERLINE;
		for (TreeElement item: items) {
			item.setReferencePoint(Geometry.copyPoints(current));
			item.recursiveRefreshPositions();
			current[1] += item.getTotalHeight();
		}
	}

	public void refreshItems() {
		float[] current = Geometry.copyPoints(point);
		current[0] += TreeElementUtil.DELTA;
		current[1] += height + TreeElementUtil.INTERLINE;
		int i;
		List<? extends Object> children = getPresenter().getChildren(model);
		// Children are matched by position only. When the key at index i differs, a new element
		// replaces the old one, so an insertion near the front recreates every later element.
		for (i=0; i<children.size(); i++) {
			Object child = children.get(i);
			TreeElement item = null;
			if (i < items.size()) {
				item = items.get(i);
				// The presenter's key for a child compared here must be non-null, because equals
				// is called on it.
				if (!getPresenter().getKey(child).equals(getPresenter().getKey(item.getModel()))) {
					item = controller.getElementFactory().createElement(controller, this, child);
					items.set(i, item);
				}
			} else {
				item = controller.getElementFactory().createElement(controller, this, child);
				items.add(item);
			}
			// Only direct children are placed here. Grandchildren keep their old positions until
			// recursiveRefreshPositions runs.
			item.setReferencePoint(Geometry.copyPoints(current));
			current[1] += item.getTotalHeight();
		}
		while(i<items.size()) items.remove(i);

	}

	public List<TreeElement> getItems() {
		return items;
	}

	public float[] getReferencePoint() {
		return point;
	}

	public void setReferencePoint(final float[] point) {
		this.point = point;
	}

	/**
	 * Starts with this row's own box and, when the row is expanded, merges in the box of every
	 * child. Text width is measured with the context's service GC.
	 */
	public void getBounds(final float[] boundingRectangle, final DisplayingContext context) {
		boundingRectangle[0] = point[0] - 3.3333333f;
		boundingRectangle[1] = point[1] - 1 - 10;
		String text = getPresenter().getText(model);
		boundingRectangle[2] = boundingRectangle[0] + context.getServiceGc().textExtent(text).x;
		if (image != null) {
			boundingRectangle[2] += TreeElementUtil.DELTA + image.getBounds().width;
		} else {
			// Without an image, a fixed 36 units are added instead of the image width.
			boundingRectangle[2] += 36;
		}
		boundingRectangle[3] = point[1] + height - 1 - 8;
		if (controller.isExpanded(this)) {
			float[] currentBounds = new float[4];
			for (TreeElement child: getItems()) {
				child.getBounds(currentBounds, context);
				Geometry.rectangleMergeWithRectangle(boundingRectangle, currentBounds);
			}
		}
	}


	/**
	 * Hit area of the row itself, centred vertically on the reference point. Example: point (40,
	 * 37) with height 16 gives a top of 27 and a bottom of 45.
	 */
	protected float[] getItemRectangle(final DisplayingContext context) {
		float[] result = new float[4];
		result[0] = point[0] + TreeElementUtil.DELTA/2;
		result[1] = point [1] - height/2 - 2;
		String text = getPresenter().getText(model);
		result[2] = result[0] + context.getServiceGc().textExtent(text).x + 5;
		if (image != null) {
			result[2] += image.getBounds().width;
		} else {
			result[2] += 16;
		}
		result[3] = point[1] + height/2;
		return result;
	}

	public void display(final GC gc, final DisplayingContext context) {
		TreeElementUtil.displayPath(this, gc, context);
		TreeElementUtil.displayImageAndText(point, image, getPresenter().getText(model), context.isSelected(this), gc, context);
		if (controller.isExpanded(this)) {
			for (TreeElement item: getItems()) {
				// The GC is reset before each child because displayImageAndText leaves the
				// selection or normal colours set.
				context.getDiagram().resetGc(gc, context);
				item.display(gc, context);
			}
		}
	}

	public void hitTesting(final float[] detectionPoint, final float[] selectionAreaRectangle, final int type, final List<Element> resultList, final EditingContext context) {
		// Only point hits are handled. A call with only a selection rectangle adds nothing.
		if (detectionPoint == null) return;
		if (Geometry.rectangleContainsPoint(getItemRectangle(context), detectionPoint)) {
			resultList.add(this);
		} else {
			if (controller.isExpanded(this)) {
				for (TreeElement item: getItems()) {
					item.hitTesting(detectionPoint, selectionAreaRectangle, type, resultList, context);
					// Stops after the first child subtree that adds an entry. If resultList
					// already holds entries on entry, the loop stops after the first child.
					if (!resultList.isEmpty()) break;
				}
			}
		}
	}

	public void getSelectionFeedback(final int mode, final List<Displayable> result, final EditingContext context) {
		// Only mode 3 produces feedback, and a row whose model has no children gets no cross.
		if (mode != 3) return;
		if (!getPresenter().hasChildren(model)) return;
		result.add(new CrossFeedback(this, this.controller.isExpanded(this), this.point));
		if (controller.isExpanded(this)) {
			for (TreeElement item: getItems()) {
				item.getSelectionFeedback(mode, result, context);
			}
		}
	}

	public float getHeight() {
		return height;
	}

	/**
	 * Row height plus INTERLINE, plus every child's total when expanded. A collapsed row of height
	 * 16 yields 17.
	 */
	public float getTotalHeight() {
		float result = height + TreeElementUtil.INTERLINE;
		if (controller.isExpanded(this)) {
			for (TreeElement item: getItems()) {
				result += item.getTotalHeight();
			}
		}
		return result;
	}


	public TreeDiagramController<?, Object> getController() {
		return controller;
	}

	protected TreePresenter<?, Object> getPresenter() {
		return controller.getPresenter();
	}


}
