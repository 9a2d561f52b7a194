/*
 * The adapter the tree asks about the structure and display of the caller's data; the example
 * backs it with folders, the test with a map of strings.
 */
package dorrinia.tree;

import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * The caller's view of its tree: input I holds roots, and every element E has children, a key,
 * a text and an image (null for none).
 */
public interface TreePresenter<I, E> {

	public List<E> getRoots(final I input);

	public List<E> getChildren(final E element);

	public boolean hasChildren(final E element);

	public Object getKey(final E element);

	public String getText(final E element);

	public Image getImage(final E element);

}
