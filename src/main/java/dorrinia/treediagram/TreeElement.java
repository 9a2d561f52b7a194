/*
 * Contract for one row of a tree diagram: its parent, its child rows, its reference point and the
 * heights used to stack rows.
 */
package dorrinia.treediagram;

import dorrinia.diagrams.Element;

import java.util.List;

public interface TreeElement extends Element {

	public TreeElement getParent();

	public void recursiveRefreshPositions();

	public void refreshItems();

	public List<TreeElement> getItems();

	public float[] getReferencePoint();

	public void setReferencePoint(final float[] point);

	public float getHeight();

	public float getTotalHeight();

	public TreeDiagramController<?, Object> getController();


}
