/*
 * The controller as elements see it while drawing or measuring: the matrix, shared resources, a
 * measuring GC, selection state and the diagram.
 */
package dorrinia.diagrams;

import dorrinia.SwtResources;
import dorrinia.graphics.GC;

/**
 * What elements need to draw themselves.
 */
public interface DisplayingContext {

	/**
	 * From model to screen coordinates.
	 */
	public float[] getTransformationMatrix();

	public SwtResources getResources();

	/**
	 * A GC on the canvas, to measure text outside painting.
	 */
	public GC getServiceGc();

	public boolean isSelected(final Element element);

	public Diagram getDiagram();

}
