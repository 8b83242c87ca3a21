package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.Consumer;
import com.ib.risknav.gui.VisibilityList;

import riskenv.ia.GuiToolsIf;
import riskenv.ia.GuiToolsIf.RiskMeasureIf;

/**
 * Consumer that is notified of changes when report measures are shown/hidden, i.e. when
 * their visibility state changes.
 *
 */
class ReportVisibilityConsumer implements Consumer<VisibilityList<GuiToolsIf.RiskMeasureIf>>
{
	final RiskNavGuiFacade registry;
	final Report report;


	/**
	 * Holds the registry and the report whose measure visibility is forwarded.
	 */
	ReportVisibilityConsumer(RiskNavGuiFacade r, Report report)
	{
		this.registry = r;
		this.report   = report;
	}

	/**
	 * Pass the changed measure visibility of the report, converted back to
	 * {@code RiskMeasure} entries, to the registry's context.
	 *
	 * @param measures    list of risk measures that have been affected
	 */
	@Override
	public void consume(final VisibilityList<GuiToolsIf.RiskMeasureIf> measures)
	{
		// Entries are converted back to raw measures before the context sees them, so the context
		// never receives captioned wrappers.
		RiskNavGuiFacade.getContext(registry).setVisibleMeasures(report, measures.convert(RiskNavGuiFacade.getReverseConverter()));
	}

} // end ReportVisibilityConsumer
