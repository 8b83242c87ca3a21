/* Stand-in for the pivot-grid library (com.solvirix.pivot): IconSet, an icon with its hover and pressed forms, read from resources. */
package com.solvirix.pivot.icons;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconSet {

	private final Icon normal;
	private final Icon hover;
	private final Icon pressed;

	/** The icon at <code>path</code> (".png" added when it has no extension), scaled to <code>size</code>. */
	public IconSet(String path, int size) {
		this(path, null, null, size, size);
	}

	public IconSet(String path, String hoverPath, String pressedPath, int width, int height) {
		normal = IconLoader.load(path, width, height);
		hover = hoverPath == null ? normal : IconLoader.load(hoverPath, width, height);
		pressed = pressedPath == null ? normal : IconLoader.load(pressedPath, width, height);
	}

	public Icon getIcon() {
		return normal;
	}

	public Icon getNormalIcon() {
		return normal;
	}

	public Icon getHoverIcon() {
		return hover;
	}

	public Icon getPressedIcon() {
		return pressed;
	}
}
