package com.solvirix.riskNav.util;

import javax.swing.JLabel;

/** A JLabel subclass that implements the visibility interface. */
public class CaptionedLabel extends JLabel implements Visibility {

	public CaptionedLabel(String text) {
		// Adds only the Visibility type to JLabel.
		super(text);
	}
}
