/* Stand-in for the pivot-grid library (com.solvirix.pivot): IconDescriptor, an icon with its hover and pressed forms and a style. */
package com.solvirix.pivot.icons;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class IconDescriptor extends IconSet {

	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_ALTERNATE = 1;

	/** Shown where an icon's resource is missing: a small red square. */
	public static final ImageIcon MISSING_ICON = missingIcon();

	private final int style;

	public IconDescriptor(String path, String hoverPath, String pressedPath, int style, int width, int height) {
		super(path, hoverPath, pressedPath, width, height);
		this.style = style;
	}

	public int getStyle() {
		return style;
	}

	/** The icon and its hover and pressed forms. */
	public IconSet getIconSet() {
		return this;
	}

	private static ImageIcon missingIcon() {
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		return new ImageIcon(img);
	}
}
