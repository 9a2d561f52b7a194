/*
 * A runnable demo that opens a window with one TreeDiagramField whose presenter shows a folder's
 * entries as a tree. It adds a Reload action, logs field property changes and tree events to
 * standard output, and runs the SWT event loop until the window closes.
 */
package dorrinia.treediagram;

import dorrinia.tree.TreeController;
import dorrinia.tree.TreePresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Example caller: a window with a tree diagram field over the folder named by the first argument.
 * It prints each tree event and each property change of the field.
 */
public class TreeDiagramExample {

	/**
	 * The entries of a folder sorted by name; none for a file.
	 */
	private static List<File> entries(final File folder) {
		final File[] files = folder.listFiles();
		// listFiles gives null for a file or an unreadable folder, and both count as having no
		// entries.
		if (files == null) return Collections.emptyList();
		// Within one folder, ordering by path is ordering by name.
		Arrays.sort(files);
		return Arrays.asList(files);
	}

	public static void main(final String[] args) {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("Tree diagram example");
		shell.setLayout(new GridLayout(4, false));
		final TreeDiagramField<File, File> field = new TreeDiagramField<File, File>("Folder", new TreePresenter<File, File>() {
			public List<File> getRoots(final File input) {
				return entries(input);
			}
			public List<File> getChildren(final File element) {
				return entries(element);
			}
			public boolean hasChildren(final File element) {
				// Lists the whole folder just to test whether it has any entry.
				return !entries(element).isEmpty();
			}
			public Object getKey(final File element) {
				// The path keeps keys distinct for files with the same name in different folders.
				return element.getPath();
			}
			public String getText(final File element) {
				return element.getName();
			}
			public Image getImage(final File element) {
				return null;
			}
		});
		field.addAction("Reload", new Runnable() {
			public void run() {
				// Setting the same value again rebuilds the tree from disk and still fires
				// "value", since Field does not filter equal values.
				field.setValue(field.getValue());
			}
		});
		field.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				System.out.println("property " + evt.getPropertyName());
			}
		});
		// Needs a first argument, or args[0] throws; the value is set before createWidgets builds
		// the canvas.
		field.setValue(new File(args[0]));
		field.createWidgets(shell);
		field.getController().addTreeListener(new TreeController.TreeListener<TreeElement>() {
			public void treeEvent(final int type, final Object data, final TreeElement item) {
				System.out.println("event " + type + " " + (item == null ? "" : item.getModel()));
			}
		});
		shell.setSize(500, 400);
		shell.open();
		// The standard SWT loop: dispatch a pending event, or sleep until one arrives.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		// Disposing the display after the shell frees whatever remains.
		display.dispose();
	}

}
