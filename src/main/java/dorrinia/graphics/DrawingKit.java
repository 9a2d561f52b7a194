/*
 * Places an image or string so that a chosen anchor on its box lands on a given point. topLeft
 * turns the alignment and the box size into a top-left corner, and both draw methods hand that
 * corner to the GC.
 */
package dorrinia.graphics;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Draws a box (an image or a text) so that its anchor is at (x, y). Alignment -1 anchors the
 * box's centre; 0 to 7 the point at k × 45° clockwise from east on screen: 0 right-middle,
 * 1 bottom-right, 2 bottom-middle, 3 bottom-left, 4 left-middle, 5 top-left, 6 top-middle,
 * 7 top-right.
 */
public class DrawingKit {

	// The anchor's place across and down the box, as a share of its width and height.
	private static final float[] ACROSS = {1, 1, 0.5f, 0, 0, 0, 0.5f, 1};
	/**
	 * Alignments above 7 fall outside both tables and throw.
	 */
	private static final float[] DOWN = {0.5f, 1, 1, 1, 0.5f, 0, 0, 0};

	public static void drawImageAligned(final GC gc, final Image image, final float x, final float y, final int alignment) {
		final Rectangle bounds = image.getBounds();
		final Point topLeft = topLeft(bounds.width, bounds.height, x, y, alignment);
		gc.drawImage(image, topLeft.x, topLeft.y);
	}

	/**
	 * Unless transparent, the text's box is filled with the background colour.
	 */
	public static void drawStringAligned(final GC gc, final String text, final float x, final float y, final int alignment, final boolean transparent) {
		// The text is measured with the gc's current font, so the font must be set before this
		// call.
		final Point extent = gc.textExtent(text);
		final Point topLeft = topLeft(extent.x, extent.y, x, y, alignment);
		gc.drawString(text, topLeft.x, topLeft.y, transparent);
	}

	private static Point topLeft(final int width, final int height, final float x, final float y, final int alignment) {
		// Any negative alignment centres the box. A 40 by 12 text at (100, 50) with alignment 4
		// gets its top-left at (100, 44); a 16 by 16 image with alignment 1 gets (x - 16, y - 16).
		final float across = alignment < 0 ? 0.5f : ACROSS[alignment];
		final float down = alignment < 0 ? 0.5f : DOWN[alignment];
		return new Point(Math.round(x - across * width), Math.round(y - down * height));
	}

}
