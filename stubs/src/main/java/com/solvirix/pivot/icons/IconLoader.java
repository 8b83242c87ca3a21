/* Stand-in for the pivot-grid library (com.solvirix.pivot): IconLoader, reads the grid's icons from the class path. */
package com.solvirix.pivot.icons;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SortOrder;

import com.ib.jolt.gui.components.icons.IconHost;
import com.ib.jolt.gui.fonts.FontTypeIf;

public final class IconLoader {

	private static final Map<String, Icon> registered = new HashMap<>();

	public static final IconSet defaultSet = new IconSet("com/solvirix/pivot/icons/red_x_10x10", 16);
	public static final IconSet CANCEL = defaultSet;

	private IconLoader() {
	}

	/** The icon at a class-path resource, null if there is none. */
	public static Icon load(String path) {
		Icon i = registered.get(path);
		if (i != null) {
			return i;
		}
		URL url = IconLoader.class.getClassLoader().getResource(path);
		if (url == null && path.indexOf('.', path.lastIndexOf('/') + 1) < 0) {
			url = IconLoader.class.getClassLoader().getResource(path + ".png");
			if (url == null) {
				url = IconLoader.class.getClassLoader().getResource(path + ".gif");
			}
		}
		return url == null ? null : new ImageIcon(url);
	}

	static Icon load(String path, int width, int height) {
		Icon i = load(path);
		if (!(i instanceof ImageIcon) || width <= 0 || height <= 0) {
			return i;
		}
		return new ImageIcon(((ImageIcon) i).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	/** As load(path, width, height), as an image icon (another kind of icon is painted into one); null if there is none. */
	static ImageIcon loadImage(String path, int width, int height) {
		Icon i = load(path, width, height);
		if (i == null || i instanceof ImageIcon) {
			return (ImageIcon) i;
		}
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, i.getIconWidth()), Math.max(1, i.getIconHeight()),
				java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics g = img.getGraphics();
		i.paintIcon(null, g, 0, 0);
		g.dispose();
		return new ImageIcon(img);
	}

	/**
	 * A host of an icon drawn <code>size</code> pixels high for the base font and as much larger or smaller as a
	 * font type is than the base font (sizes are registered as base size plus a delta); 0 keeps the icon's own size.
	 */
	public static IconHost<ImageIcon, JComponent> createIconHost(FontTypeIf fontType, ImageIcon icon, int size) {
		return new IconHost<ImageIcon, JComponent>(null, fontType, f -> {
			if (icon == null || size <= 0 || icon.getIconHeight() <= 0) {
				return icon;
			}
			int h = Math.max(1, size + (f == null ? 0 : f.getFontSize() - com.solvirix.pivot.view.FontMgr.getBaseSize()));
			int w = Math.max(1, icon.getIconWidth() * h / icon.getIconHeight());
			return new ImageIcon(icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
		});
	}

	public static Icon getIcon(String path) {
		return load(path);
	}

	public static Icon loadIcon(String path) {
		return load(path);
	}

	/** Registers an icon under a path; later loads of the path return it. */
	public static void addIcon(String path, Icon icon, int mode) {
		if (icon != null) {
			registered.put(path, icon);
		}
	}

	/** Notes the size of each named icon, as the base font size plus <code>delta</code>. */
	public static void registerIconSizes(int delta, Map<String, Integer> sizes, String[] names) {
		for (String n : names) {
			sizes.put(n, Math.max(1, com.solvirix.pivot.view.FontMgr.getBaseSize() + delta));
		}
	}

	/** The sort arrow of a header sorted in the given order. */
	public static Icon sortIcon(SortOrder order) {
		switch (order) {
		case ASCENDING:
			return load("com/solvirix/pivot/icons/sort-current-up.gif");
		case DESCENDING:
			return load("com/solvirix/pivot/icons/sort-current-down.gif");
		default:
			return load("com/solvirix/pivot/icons/sort-natural.gif");
		}
	}
}
