/*
 * A model object's shape in a diagram. Diagram stores elements; DiagramController paints each one
 * after resetGc, merges their bounds for scrolling, and asks them for hits on a click and for
 * feedback.
 */
package dorrinia.diagrams;

import java.util.List;

/**
 * A piece of a diagram that shows one model object, in model coordinates.
 */
public interface Element extends Displayable {

	public Object getModel();

	/**
	 * Writes the element's bounds, {left, top, right, bottom}, into boundingRectangle.
	 */
	public void getBounds(final float[] boundingRectangle, final DisplayingContext context);

	/**
	 * Adds the elements under the detection point to resultList.
	 */
	public void hitTesting(final float[] detectionPoint, final float[] selectionAreaRectangle, final int type, final List<Element> resultList, final EditingContext context);

	/**
	 * Adds the element's feedback for the mode to result: 1 while it is selected, 3 at all times.
	 */
	public void getSelectionFeedback(final int mode, final List<Displayable> result, final EditingContext context);

	/**
	 * An empty abstract base; each subclass supplies every method.
	 */
	public abstract static class Stub implements Element {
	}

}
