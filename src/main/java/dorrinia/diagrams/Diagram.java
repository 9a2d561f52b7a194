/*
 * Holds a diagram's elements in the order they are painted and hit-tested, caches their bounding
 * rectangle, and paints the background and a dotted grid. Every change to the element list drops
 * the cached bounds. A rebuild can call clearElements, find reusable elements with findOldElement,
 * then drop the rest with clearOldElements.
 */
package dorrinia.diagrams;

import dorrinia.SwtResources;
import dorrinia.geometry.Geometry;
import dorrinia.graphics.GC;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;

/**
 * The elements a diagram controller shows. Elements removed by clearElements stay as old ones
 * until clearOldElements, so that a rebuild can take them back.
 */
public class Diagram {

	/**
	 * Grid spacing in model units; drawGrid scales it by the zoom for the screen.
	 */
	private static final float GRID = 20;

	private final List<Element> elements = new ArrayList<Element>();
	private final List<Element> oldElements = new ArrayList<Element>();
	/**
	 * Cached union from getBounds; null means it must be computed again.
	 */
	private float[] bounds;

	public List<Element> getElements() {
		return elements;
	}

	public void addElement(final Element element) {
		elements.add(element);
		invalidateBounds();
	}

	public void clearElements() {
		// Old elements pile up over repeated clears until clearOldElements runs.
		oldElements.addAll(elements);
		elements.clear();
		invalidateBounds();
	}

	/**
	 * An old element of the class whose model equals the given one, or null.
	 */
	public Element findOldElement(final Class<?> type, final Object model) {
		for (Element element : oldElements) {
			// isInstance also accepts subclasses of type, and Objects.equals lets a null model
			// match a null model.
			if (type.isInstance(element) && Objects.equals(element.getModel(), model)) return element;
		}
		return null;
	}

	public void clearOldElements() {
		oldElements.clear();
	}

	/**
	 * The union of the elements' bounds, null for no elements. It is kept until invalidateBounds.
	 */
	public float[] getBounds(final DisplayingContext context) {
		// Bounds are computed with the given context and then kept, so anything that changes
		// element sizes must be followed by invalidateBounds.
		if (bounds == null && !elements.isEmpty()) {
			final float[] result = new float[4];
			final float[] current = new float[4];
			// Seeding with the first element's bounds avoids a starting rectangle that would
			// stretch the union to the origin.
			elements.get(0).getBounds(result, context);
			for (Element element : elements.subList(1, elements.size())) {
				element.getBounds(current, context);
				Geometry.rectangleMergeWithRectangle(result, current);
			}
			bounds = result;
		}
		return bounds;
	}

	public void invalidateBounds() {
		bounds = null;
	}

	public Class<? extends SwtResources> getSwtResourcesClass() {
		return SwtResources.class;
	}

	/**
	 * Puts the gc back to the context's transformation, black on paper, line width 1, solid.
	 */
	public void resetGc(final GC gc, final DisplayingContext context) {
		gc.setTransform(context.getTransformationMatrix());
		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_BLACK));
		gc.setBackground(context.getResources().paperColor);
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_SOLID);
	}

	public void displayBackground(final GC gc, final DisplayingContext context) {
		resetGc(gc, context);
		// Both steps leave the transform cleared, which is why paint calls resetGc again before
		// each element.
		fillBackground(gc, context);
		drawGrid(gc, context);
	}

	/**
	 * Fills the area being painted with the background colour. It leaves the gc in screen
	 * coordinates.
	 */
	protected void fillBackground(final GC gc, final DisplayingContext context) {
		// With no transform, the clipping rectangle is in screen pixels, the same area SWT asked
		// to repaint.
		gc.setTransform(null);
		gc.fillRectangle(gc.getClipping());
	}

	/**
	 * Draws a light dotted line every GRID model units over the area being painted, in screen
	 * coordinates.
	 */
	protected void drawGrid(final GC gc, final DisplayingContext context) {
		final float[] matrix = context.getTransformationMatrix();
		// matrix[0] is the x scale; one step serves both axes because the controller scales both
		// by the same zoom.
		final float step = GRID * matrix[0];
		gc.setTransform(null);
		final Rectangle area = gc.getClipping();
		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		gc.setLineDash(new int[] {1, 3});
		// The start is dx forced into [0, step), since Java's % keeps the sign: for dx -35 and
		// step 20, -35 % 20 = -15, plus 20 is 5, and 5 % 20 = 5, so the first line is at x 5.
		// Lines run from there, not from area.x, until they pass the area's far edge.
		for (float x = (matrix[4] % step + step) % step; x < area.x + area.width; x += step) {
			gc.drawLine(Math.round(x), area.y, Math.round(x), area.y + area.height);
		}
		for (float y = (matrix[5] % step + step) % step; y < area.y + area.height; y += step) {
			gc.drawLine(area.x, Math.round(y), area.x + area.width, Math.round(y));
		}
	}

}
