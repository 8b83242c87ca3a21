/*
 * Supplies commodity positions without pricescan; a position matches when its product type equals
 * the filter's, or whenever the filter sets no product type while the check state is nonzero.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public class CommodityTpsModel extends PortfolioContext
{

	public CommodityTpsModel(Portfolio portfolio)
	{
		super(portfolio);
	}

	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.Commodity;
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
		// With a nonzero check state a null filter rejects everything and a null product type
		// accepts everything; with a zero check state both are used without these tests.
		if (checkState != 0)
		{
			if (filter == null)
				return false;
			filter = this.getFilter();
		}
		String productType = filter.getProductType();
		if (checkState != 0)
		{
			if (productType == null)
				return true;
			productType = this.getFilter().getProductType();
		}
		return productType.equals(pos.getPositionRef().getProductType());
	}
}
