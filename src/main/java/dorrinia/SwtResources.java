/*
 * Supplies the current Display's colours and caches classpath images for drawing diagrams. The
 * diagram controller builds one per canvas and calls dispose when the canvas goes away. A subclass
 * sets another paperColor in its constructor.
 */
package dorrinia;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Colours and images of the current Display for the diagrams. A caller may subclass it; it needs a
 * public no-argument constructor, since the diagram controller creates it.
 */
public class SwtResources {

	/**
	 * Diagram.resetGc makes this the gc's background colour; it is white unless a subclass sets
	 * another.
	 */
	public Color paperColor;
	private final Map<String, Image> images = new HashMap<String, Image>();

	public SwtResources() {
		paperColor = getSystemColor(SWT.COLOR_WHITE);
	}

	public Color getSystemColor(final int id) {
		return Display.getCurrent().getSystemColor(id);
	}

	/**
	 * Reads the named image from the classpath beside this class the first time, then keeps it
	 * until dispose.
	 */
	public Image getImage(final String name) {
		Image image = images.get(name);
		if (image == null) {
			// The name resolves against this class's package, or against the classpath root when
			// it starts with '/'; a missing resource gives a null stream.
			try (InputStream stream = SwtResources.class.getResourceAsStream(name)) {
				image = new Image(Display.getCurrent(), stream);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Only successful loads are cached, so a name that failed is read again on the next
			// call.
			images.put(name, image);
		}
		return image;
	}

	/**
	 * The Images belong to this object, so anyone holding one from getImage must stop using it
	 * after this.
	 */
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
	}

}
