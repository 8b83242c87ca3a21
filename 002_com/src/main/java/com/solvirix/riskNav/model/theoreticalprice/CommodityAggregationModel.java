package com.solvirix.riskNav.model.theoreticalprice;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * AggregationModel for commodities
 */
public class CommodityAggregationModel extends FilteredAggregationModel {

	/**
	 * Create commodity aggregation model.
	 * This is a filtered aggregation model, that filters the given portfolio
	 * using the given filter
	 *
	 * @param portfolio cached positions
	 * @param executor  executor to use for tasks
	 */
	public CommodityAggregationModel(Portfolio portfolio, AggregatorExecutor executor) {
		super(portfolio, executor);
	}

	/**
	 * Returns tab category supported by this instance
	 *
	 * @return tab category for this instance
	 */
	@Override
	public TabCategory getTabCategory() {
		return TabCategory.Commodity;
	}
	
	/**
	 * Indicates whether all positions are used
	 *
	 * @return false, positions are checked against the filter
	 */
	@Override
	protected boolean usesAllPositions() {
		return false;
	}

	/**
	 * Check if given position matches the filter
	 *
	 * @param position position to check
	 * @return match state true - position matches filter, false otherways
	 */

	@Override
	protected boolean matchesPosition(ScenarioPosition position) {
		// With no filter nothing matches, so the model is empty until a filter is applied.
		ScanFilter filter = getFilter();
		if (filter == null) {
			return false;
		}
		// A null product type matches every product type; otherwise the type must be equal to the
		// position's own.
		return filter.getProductType() == null || filter.getProductType().equals(position.getContract().getProductType());
	}
}
