/*
 * Clickable label that swaps between an empty border and a one-pixel bottom matte border drawn in
 * its text color. A hover listener is attached at construction. Static accessors expose both
 * borders and the click listener to other classes in the package.
 */
package com.solvirix.riskNav.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * A label that acts like a link---and shows its underline only when hovering just like a regular link.
 */
public class LinkLabel extends JLabel {
	private final transient ActionListener	clickListener;
	private transient Border				underlineBorder	= BorderFactory.createMatteBorder(0, 0, 1, 0, getForeground());
	/**
	 * Reserves the same one-pixel bottom inset as the underline, so swapping the two borders does
	 * not shift the text.
	 */
	private transient Border				emptyBorder		= BorderFactory.createEmptyBorder(0, 0, 1, 0);
	private transient MouseListener			hoverListener	= new HoverBorderAdapter(this);

	public LinkLabel(String text, ActionListener clickListener) {
		super(text);
		this.clickListener = clickListener;
		addMouseListener(hoverListener);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void setForeground(Color newColor) {
		super.setForeground(newColor);
		// Rebuilt so the underline keeps matching the current text color.
		underlineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, getForeground());
	}

	/**
	 * Package-level accessors read the private borders and the listener without widening their
	 * visibility.
	 */
	static Border getUnderlineBorder(LinkLabel label) {
		return label.underlineBorder;
	}

	static Border getEmptyBorder(LinkLabel label) {
		return label.emptyBorder;
	}

	static ActionListener getClickListener(LinkLabel label) {
		return label.clickListener;
	}
}
