/* Stand-in for the pivot-grid library (com.solvirix.pivot): IconSet, an icon with its hover and pressed forms, read from resources. */
package com.solvirix.pivot.icons;

import javax.swing.ImageIcon;

import com.ib.jolt.gui.components.icons.IconProviderIf;
import com.ib.jolt.gui.components.icons.ImageIconHost;
import com.ib.jolt.gui.fonts.FontTypeIf;

public class IconSet implements IconProviderIf<ImageIcon> {

	private final ImageIcon normal;
	private final ImageIcon hover;
	private final ImageIcon pressed;

	/** The icon at <code>path</code> (".png", else ".gif", added when it has no extension), scaled to <code>size</code>. */
	public IconSet(String path, int size) {
		this(path, null, null, size, size);
	}

	public IconSet(String path, String hoverPath, String pressedPath, int width, int height) {
		normal = IconLoader.loadImage(path, width, height);
		hover = hoverPath == null ? normal : IconLoader.loadImage(hoverPath, width, height);
		pressed = pressedPath == null ? normal : IconLoader.loadImage(pressedPath, width, height);
	}

	public ImageIcon getIcon() {
		return normal;
	}

	/** The icon scaled to the line height of the font type (its own size without one). */
	@Override
	public ImageIcon getIcon(FontTypeIf fontType) {
		return ImageIconHost.scaling(normal).getIcon(fontType);
	}

	public ImageIcon getNormalIcon() {
		return normal;
	}

	public ImageIcon getHoverIcon() {
		return hover;
	}

	public ImageIcon getPressedIcon() {
		return pressed;
	}
}
