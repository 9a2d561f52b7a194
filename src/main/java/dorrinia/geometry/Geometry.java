/*
 * Static helpers over float arrays for points and rectangles; Diagram uses them to merge element
 * bounds.
 */
package dorrinia.geometry;

/**
 * Points are {x, y}; rectangles are {left, top, right, bottom}.
 */
public class Geometry {

	public static float[] copyPoints(final float[] points) {
		return points.clone();
	}

	/**
	 * The edges belong to the rectangle.
	 */
	public static boolean rectangleContainsPoint(final float[] rectangle, final float[] point) {
		// For example, {0, 0, 10, 10} contains (10, 5).
		return point[0] >= rectangle[0] && point[0] <= rectangle[2] && point[1] >= rectangle[1] && point[1] <= rectangle[3];
	}

	/**
	 * Makes rectangle the union of both rectangles.
	 */
	public static void rectangleMergeWithRectangle(final float[] rectangle, final float[] other) {
		// For example, {0, 0, 10, 10} merged with {5, -3, 20, 4} becomes {0, -3, 20, 10}; other
		// stays unchanged.
		rectangle[0] = Math.min(rectangle[0], other[0]);
		rectangle[1] = Math.min(rectangle[1], other[1]);
		rectangle[2] = Math.max(rectangle[2], other[2]);
		rectangle[3] = Math.max(rectangle[3], other[3]);
	}

}
