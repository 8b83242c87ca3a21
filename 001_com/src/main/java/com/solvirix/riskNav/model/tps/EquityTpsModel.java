/*
 * Supplies equity positions without pricescan, keeping those that pass an optional contract-id
 * restriction and whose industry belongs to the filter's industry group.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

public class EquityTpsModel extends PortfolioContext
{

	public EquityTpsModel(Portfolio portfolio)
	{
		super(portfolio);
	}

	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.Equity;
	}

	@Override
	protected boolean hasPricescan()
	{
		return false;
	}
	
	@Override
	protected boolean matchesFilter(ComboPosition pos)
	{
		int checkState = ContractPosition.getCheckState();
		PositionFilter filter = this.getFilter();
		try
		{
            // A null position is always rejected.
            if (pos == null)
				return false;

			if (checkState != 0)
			{
				if (filter == null)
					return false;
				// With a nonzero check state a set contract id restricts the match to that one
				// contract.
				if (filter.getContractId() != null && !pos.getConid().equals(filter.getContractId()))
					return false;
			}

			// No industry group accepts the position; otherwise the industry looked up for its
			// conid must be in the group.
			if (filter.getIndustryGroup() == null)
				return true;
	        return Messages.isInGroup(Messages.getInstance()
	        		.getReferenceData()
	        		.getIndustryLookup()
	        		.getIndustry(pos.getConid()), filter.getIndustryGroup());
		}
		catch (Exception ex)
		{
			// Any exception during the check is logged and rejects the position.
			LogWriter.Error(this, new Object[] { "Filter check error!", ex });
			return false;
		}
	}

}
