package com.solvirix.riskNav.model.theoreticalprice;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Aggregation model for money market positions
 */
public class MoneyMarketAggregationModel extends FilteredAggregationModel {

	/**
	 * Create money market aggregation model.
	 *
	 * @param portfolio cached positions
	 * @param executor  executor to use for tasks
	 */
	public MoneyMarketAggregationModel(Portfolio portfolio, AggregatorExecutor executor) {
		super(portfolio, executor);
	}
	
	/**
	 * Returns tab category supported by this instance
	 *
	 * @return tab category for this instance
	 */
	@Override
	public TabCategory getTabCategory() {
		return TabCategory.MoneyMarket;
	}

	/**
	 * Indicates whether all positions are used
	 *
	 * @return false
	 */
	@Override
	protected boolean usesAllPositions() {
		// Returns false even though every position matches, so positions still go through
		// matchesPosition.
		return false;
	}
	
	/**
	 * Check if given position matches the filter
	 *
	 * @param position position to check
	 * @return always true
	 */

	@Override
	protected boolean matchesPosition(ScenarioPosition position) {
		// Accepts every position whatever the filter, including a null filter.
		return true;
	}

}
