/*
 * A JPanel whose minimum, preferred and maximum sizes go through a DimensionAdjuster when one is
 * set, and otherwise stay exactly as JPanel computes them. The minimum uses adjustWidth and the
 * preferred uses adjustSize. The maximum uses copyHeight with the adjusted preferred size, so the
 * maximum follows any change the adjuster makes to the preferred size.
 */
package com.solvirix.riskNav.view;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * SizerPanel panel whose sizes are adjusted by a DimensionAdjuster.
 * 
 */
public class SizerPanel extends JPanel {

	private DimensionAdjuster sizer;
	
	// //////////////////////////////////////////////////////////////////////
	// constructor
	// //////////////////////////////////////////////////////////////////////
	
	public SizerPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
	}

	public SizerPanel(LayoutManager layout) {
		super(layout);
	}

	public SizerPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	public SizerPanel() {
		super();
	}
	
	/**
	 * The sizer can be replaced or set to null at any time; no revalidate is done here, so the new
	 * sizes apply on the next layout pass.
	 */
	public void setSizer(DimensionAdjuster sizer) {
		this.sizer = sizer;
	}
	
	// //////////////////////////////////////////////////////////////////////
	// scalable dimensions - 
	// //////////////////////////////////////////////////////////////////////

	@Override
	@Deprecated
	public void setMinimumSize(Dimension minSize) {
		super.setMinimumSize( minSize );
	}

	@Override
	@Deprecated
	public void setPreferredSize(Dimension preferredSize) {
		super.setPreferredSize( preferredSize );
	}

	@Override
	@Deprecated
	public void setMaximumSize(Dimension maxSize) {
		super.setMaximumSize( maxSize );
	}

	
	@Override
	public Dimension getMinimumSize() {
		// Without a sizer every getter returns JPanel's own value unchanged.
		if ( this.sizer == null ) return super.getMinimumSize();  
		return this.sizer.adjustWidth( super.getMinimumSize() );
	}
	
	@Override
	public Dimension getPreferredSize() {
		if ( this.sizer == null ) return super.getPreferredSize();  
		return this.sizer.adjustSize( super.getPreferredSize() );
	}
	
	@Override
	public Dimension getMaximumSize() {
		if ( this.sizer == null ) return super.getMaximumSize();  
		// Calls the overridden getPreferredSize, so the height copied is the one the sizer already
		// adjusted.
		return this.sizer.copyHeight( super.getMaximumSize(), getPreferredSize() );
	}
	
}
