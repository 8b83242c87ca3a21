package com.solvirix.riskNav.view.main;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A pair of labels with their related components.
 */
class LabelGroup {
	/**
	 * The components are kept as the given array, so a caller's later change to that array is seen
	 * here.
	 */
	public LabelGroup( JLabel mainLabel, JLabel duplicateLabel, JComponent... components) {
		this.firstLabel = mainLabel;
		this.secondLabel = duplicateLabel;
		this.components = components;
	}

	JLabel firstLabel;
	JLabel secondLabel;
	JComponent[] components;
}
