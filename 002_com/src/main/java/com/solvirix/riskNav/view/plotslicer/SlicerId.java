package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.model.olap.RiskMeasure;

/**
 * Slicer keys for PlotData A-E. The keys have a default value and a postfix, which is used to represent those keys on screen.
 */
public enum SlicerId
{
	/**
	 * Defaults rise by 3 per key (3, 6, 9, 12, 15). The postfix builds the dialog label, e.g. "1"
	 * for A. Declaration order sets the row order in SlicerDialog.
	 */
	A(3.0, RiskMeasure.PlotDataA, "1"),
	B(6.0, RiskMeasure.PlotDataB, "2"),
	C(9.0, RiskMeasure.PlotDataC, "3"),
	D(12.0, RiskMeasure.PlotDataD, "4"),
	E(15.0, RiskMeasure.PlotDataE, "5");

	private final double defaultValue_;

	private final RiskMeasure relatedMeasure_;

	private final String postfix_;

	// =============================================================================================

	/**
	 * @return default value of this slicer id
	 */
	public double getDefaultValue()
	{
		return defaultValue_;
	}

	// =============================================================================================

	public RiskMeasure getRelatedMeasure()
	{
		return relatedMeasure_;
	}

	// =============================================================================================

	/**
	 * @return the postfix used to show this slicer id on screen
	 */
	public String getPostfix()
	{
		return postfix_;
	}

	// =============================================================================================

	private SlicerId(double defaultValue, RiskMeasure relatedMeasure, String postfix)
	{
		defaultValue_ = defaultValue;
		relatedMeasure_ = relatedMeasure;
		postfix_ = postfix;
	}

	// =============================================================================================
}
