/*
 * Drives a TreeDiagramController and a TreeDiagramField on a real 200 by 100 canvas with both
 * scroll bars, using a presenter backed by a map of string lists. Clicks are sent as synthetic
 * MouseDown events. Painting is checked by running the canvas's paint listeners into an offscreen
 * image and reading single pixels. Tree events and property changes are recorded as strings and
 * compared with the expected sequences. The assertions expect roots at x 20, children indented by
 * 20, and rows 17 apart starting at y 20.
 */
package dorrinia.treediagram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import dorrinia.SwtResources;
import dorrinia.tree.TreeController;
import dorrinia.tree.TreePresenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the library, run as a caller runs them, on a canvas under the display.
 */
public class TreeDiagramTest {

	/** A tree of strings: "root" holds the roots. */
	private final Map<String, List<String>> tree = new HashMap<String, List<String>>();
	/**
	 * Each tree event is recorded as "type model", with "null" when the event has no item.
	 */
	private final List<String> events = new ArrayList<String>();
	private Image redImage;
	/**
	 * A key with an entry has children, even an empty list, since hasChildren only checks
	 * containsKey; getRoots gives null for an unknown input.
	 */
	private final TreePresenter<String, String> presenter = new TreePresenter<String, String>() {
		public List<String> getRoots(final String input) {
			return tree.get(input);
		}
		public List<String> getChildren(final String element) {
			return tree.containsKey(element) ? tree.get(element) : new ArrayList<String>();
		}
		public boolean hasChildren(final String element) {
			return tree.containsKey(element);
		}
		public Object getKey(final String element) {
			return element;
		}
		public String getText(final String element) {
			return element;
		}
		public Image getImage(final String element) {
			// Only b has an image, so image drawing is checked on b's row alone.
			return element.equals("b") ? redImage : null;
		}
	};
	private Display display;
	private Shell shell;
	private Canvas canvas;
	private TreeDiagramController<String, String> controller;

	/**
	 * Public, with a public no-argument constructor, because the controller creates the resources
	 * class reflectively.
	 */
	public static class YellowResources extends SwtResources {
		public YellowResources() {
			paperColor = getSystemColor(SWT.COLOR_YELLOW);
		}
	}

