/* Stand-in for the pivot-grid library (com.solvirix.pivot): CellPainter, the look a styler gives one grid cell. */
package com.solvirix.pivot.view;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class CellPainter {

	private Color background;
	private Color foreground;
	private Font font;
	private Icon icon;
	private String text;
	private String toolTip;
	private int indent;

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color c) {
		background = c;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color c) {
		foreground = c;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		font = f;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon i) {
		icon = i;
	}

	public String getText() {
		return text;
	}

	public void setText(String t) {
		text = t;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String t) {
		toolTip = t;
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int i) {
		indent = i;
	}

	/** Puts what was set on the component that draws the cell. */
	public void applyTo(JComponent c) {
		if (background != null) {
			c.setBackground(background);
			c.setOpaque(true);
		}
		if (foreground != null) {
			c.setForeground(foreground);
		}
		if (font != null) {
			c.setFont(font);
		}
		if (toolTip != null) {
			c.setToolTipText(toolTip);
		}
		if (c instanceof JLabel) {
			JLabel l = (JLabel) c;
			if (icon != null) {
				l.setIcon(icon);
			}
			if (text != null) {
				l.setText(text);
			}
		}
	}
}
