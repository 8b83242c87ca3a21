package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.Messages;

import riskenv.ia.GuiToolsIf$RiskMeasureGroupIf;

/**
 * Group to which a risk measure belongs.
 */
public enum RiskMeasure$Group implements GuiToolsIf$RiskMeasureGroupIf
{
	/**
	 * Declaration order sets the ordering used by compare, so reordering these constants reorders
	 * how groups sort.
	 */
	BASIC("Basic"), VALUE("Value"), PORTFOLIO_ANALYSIS("PfAnal"), POSITION("PositionRisk"), CONTRACT("ContractRisk"), BOND("Bonds"), PLOT_DATA("PlotData"), BETA("BetaRisk"), DESCRIPTIVE("Descriptive"), OTHER("Other");

	private final String tag_;

	private RiskMeasure$Group(String baseTag)
	{ tag_ = baseTag; }

	/**
	 * The stored tag is a message key; the shown text is resolved on each call.
	 */
	@Override
	public String toString()
	{ return Messages.localize(tag_); }


	/**
	 * Orders two groups of this type by declaration order; any other pair compares as
	 * equal.
	 */
	@Override
	public int compare(GuiToolsIf$RiskMeasureGroupIf a, GuiToolsIf$RiskMeasureGroupIf b)
	{
		return (a instanceof RiskMeasure$Group && b instanceof RiskMeasure$Group)
				   ? ((RiskMeasure$Group) a).compareTo((RiskMeasure$Group) b)
				   : 0;
	}

} // end RiskMeasure$Group
