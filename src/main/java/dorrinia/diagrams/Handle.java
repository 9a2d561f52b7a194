/*
 * Clickable feedback: DiagramController tests each Handle among the feedback before any element
 * and, on a hit, runs its click through the action executer.
 */
package dorrinia.diagrams;

/**
 * Feedback that the user clicks to act on an element. Its point and hit test are in model
 * coordinates; it draws in screen coordinates.
 */
public interface Handle extends Displayable {

	public boolean hitTesting(final float[] detectionPoint, final EditingContext context);

	public void click(final float[] point, final EditingContext context);

	/**
	 * Holds fields only; subclasses give them meaning in hitTesting, click and display.
	 */
	public abstract static class Stub implements Handle {
		protected Element element;
		protected int index;
		protected float x;
		protected float y;
		protected int screenWidth;
		protected int screenHeight;
		protected int screenOffsetX;
		protected int screenOffsetY;
	}

}
