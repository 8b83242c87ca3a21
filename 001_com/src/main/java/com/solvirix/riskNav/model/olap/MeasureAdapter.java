package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Function;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Function object that adapts a {@code RiskMeasure} instance to its presentation entry.
 *
 */
class MeasureAdapter implements Function<RiskMeasure, GuiToolsIf.RiskMeasureIf>
{
	/**
	 * Shared registry from which presentation entries are built.
	 */
	final RiskNavGuiFacade registry;

	MeasureAdapter(RiskNavGuiFacade registry)
	{ this.registry = registry; }


	/**
	 * Each call builds an entry through the registry.
	 */
	@Override
	public GuiToolsIf.RiskMeasureIf apply(RiskMeasure source)
	{ return RiskNavGuiFacade.buildEntryFor(registry, source); }

} // end MeasureAdapter
