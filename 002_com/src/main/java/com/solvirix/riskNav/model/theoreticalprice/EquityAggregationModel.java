package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

/**
 * This class implements the aggregation model for equity positions
 */
public class EquityAggregationModel extends FilteredAggregationModel {

	/**
	 * Create equity aggregation model.
	 * This is a filtered aggregation model, that filters the given portfolio
	 * using the given filter
	 *
	 * @param portfolio cached positions
	 * @param executor  executor to use for tasks
	 */
	public EquityAggregationModel(Portfolio portfolio, AggregatorExecutor executor) {
		super(portfolio, executor);
	}

	/**
	 * Returns tab category supported by this instance
	 *
	 * @return tab category for this instance
	 */
	@Override
	public TabCategory getTabCategory() {
		return TabCategory.Equity;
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
		ScanFilter filter = getFilter();
		// Any exception thrown while matching, for example by the underlying pattern, is logged
		// and the position is excluded; matching goes on for the other positions.
		try {
			// A null position or filter never matches. A null contract id or a null underlying
			// filter leaves that check out, so both nulls match every position.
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
