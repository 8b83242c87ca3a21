package com.solvirix.riskNav.margin;

import com.ib.chart.renderer.SelectableValueMarker;

import java.awt.Paint;
import java.awt.Stroke;

/**
 * Marker capable of being selected.
 */
class SelectableMarker extends SelectableValueMarker {

	/** Model with selection state to consider */
	private final MarginModel m;

	/**
	 * Constructor
	 */
	public SelectableMarker(double value, Paint paint, Stroke stroke, Paint outlinePaint, Stroke outlineStroke, MarginModel m) {
		super(value, paint, stroke, outlinePaint, outlineStroke);
		this.m = m;
	}

	@Override
	public boolean isSelected() {
		// A marker never reports itself as selected while the model is disabled.
		return m.isEnabled() && super.isSelected();
	}
}
