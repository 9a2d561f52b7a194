/*
 * Anything the controller paints, given a gc and the current displaying context.
 */
package dorrinia.diagrams;

import dorrinia.graphics.GC;

/**
 * Something a diagram controller draws.
 */
public interface Displayable {

	public void display(final GC gc, final DisplayingContext context);

}
