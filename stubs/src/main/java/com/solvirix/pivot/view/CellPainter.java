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
	private Color borderColor;
	private Color highlightColor;
	private final java.util.List<Icon> icons = new java.util.ArrayList<>();

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color c) {
		background = c;
	}

	/** The background as "#rrggbb"; null for none. */
	public void setBackground(String color) {
		background = color == null ? null : Color.decode(color);
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color c) {
		foreground = c;
	}

	/** The text colour as "#rrggbb"; null for none. */
	public void setForeground(String color) {
		foreground = color == null ? null : Color.decode(color);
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

	public void setTextColor(Color c) {
		foreground = c;
	}

	public void setTooltip(String t) {
		toolTip = t;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color c) {
		borderColor = c;
	}

	public void setOutlineColor(Color c) {
		borderColor = c;
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setHighlightColor(Color c) {
		highlightColor = c;
	}

	public void setAccentColor(Color c) {
		highlightColor = c;
	}

	/** Adds an icon drawn after the cell's own icon. */
	public void addIcon(Icon i) {
		if (i != null) {
			icons.add(i);
		}
	}

	public java.util.List<Icon> getIcons() {
		return icons;
	}

	/** Forgets everything set. */
	public void reset() {
		background = foreground = borderColor = highlightColor = null;
		font = null;
		icon = null;
		text = toolTip = null;
		indent = 0;
		icons.clear();
		gridColor = null;
		highlighted = false;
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
		if (borderColor != null || highlightColor != null) {
			c.setBorder(javax.swing.BorderFactory.createLineBorder(borderColor != null ? borderColor : highlightColor));
		} else if (highlighted) {
			c.setBorder(javax.swing.BorderFactory.createLineBorder(Color.YELLOW));
		} else if (gridColor != null) {
			c.setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 1, gridColor));
		}
		if (c instanceof JLabel) {
			JLabel l = (JLabel) c;
			if (icon != null) {
				l.setIcon(icon);
			} else if (!icons.isEmpty()) {
				l.setIcon(icons.get(0));
			}
			if (text != null) {
				l.setText(text);
			}
		}
	}

	private Color gridColor;
	private boolean highlighted;

	/** The colour of the cell's grid lines, as "#rrggbb". */
	public void setGridColor(String color) {
		gridColor = color == null ? null : Color.decode(color);
	}

	public Color getGridColor() {
		return gridColor;
	}

	/** Marks the cell: it gets a border in the highlight colour (yellow when none is set). */
	public void setHighlighted(boolean b) {
		highlighted = b;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setAlertColor(Color c) {
		setBorderColor(c);
	}

	public void setMarkerColor(Color c) {
		setBorderColor(c);
	}

	public void clear() {
		reset();
	}
}
