/*
 * Dialog field that shows a tree diagram on a scrollable canvas and exposes the tree input as its
 * value. The value can be set before or after the widgets exist. setValue stores it and passes it
 * on once createWidgets has made the controller, and createWidgets hands the stored value to the
 * new controller. Selection changes on the diagram are reported as property changes of the field.
 */
package dorrinia.treediagram;

import dorrinia.dialogs.Field;
import dorrinia.tree.TreePresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class TreeDiagramField<I, E> extends Field {

	private final TreePresenter<I, E> presenter;
	private final TreeElementFactory elementFactory;
	private TreeDiagramController<I, E> controller;
	private Canvas canvas;
	private I value;

	public TreeDiagramField(final TreePresenter<I, E> presenter) {
		this(null, presenter);
	}

	public TreeDiagramField(final String label, final TreePresenter<I, E> presenter) {
		super(label);
		this.presenter = presenter;
		elementFactory = TreeElementFactory.simple;
	}

	public TreeDiagramField(final TreePresenter<I, E> presenter, final TreeElementFactory elementFactory) {
		this(null, presenter, elementFactory);
	}

	public TreeDiagramField(final String label, final TreePresenter<I, E> presenter, final TreeElementFactory elementFactory) {
		super(label);
		this.presenter = presenter;
		this.elementFactory = elementFactory;
	}


	public void createWidgets(final Composite composite) {
		if ((label != null) && (label.length() > 0)) createLabel(composite, label + labelSuffix);
		canvas = new Canvas(composite, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND | SWT.H_SCROLL | SWT.V_SCROLL);
		canvas.setEnabled(isEnabled());
		// Example: with no label and no toolbar the span is 1 + 2 + 1 = 4. With a label and a
		// toolbar it is 1.
		final int colSpan = 1 + ((label == null) || (label.length() == 0) ? 2 : 0) + (hasToolBar() ? 0 : 1);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, grabVerticalSpace(), colSpan, 1);
		canvas.setLayoutData(gridData);
		canvas.addKeyListener(new KeyListener() {
			public void keyReleased(final KeyEvent e) {
			}
			public void keyPressed(final KeyEvent e) {
			}
		});
		createToolBar(composite);
		createPopUpMenu(canvas);
		// The controller exists only after createWidgets has run. Until then getController returns
		// null, and setValue and refresh skip it.
		this.controller = new TreeDiagramController<I, E>(canvas, presenter, elementFactory);
		controller.setInput(value);
		controller.getDiagramController().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				// Forwards the selection property name and both values unchanged.
				if (evt.getPropertyName().startsWith("selection")) propertyChanged(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		});
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// Before createWidgets the canvas is null. The parent still records the flag, and
		// createWidgets applies it through isEnabled.
		if (canvas != null) canvas.setEnabled(enabled);
	}

	public I getValue() {
		return value;
	}

	public void setValue(final I value) {
		final I oldValue = getValue();
		this.value = value;
		if (controller != null) controller.setInput(value);
		propertyChanged("value", oldValue, value);
	}

	public boolean grabVerticalSpace() {
		return true;
	}

	public void refresh(final boolean isMain) {
		// Only repaints the diagram. It does not reload the tree from the value.
		if (controller != null) controller.refreshDiagram();
	}

	public TreeDiagramController<I, E> getController() {
		return controller;
	}


}
