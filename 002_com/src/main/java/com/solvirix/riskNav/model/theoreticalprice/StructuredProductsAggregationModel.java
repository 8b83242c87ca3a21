package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

/**
 * Implementation of the portfolio aggregation for structured positions
 */
public class StructuredProductsAggregationModel extends FilteredAggregationModel {

	/**
	 * Create structured products aggregation model.
	 * This is a filtered aggregation model, that filters the given portfolio
	 * using the given filter
	 * @param portfolio cached positions
	 * @param executor  executor to use for tasks
	 */
	public StructuredProductsAggregationModel(Portfolio portfolio, AggregatorExecutor executor) {
		super(portfolio, executor);
	}

	/**
	 * Returns tab category supported by this instance
	 * @return tab category for this instance
	 */
	@Override
	public TabCategory getTabCategory() {
		return TabCategory.StructuredProducts;
	}

	/**
	 * {@inheritDoc}
	 * Delta position plots are ignored.
	 */
	@Override
	protected void onPlotTypeChanged(FilterBean.ScanPlotType plotType) {
		// Delta position plot types are dropped here, so the current plot stays as it is.
		if( plotType != FilterBean.ScanPlotType.DeltaPosition )
			super.onPlotTypeChanged(plotType);
	}

	/**
	 * Indicates whether all positions are used
	 * @return false, positions are checked against the filter
	 */
	@Override
	protected boolean usesAllPositions() {
		return false;
	}
	
	/**
	 * Check if given position matches the filter
	 * @param position to check
	 * @return matched state true - position matches filter, false otherways
	 */

	@Override
	protected boolean matchesPosition(ScenarioPosition position) {
		ScanFilter filter = getFilter();
		// Same rules as the equity model: any exception is logged and counts as no match.
		try {
			// A null contract id or a null underlying filter leaves that check out; a null
			// position or filter never matches.
			return position != null
					&& filter != null
					&& (filter.getContractId() == null || position.getConid().equals(filter.getContractId()))
					&& (filter.getUnderlyingFilter() == null || Messages.matches(position.getGenericUltimateUnderid(), filter.getUnderlyingFilter()));
		}
		catch(Exception ex) {
			LogWriter.Error(this, "Filter check error!", ex);
			return false;
		}

	}
}
