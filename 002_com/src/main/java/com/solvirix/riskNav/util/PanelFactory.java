package com.solvirix.riskNav.util;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * The layout of the filter and settings rows: a grid of the given columns whose cells take the
 * panel's width, so that a combo given a small preferred size fills its column.
 */
public class PanelFactory extends GridLayout {

	private static final long serialVersionUID = 1L;

	public PanelFactory(int hgap, int vgap, int cols) {
		// Zero rows makes the grid add rows as components arrive, keeping the column count fixed.
		super(0, cols, hgap, vgap);
	}

	/** A panel of one column with the given gaps. */
	public static JPanel createPanel(int hgap, int vgap) {
		return new LayoutPanel(hgap, vgap, 1);
	}
}
