/*
 * Draws a 9-unit expand/collapse marker at a tree row's reference point and toggles that row
 * through its controller when it is clicked. The constructor fills the inherited handle fields.
 * display maps the point through the context's transformation, while hit testing uses a 9-by-9
 * square built from x and y without that transformation.
 */
package dorrinia.treediagram;

import dorrinia.diagrams.DisplayingContext;
import dorrinia.diagrams.EditingContext;
import dorrinia.diagrams.Handle;
import dorrinia.geometry.Geometry;
import dorrinia.geometry.Transformation;
import dorrinia.graphics.DrawingKit;
import dorrinia.graphics.GC;

public class CrossFeedback extends Handle.Stub {

	/**
	 * Captured when the feedback is created. click uses this value, not the row's current state,
	 * to choose between collapse and expand.
	 */
	private final boolean expanded;
	private final TreeElement treeElement;

	/**
	 * The two coordinates are read once from point, which must hold at least two entries, so later
	 * writes to that array do not move this feedback.
	 */
	public CrossFeedback(final TreeElement element, final boolean expanded, final float[] point) {
		super();
		this.element = element;
		treeElement = element;
		this.expanded = expanded;
		index = 0;
		x = point[0];
		y = point[1];
		screenWidth = 9;
		screenHeight = 9;
		screenOffsetX = 0;
		screenOffsetY = 0;
	}

	/**
	 * Example: for x = 100 and y = 50 the square spans 95.5 to 104.5 horizontally and 45.5 to 54.5
	 * vertically. The context is not used.
	 */
	private float[] getCrossRectangle(final DisplayingContext context) {
		final float size = 9 ;
		final float left = this.x - size/2;
		final float top = this.y - size/2;
		final float right = this.x + size/2;
		final float bottom = this.y + size/2;
		return new float[] {left, top, right, bottom};
	}

	public void display(final GC gc, final DisplayingContext context) {
		float sx = Transformation.transformX(context.getTransformationMatrix(), this.x, this.y) + this.screenOffsetX;
		float sy = Transformation.transformY(context.getTransformationMatrix(), this.x, this.y) + this.screenOffsetY;
		// The image follows the expanded flag captured at construction.
		String imageName = expanded ? "tree_cross_open.gif" : "tree_cross_close.gif";
		DrawingKit.drawImageAligned(gc, context.getResources().getImage(imageName), sx, sy, -1);
	}

	public boolean hitTesting(final float[] detectionPoint, final EditingContext context) {
		return Geometry.rectangleContainsPoint(getCrossRectangle(context), detectionPoint);
	}

	public void click(float[] point, final EditingContext context) {
		if (expanded) {
			treeElement.getController().collapse(treeElement);
		} else {
			treeElement.getController().expand(treeElement);
		}
	}

}
