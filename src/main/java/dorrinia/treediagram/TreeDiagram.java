/*
 * Diagram whose top-level elements are the root rows of a tree, with expansion state kept as a set
 * of row elements. build recreates the root list from the presenter's roots for the controller's
 * input, reusing an old element found for a root model, and stacks the roots from y = 20.
 * recursiveRefreshPositions then lays out each root and its visible descendants. The controller
 * passed in supplies the input, the presenter and the element factory.
 */
package dorrinia.treediagram;

import dorrinia.diagrams.Diagram;
import dorrinia.diagrams.DisplayingContext;
import dorrinia.diagrams.Element;
import dorrinia.geometry.Geometry;
import dorrinia.graphics.GC;
import dorrinia.tree.TreePresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

public class TreeDiagram<I, E> extends Diagram {

	private final TreeDiagramController<I, E> treeController;
	/**
	 * Membership decides expansion. A row absent from this set is treated as collapsed.
	 */
	private final Set<TreeElement> expandedSet = new HashSet<TreeElement>();
	private Color backGroundColor;


	public Color getBackGroundColor() {
		return backGroundColor;
	}

	public TreeDiagram(final TreeDiagramController<I, E> treeController) {
		super();
		this.treeController = treeController;
	}


	/**
	 * Every top-level element is cast to TreeElement, so only tree rows may be added at the top
	 * level.
	 */
	public List<TreeElement> getRootItems() {
		List<TreeElement> rootItems = new ArrayList<TreeElement>();
		for (Element element : getElements()) {
			rootItems.add((TreeElement) element);
		}
		return rootItems;
	}

	public void recursiveRefreshPositions() {
		// Roots start at (20, 20), and each following root sits below the previous root's total
		// height.
		float[] current = {20, 20};
		for (TreeElement item: getRootItems()) {
			item.setReferencePoint(Geometry.copyPoints(current));
			item.recursiveRefreshPositions();
			current[1] += item.getTotalHeight();
		}
	}

	public void build() {
		clearElements();
		if (getModel() != null) {
			float y = 20;
			for (E oneRoot : treeController.getPresenter().getRoots(getModel())) {
				// Reuses an element kept from the previous build for the same root model, so any
				// entry for it in expandedSet still applies.
				TreeElement element = (TreeElement) findOldElement(TreeElement.class, oneRoot);
				// A root created here gets null as its parent.
				if (element == null) element = createElement(null, oneRoot);
				element.setReferencePoint(new float[] {20, y});
				addElement(element);
				// Only the roots are positioned here. Their descendants are placed when
				// recursiveRefreshPositions runs afterwards.
				y += element.getTotalHeight();
			}
		}
		clearOldElements();
		invalidateBounds();
	}

	@SuppressWarnings("unchecked")
	private TreeElement createElement(final TreeElement parent, final Object model) {
		return treeController.getElementFactory().createElement((TreeDiagramController<?, Object>) treeController, parent, model);
	}

	public TreePresenter<I, E> getPresenter() {
		return treeController.getPresenter();
	}

	public I getModel() {
		return treeController.getInput();
	}

	public boolean isExpanded(final TreeElement element) {
		return expandedSet.contains(element);
	}

	public void setExpanded(final TreeElement element, final boolean expanded) {
		if (expanded) expandedSet.add(element); else expandedSet.remove(element);
	}

	@Override
	public void displayBackground(final GC gc, final DisplayingContext context) {
		// Without a colour, the inherited background is drawn. Otherwise the colour fills the
		// background and the grid is drawn over it.
		if (this.getBackGroundColor() == null) {
			super.displayBackground(gc, context);
		} else {
			resetGc(gc, context);
			gc.setBackground(this.getBackGroundColor());
			fillBackground(gc, context);
			drawGrid(gc, context);
		}
	}

}
