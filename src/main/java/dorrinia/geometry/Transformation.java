/*
 * Applies an affine matrix to a single point, one coordinate at a time.
 */
package dorrinia.geometry;

/**
 * Matrices are in SWT Transform order {m11, m12, m21, m22, dx, dy}.
 */
public class Transformation {

	/**
	 * Computes x' = m11·x + m21·y + dx; zoom 2 with dx 5 maps x 3 to 11.
	 */
	public static float transformX(final float[] matrix, final float x, final float y) {
		return matrix[0] * x + matrix[2] * y + matrix[4];
	}

	public static float transformY(final float[] matrix, final float x, final float y) {
		return matrix[1] * x + matrix[3] * y + matrix[5];
	}

}
