package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * This class implements the aggregation model for forex positions
 */
public class ForexAggregationModel extends FilteredAggregationModel {
	/**
	 * Constructor
	 *
	 * @param positions cached positions
	 * @param executor  executor to use for tasks
	 */
	public ForexAggregationModel(Portfolio positions, AggregatorExecutor executor) {
		super(positions, executor);
	}
	
	/**
	 * Returns tab category supported by this instance
	 *
	 * @return tab category for this instance
	 */
	@Override
	public TabCategory getTabCategory() {
		return TabCategory.Forex;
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
		ScanFilter currentFilter = getFilter();

		// With no filter nothing matches, as in the other filtered models.
		if (currentFilter == null) {
			return false;
		}

		// An "all" secondary filter matches every position without looking at its underlying.
		if (currentFilter.getSecondaryFilter().isAll()) {
			return true;
		}

		TpsContract underlying = position.getContract().getGenericUltimateUnderlying();
		// An underlying that has a parent is compared by the parent's conid, so each child
		// contract is grouped under its parent.
		ContractID underlyingContract = underlying.getParent() != null
                ? underlying.getParent().getConid()
				: underlying.getConid();

		return getFilter().getSecondaryFilter().getConid().equals(underlyingContract);
	}
}
