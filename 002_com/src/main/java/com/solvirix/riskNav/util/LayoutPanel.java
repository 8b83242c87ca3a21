package com.solvirix.riskNav.util;

import javax.swing.JPanel;

/**
 * A JPanel laid out by a PanelFactory.
 */
public class LayoutPanel extends JPanel {

	public LayoutPanel(int hgap, int vgap, int cols) {
		// The layout manager is built from the gaps and column count.
		super(new PanelFactory(hgap, vgap, cols));
	}
}
