package com.solvirix.riskNav.view.legend;

import org.jfree.chart.plot.ValueMarker;

/**
 * A value marker whose label is suppressed while the flags hide marker labels.
 */
class GuardedValueMarker extends ValueMarker {
				
	final PriceScanChart flags;
	
	GuardedValueMarker(PriceScanChart flags, double value) {
		super(value);
		this.flags = flags;
	}
	
	/**
	 * @see org.jfree.chart.plot.Marker#getLabel()
	 */
	@Override
	public String getLabel() {
		
		// Checked on every call, so toggling the flags takes effect on the next repaint without
		// rebuilding markers.
		if (flags.isMarkerLabelHidden()) return null;
		return super.getLabel();
	}
}