	@Before
	public void setUp() {
		display = Display.getDefault();
		// Solid red 16 by 16, so any pixel inside its drawn box reads pure red.
		redImage = new Image(display, 16, 16);
		final GC gc = new GC(redImage);
		gc.setBackground(display.getSystemColor(SWT.COLOR_RED));
		gc.fillRectangle(0, 0, 16, 16);
		gc.dispose();
		tree.put("root", Arrays.asList("a", "b"));
		tree.put("a", Arrays.asList("a1", "a2"));
		shell = new Shell(display);
		shell.setSize(300, 200);
		// Both scroll styles give the controller non-null bars to set; the size matches the image
		// that paintedPixel paints into.
		canvas = new Canvas(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		canvas.setSize(200, 100);
		shell.open();
		// The default controller uses the simple element factory, plain SwtResources with white
		// paper, and no background colour.
		controller = create(TreeElementFactory.simple, SwtResources.class, null);
	}

	@After
	public void tearDown() {
		// Disposing the shell disposes the canvas, whose dispose listener frees the controller's
		// service GC and resources; the red image is freed separately.
		shell.dispose();
		redImage.dispose();
	}

	private TreeDiagramController<String, String> create(final TreeElementFactory factory, final Class<? extends SwtResources> resources, final Color background) {
		final TreeDiagramController<String, String> result = new TreeDiagramController<String, String>(canvas, presenter, factory, resources, background);
		result.addTreeListener(new TreeController.TreeListener<TreeElement>() {
			public void treeEvent(final int type, final Object data, final TreeElement item) {
				events.add(type + " " + (item == null ? null : item.getModel()));
			}
		});
		return result;
	}

	private TreeElement root(final int index) {
		// The roots are the child items of null.
		return controller.getChildItems(null).get(index);
	}

	private static void mouseDown(final Control control, final int x, final int y) {
		final Event event = new Event();
		event.button = 1;
		event.x = x;
		event.y = y;
		// notifyListeners also reaches the controller's typed MouseListener, which sees button 1
		// at the given screen point.
		control.notifyListeners(SWT.MouseDown, event);
	}

	private static PropertyChangeListener recorder(final List<String> names) {
		return new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				names.add(evt.getPropertyName());
			}
		};
	}

	/** Paints the canvas into an image, through its own paint listener, and reads the pixel. */
	private RGB paintedPixel(final int x, final int y) {
		// Same size as the canvas, so the image GC's clipping, which the background fill and the
		// grid use, covers the whole canvas.
		final Image image = new Image(display, 200, 100);
		final GC gc = new GC(image);
		final Event event = new Event();
		event.gc = gc;
		// Runs the controller's paint listener on the image GC instead of the screen.
		canvas.notifyListeners(SWT.Paint, event);
		gc.dispose();
		final ImageData data = image.getImageData();
		image.dispose();
		// The palette turns the pixel into RGB for both direct and indexed image data.
		return data.palette.getRGB(data.getPixel(x, y));
	}

	@Test
	public void showsRootsFromTwentyTwentyWithImagesAndScrollRange() {
		controller.setInput("root");
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(controller.getElement(root(0)), controller.getElement(root(1))));
		// Roots start at reference point (20, 20) and stack 17 apart.
		assertArrayEquals(new float[] {20, 20}, root(0).getReferencePoint(), 0);
		assertArrayEquals(new float[] {20, 37}, root(1).getReferencePoint(), 0);
		// b's image hangs from (30, 28).
		assertEquals(new RGB(255, 0, 0), paintedPixel(38, 36));
		// Above the image, the white paper of the default resources shows.
		assertEquals(new RGB(255, 255, 255), paintedPixel(38, 19));
		final float[] bounds = controller.getDiagramController().getDiagram().getBounds(controller.getDiagramController());
		// The maximum equals the rounded bottom, which is what setScrollBar gives for zoom 1 and
		// margin 0.
		assertEquals(Math.round(bounds[3]), canvas.getVerticalBar().getMaximum());
	}

	@Test
	public void expandsAndCollapsesByCallOnce() {
		controller.setInput("root");
		controller.expand(root(0));
		// A second expand of an expanded item adds no event, and the same holds for collapse, so
		// only one 10 and one 11 are recorded.
		controller.expand(root(0));
		assertEquals(Arrays.asList("a1", "a2"), Arrays.asList(root(0).getItems().get(0).getModel(), root(0).getItems().get(1).getModel()));
		// a1 is indented 20 and sits one row below a; b moves down two rows, from 37 to 71.
		assertArrayEquals(new float[] {40, 37}, root(0).getItems().get(0).getReferencePoint(), 0);
		assertArrayEquals(new float[] {20, 71}, root(1).getReferencePoint(), 0);
		controller.collapse(root(0));
		controller.collapse(root(0));
		// Collapsing puts b back at 37.
		assertArrayEquals(new float[] {20, 37}, root(1).getReferencePoint(), 0);
		assertEquals(Arrays.asList("10 a", "11 a"), events);
	}

	@Test
	public void crossClickTogglesOnlyItemsWithChildren() {
		controller.setInput("root");
		// Clicking a's reference point hits its expand cross and expands it.
		mouseDown(canvas, 20, 20);
		assertTrue(controller.isExpanded(root(0)));
		// b has no children, so there is no cross at its point.
		mouseDown(canvas, 20, 71);
		assertFalse(controller.isExpanded(root(1)));
		// A point 2 right of and 2 above a's point still hits the cross, so a collapses again.
		mouseDown(canvas, 22, 18);
		assertFalse(controller.isExpanded(root(0)));
		assertEquals(Arrays.asList("10 a", "11 a"), events);
	}

	@Test
	public void selectsByClickAndByCall() {
		final List<String> changes = new ArrayList<String>();
		controller.setInput("root");
		controller.getDiagramController().addPropertyChangeListener(recorder(changes));
		// (52, 37) lies to the right of b's reference point, on its row, so it selects b instead
		// of hitting a cross.
		mouseDown(canvas, 52, 37);
		assertEquals(root(1), controller.getItemSelection());
		// The pixel 8 above the click point is painted in the list selection colour, so the
		// selected row is highlighted.
		assertEquals(display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB(), paintedPixel(52, 29));
		// A point away from every row hits nothing, which clears the selection.
		mouseDown(canvas, 190, 90);
		assertNull(controller.getItemSelection());
		// false replaces the selection and true adds to it; adding b a second time leaves [a, b]
		// unchanged.
		controller.select(root(0), false);
		controller.select(root(1), true);
		controller.select(root(1), true);
		assertEquals(Arrays.asList(root(0), root(1)), controller.getItemSelections());
		assertEquals(Arrays.asList("2 b", "2 null", "2 a", "2 a"), events);
		// Five selection steps yield only four property changes, because PropertyChangeSupport
		// fires nothing when the old and new lists are equal, as after the repeated add of b.
		assertEquals(4, changes.size());
	}

	@Test
	public void walksAndReloadsTheTree() {
		controller.setInput("root");
		final List<TreeElement> children = controller.getChildItems(root(0));
		// getParentItem maps a child back to the very same root item.
		assertSame(root(0), controller.getParentItem(children.get(1)));
		assertEquals("a2", controller.getElement(children.get(1)));
		final TreeElement kept = children.get(0);
		// a2 is replaced by a3 while a1 stays, so refresh has to reuse a1's item and make a new
		// one for a3.
		tree.put("a", Arrays.asList("a1", "a3"));
		controller.refresh(root(0));
		// Checks that it is the same instance, not just the same model.
		assertSame(kept, root(0).getItems().get(0));
		assertEquals("a3", root(0).getItems().get(1).getModel());
	}

	@Test
	public void keepsRootsAndTheirStateAcrossSetInput() {
		controller.setInput("root");
		final TreeElement a = root(0);
		controller.expand(a);
		// a moves from index 0 to index 1, behind a new root.
		tree.put("root", Arrays.asList("new", "a"));
		controller.setInput("root");
		// The old root item is reused and keeps its expanded state.
		assertSame(a, root(1));
		assertTrue(controller.isExpanded(a));
		// The kept subtree moves with its root.
		assertArrayEquals(new float[] {40, 54}, a.getItems().get(0).getReferencePoint(), 0);
	}

	@Test
	public void scrollsToRevealAnItem() {
		final List<String> roots = new ArrayList<String>();
		// Twenty rows are far taller than the 100 pixel canvas, so the vertical bar has range
		// beyond its thumb.
		for (int i = 0; i < 20; i++) roots.add("r" + i);
		tree.put("many", roots);
		controller.setInput("many");
		final int thumb = canvas.getVerticalBar().getThumb();
		assertTrue(canvas.getVerticalBar().getMaximum() > thumb);
		// With zoom 1 and margin 0, reveal's lower bound, the rounded bottom minus the visible
		// height, wins and leaves the row's bottom at the bottom of the view.
		controller.scrollTo(root(19));
		final float[] bounds = new float[4];
		root(19).getBounds(bounds, controller.getDiagramController());
		assertEquals(Math.round(bounds[3]) - thumb, canvas.getVerticalBar().getSelection());
		// dy equals minus the selection, which shows the transformation was rebuilt after the
		// scroll.
		assertEquals(-canvas.getVerticalBar().getSelection(), controller.getDiagramController().getTransformationMatrix()[5], 0);
	}

	@Test
	public void makesElementsWithTheCallersFactory() {
		final TreeElementFactory factory = new TreeElementFactory() {
			public TreeElement createElement(final TreeDiagramController<?, Object> owner, final TreeElement parent, final Object model) {
				// An anonymous subclass, so items made by this factory can be recognised by their
				// class.
				return new SimpleTreeElement(owner, parent, model) {
				};
			}
		};
		controller = create(factory, SwtResources.class, null);
		controller.setInput("root");
		controller.expand(root(0));
		assertSame(factory, controller.getElementFactory());
		// A child made by expand is anonymous too, so the caller's factory also makes children.
		assertTrue(root(0).getItems().get(0).getClass().isAnonymousClass());
	}

	@Test
	public void paintsWithTheCallersResourcesAndBackground() {
		// YellowResources sets yellow paper, while green is passed as the separate background
		// colour.
		controller = create(TreeElementFactory.simple, YellowResources.class, display.getSystemColor(SWT.COLOR_GREEN));
		controller.setInput("root");
		// The bottom-right corner, away from every row, shows the background colour.
		assertEquals(new RGB(0, 255, 0), paintedPixel(195, 95));
		// The row's text is drawn on the paper colour.
		assertEquals(new RGB(255, 255, 0), paintedPixel(52, 12));
	}

	@Test
	public void fieldShowsTheValueWithItsActions() {
		// A fresh shell with the 4-column grid that Field's layout expects replaces the setUp
		// shell and canvas.
		shell.dispose();
		shell = new Shell(display);
		shell.setLayout(new GridLayout(4, false));
		final List<String> changes = new ArrayList<String>();
		final TreeDiagramField<String, String> field = new TreeDiagramField<String, String>("Tree", presenter);
		field.addAction("Reload", new Runnable() {
			public void run() {
				field.setValue(field.getValue());
			}
		});
		field.addPropertyChangeListener(recorder(changes));
		field.setValue("root");
		// The value is set before the widgets exist, and createWidgets shows it.
		field.createWidgets(shell);
		shell.setSize(300, 200);
		shell.open();
		// The shell's children are in creation order: label, canvas, tool bar.
		canvas = (Canvas) shell.getChildren()[1];
		// The label is the field's text plus its ":" suffix.
		assertEquals("Tree:", ((org.eclipse.swt.widgets.Label) shell.getChildren()[0]).getText());
		assertEquals("a", field.getController().getElement(field.getController().getChildItems(null).get(0)));
		((ToolBar) shell.getChildren()[2]).getItem(0).notifyListeners(SWT.Selection, new Event());
		// The tool item and the menu item run the same Reload action, and each one fires "value".
		canvas.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		// (52, 20) is on a's row, so the click selects a and the field reports "selection".
		mouseDown(canvas, 52, 20);
		field.setEnabled(false);
		field.refresh(true);
		// setEnabled only stores the flag; the refresh applies it to the canvas.
		assertFalse(canvas.getEnabled());
		// Three "value" changes arrive although the value never changes, from setValue and two
		// reloads, since Field does not compare old and new values.
		assertEquals(Arrays.asList("value", "value", "value", "selection"), changes);
	}

}
