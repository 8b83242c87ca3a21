/*
 * Supplies money-market positions without pricescan and accepts every position regardless of the
 * filter.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public class MoneyMarketTpsModel extends PortfolioContext
{

	public MoneyMarketTpsModel(Portfolio portfolio)
	{
		super(portfolio);
	}

	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.MoneyMarket;
	}

	@Override
	protected boolean hasPricescan()
	{
		return false;
	}

	@Override
	protected boolean matchesFilter(ComboPosition pos)
	{
		// No filter field is consulted, not even a null filter.
		return true;
	}

}
