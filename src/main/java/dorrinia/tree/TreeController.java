/*
 * Generic base for a tree view. Subclasses map items T to elements E and refresh them, the
 * presenter answers questions about the structure of E, and listeners receive numbered events
 * through fireEvent.
 */
package dorrinia.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a tree of items T that show the presenter's elements E. Listeners get its events: 2 when
 * the selection changes, 10 when an item is expanded, 11 when it is collapsed.
 */
public abstract class TreeController<I, E, T> {

	private final TreePresenter<I, E> presenter;
	private final List<TreeListener<T>> listeners = new ArrayList<TreeListener<T>>();

	public TreeController(final TreePresenter<I, E> presenter) {
		this.presenter = presenter;
	}

	public TreePresenter<I, E> getPresenter() {
		return presenter;
	}

	public abstract T getItemSelection();

	public abstract E getElement(final T item);

	public abstract void refresh(final T item, final E element);

	public void refresh(final T item) {
		// Reads the item's element again, so a refresh needs only the item.
		refresh(item, getElement(item));
	}

	public void addTreeListener(final TreeListener<T> listener) {
		listeners.add(listener);
	}

	protected void fireEvent(final int type, final Object data, final T item) {
		// Listeners run in the order they were added, on the caller's thread; a listener added
		// twice runs twice.
		for (TreeListener<T> listener : listeners) {
			listener.treeEvent(type, data, item);
		}
	}

	public interface TreeListener<T> {
		public void treeEvent(final int type, final Object data, final T item);
	}

}
