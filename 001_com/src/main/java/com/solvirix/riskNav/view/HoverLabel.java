/*
 * Clickable text label styled like a link: it shows a hand cursor and, while the mouse is over it,
 * a one-pixel bottom border in the text colour. LabelHoverListener swaps between the two borders
 * and forwards clicks to the ActionListener given to the constructor, reading all three through
 * the static accessors.
 */
package com.solvirix.riskNav.view;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class HoverLabel extends JLabel {

	private final transient ActionListener action;

	private transient Border hoverBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, getForeground());

	/**
	 * Has the same one-pixel bottom inset as the hover border but draws nothing, so swapping
	 * borders on hover does not shift the text.
	 */
	private transient Border normalBorder = BorderFactory.createEmptyBorder(0, 0, 1, 0);

	public HoverLabel(String text, ActionListener action) {
		super(text);
		this.action = action;
		addMouseListener(mouseListener);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Rebuilt here so the underline follows the new text colour.
		hoverBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, getForeground());
	}

	/**
	 * Initialised with the other field initialisers before the constructor body runs, so it is
	 * already set when the constructor registers it.
	 */
	private transient MouseListener mouseListener = new LabelHoverListener(this);

	static Border getHoverBorder(HoverLabel label) {
		return label.hoverBorder;
	}

	static Border getNormalBorder(HoverLabel label) {
		return label.normalBorder;
	}

	static ActionListener getAction(HoverLabel label) {
		return label.action;
	}

}
