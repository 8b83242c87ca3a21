/*
 * A JPanel whose maximum height is always its own preferred height, while the maximum width still
 * comes from JPanel. Layouts that respect maximum sizes can therefore stretch it sideways but
 * never make it taller than it wants to be.
 */
package com.solvirix.riskNav.view;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * HeightLimitedPanel
 * 
 * Panel whose maximum height is limited to its preferred height.
 * 
 */
public class HeightLimitedPanel extends JPanel {

	// //////////////////////////////////////////////////////////////////////
	// constructor
	// //////////////////////////////////////////////////////////////////////
	
	public HeightLimitedPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public HeightLimitedPanel(LayoutManager layout) {
		super(layout);
	}

	public HeightLimitedPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public HeightLimitedPanel() {
		super();
	}

	/**
	 * A value set here is still stored, but getMaximumSize replaces its height, so only its width
	 * has any effect.
	 */
	@Override
	@Deprecated
	public void setMaximumSize(Dimension maxSize) {
		super.setMaximumSize( maxSize );
	}


	@Override
	public Dimension getMaximumSize() {
		Dimension dim = super.getMaximumSize();
		Dimension preferred = getPreferredSize();
		int iMaxHeight = preferred.height;
		
		// Preferred height replaces the maximum height, even when the preferred height is the
		// larger of the two.
		dim.height = iMaxHeight;
		return dim;
	}
}
