/*
 * Shared drawing helpers and spacing constants for tree rows: DELTA is the indentation per level
 * and INTERLINE the gap added below each row. displayPath draws a row's dotted connector lines and
 * then restores the foreground colour and line width it changed. displayImageAndText draws the
 * icon and label and leaves the selection or normal colours set on the GC, so callers reset it
 * before drawing the next row.
 */
package dorrinia.treediagram;

import dorrinia.diagrams.DisplayingContext;
import dorrinia.graphics.DrawingKit;
import dorrinia.graphics.GC;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class TreeElementUtil {

	public static final float DELTA = 20;
	public static final float INTERLINE = 1;


	public static void displayPath(final TreeElement element, final GC gc, final DisplayingContext context) {
		Color oldColor = gc.getForeground();
		int oldWidth = gc.getLineWidth();
		gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_GRAY));
		gc.setLineWidth(0);
		gc.setLineDash(new int[]{2, 2});
		gc.setLineStyle(SWT.LINE_CUSTOM);
		float[] point = element.getReferencePoint();
		// Horizontal stub from the reference point to half an indent (10 units) to the right,
		// where the icon starts.
		gc.drawLine(Math.round(point[0]), Math.round(point[1]), Math.round(point[0]+DELTA/2), Math.round(point[1]));
		// Rises (height + INTERLINE) / 1.5 above the row, so about 11 units for a row 16 tall.
		gc.drawLine(Math.round(point[0]), Math.round(point[1] - (element.getHeight()+INTERLINE)/1.5f), Math.round(point[0]), Math.round(point[1]));
		// Runs down over the visible subtree. A collapsed row's total height is height +
		// INTERLINE, so this segment has zero length.
		gc.drawLine(Math.round(point[0]), Math.round(point[1]), Math.round(point[0]), Math.round(point[1]+element.getTotalHeight()-(element.getHeight()+INTERLINE)));
		// Line style is set to solid rather than restored to the style it had on entry.
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setForeground(oldColor);
		gc.setLineWidth(oldWidth);
	}

	public static void displayImageAndText(final float[] point, final Image image, final String text, final boolean selected, final GC gc, final DisplayingContext context) {
		float currentX = point[0] + DELTA/2;
		if (image != null) {
			// Icon is anchored 9 units above the row's reference point.
			DrawingKit.drawImageAligned(gc, image, currentX, point[1] - 1 - 8, 5);
			currentX += image.getBounds().width + 5;
		} else {
			// Without an image, the text starts 21 units further right, so at point x plus 31 (10
			// + 20 + 1).
			currentX += DELTA + DELTA/20;
		}
		if (selected) {
			gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			gc.setBackground(context.getResources().getSystemColor(SWT.COLOR_LIST_SELECTION));
		} else {
			gc.setForeground(context.getResources().getSystemColor(SWT.COLOR_BLACK));
			gc.setBackground(context.getResources().paperColor);
		}
		DrawingKit.drawStringAligned(gc, text, currentX, point[1] - 1, 4, false);
	}

}
