/*
 * Supplies forex positions without pricescan, matching each position's notional contract against
 * the contract of the filter's second scope unless that scope covers all.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public class ForexTpsModel extends PortfolioContext
{

	public ForexTpsModel(Portfolio portfolio)
	{
		super(portfolio);
	}

	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.Forex;
	}

	@Override
	protected boolean matchesFilter(ComboPosition pos)
	{
		int checkState = ContractPosition.getCheckState();
		PositionFilter filter = this.getFilter();
		// A null filter rejects every position on either path.
		if (checkState != 0 || filter == null)
		{
			if (filter == null)
				return false;
			filter = this.getFilter();
		}

		// An all second scope matches every position; otherwise contracts are compared.
		boolean all = filter.getSecondScope().isAll();
		if (all)
			return all;
		
		ContractPosition contract = pos.getPositionRef().getNotional();
		// compare against the primary contract if there is one
		ContractID conid = (contract.getPrimary() != null) ? contract.getPrimary().getConid() : contract.getConid();
		
		// A notional with a primary contract is compared by the primary's conid; otherwise its own
		// conid is compared with the second scope's contract id.
		return this.getFilter().getSecondScope().getContractId().equals(conid);
	}

	@Override
	protected boolean hasPricescan()
	{
		return false;
	}
}
