/*
 * A thin wrapper over an SWT GC that diagram code draws through. setTransform takes the
 * controller's float matrix and builds, applies and frees an SWT Transform each time; everything
 * else is passed straight through.
 */
package dorrinia.graphics;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

/**
 * The surface diagrams draw on: an SWT GC whose transformation is set as a float matrix.
 */
public class GC {

	/**
	 * This wrapper does not own the GC unless dispose is called: paint-event GCs are wrapped and
	 * left to SWT, while the controller disposes its service GC together with the canvas.
	 */
	private final org.eclipse.swt.graphics.GC gc;

	public GC(final org.eclipse.swt.graphics.GC gc) {
		this.gc = gc;
	}

	public Color getForeground() {
		return gc.getForeground();
	}

	public void setForeground(final Color color) {
		gc.setForeground(color);
	}

	public void setBackground(final Color color) {
		gc.setBackground(color);
	}

	public int getLineWidth() {
		return gc.getLineWidth();
	}

	public void setLineWidth(final int width) {
		gc.setLineWidth(width);
	}

	public void setLineDash(final int[] dashes) {
		gc.setLineDash(dashes);
	}

	public void setLineStyle(final int style) {
		gc.setLineStyle(style);
	}

	public void drawLine(final int x1, final int y1, final int x2, final int y2) {
		gc.drawLine(x1, y1, x2, y2);
	}

	public Point textExtent(final String text) {
		return gc.textExtent(text);
	}

	public void drawImage(final Image image, final int x, final int y) {
		gc.drawImage(image, x, y);
	}

	public void drawString(final String text, final int x, final int y, final boolean transparent) {
		gc.drawString(text, x, y, transparent);
	}

	public void fillRectangle(final Rectangle rectangle) {
		gc.fillRectangle(rectangle);
	}

	public Rectangle getClipping() {
		return gc.getClipping();
	}

	/**
	 * The matrix is {m11, m12, m21, m22, dx, dy}; null for none.
	 */
	public void setTransform(final float[] matrix) {
		if (matrix == null) {
			// Null restores the identity, so coordinates are screen pixels again.
			gc.setTransform(null);
			return;
		}
		// A new Transform is built on the GC's device for each call, since the matrix changes with
		// every scroll.
		final Transform transform = new Transform(gc.getDevice(), matrix[0], matrix[1], matrix[2], matrix[3], matrix[4], matrix[5]);
		gc.setTransform(transform);
		// The GC keeps the matrix's values, so the Transform is freed at once instead of leaking
		// one per call.
		transform.dispose();
	}

	public void dispose() {
		gc.dispose();
	}

}
