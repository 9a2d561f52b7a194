/*
 * Creates the row element for a model object under a given parent. The shared simple instance
 * returns a new SimpleTreeElement on each call.
 */
package dorrinia.treediagram;

public interface TreeElementFactory {

	public static final TreeElementFactory simple = new TreeElementFactory() {		
		public TreeElement createElement(TreeDiagramController<?, Object> controller, TreeElement parent, Object model) {
			return new SimpleTreeElement(controller, parent, model);
		}
	};
	
	TreeElement createElement(TreeDiagramController<?, Object> controller, TreeElement parent, Object model);

}
