/*
 * Base of a labelled input in a dialog. Subclasses build their widgets in createWidgets and update
 * them in refresh, using createLabel for the 2-column label. createToolBar and createPopUpMenu
 * show the same registered actions, one as tool items and the other as menu items. Listeners added
 * here hear about changes through propertyChanged.
 */
package dorrinia.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Base of a dialog's fields, laid out in a Composite with a 4-column GridLayout: the label takes 2
 * columns, the field's tool bar 1. The field's actions are on its tool bar and pop-up menu.
 */
public abstract class Field {

	protected String label;
	/**
	 * Text meant to follow the label, so that "Tree" shows as "Tree:".
	 */
	protected String labelSuffix = ":";
	/**
	 * Only stored here; widgets follow it when a subclass's refresh applies it.
	 */
	private boolean enabled = true;
	/**
	 * Insertion order is the order of the tool and menu items; adding the same text again swaps
	 * its Runnable but keeps its place.
	 */
	private final Map<String, Runnable> actions = new LinkedHashMap<String, Runnable>();
	private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	public Field(final String label) {
		this.label = label;
	}

	public abstract void createWidgets(final Composite composite);

	public abstract void refresh(final boolean isMain);

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public boolean grabVerticalSpace() {
		return false;
	}

	protected Label createLabel(final Composite composite, final String text) {
		final Label result = new Label(composite, SWT.NONE);
		result.setText(text);
		// Aligned left and top, spanning 2 of the 4 grid columns, and never stretched.
		result.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		return result;
	}

	public void addAction(final String text, final Runnable action) {
		actions.put(text, action);
	}

	public boolean hasToolBar() {
		return !actions.isEmpty();
	}

	/**
	 * A push item for each action; nothing when there are none.
	 */
	protected void createToolBar(final Composite composite) {
		// With no actions, no tool bar and so no grid cell is created; hasToolBar tells which case
		// holds.
		if (!hasToolBar()) return;
		final ToolBar toolBar = new ToolBar(composite, SWT.FLAT | SWT.VERTICAL);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		for (Map.Entry<String, Runnable> action : actions.entrySet()) {
			bind(new ToolItem(toolBar, SWT.PUSH), action);
		}
	}

	/**
	 * A menu item for each action on the control's pop-up menu; nothing when there are none.
	 */
	protected void createPopUpMenu(final Control control) {
		// Uses the same check as the tool bar, so the menu and the tool bar hold the same actions
		// or are both absent.
		if (!hasToolBar()) return;
		final Menu menu = new Menu(control);
		for (Map.Entry<String, Runnable> action : actions.entrySet()) {
			bind(new MenuItem(menu, SWT.PUSH), action);
		}
		control.setMenu(menu);
	}

	/**
	 * Actions added after the widgets are built get no item.
	 */
	private static void bind(final Item item, final Map.Entry<String, Runnable> action) {
		item.setText(action.getKey());
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(final Event event) {
				action.getValue().run();
			}
		});
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		// Duplicates are kept, so a listener added twice hears each change twice.
		listeners.add(listener);
	}

	/**
	 * Tells every listener, even when the old and the new value are the same.
	 */
	protected void propertyChanged(final String name, final Object oldValue, final Object newValue) {
		// Unlike PropertyChangeSupport this makes no equality check, so setting "root" and then
		// reloading the same value twice yields three "value" events.
		final PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(event);
		}
	}

}
