/*
 * Supplies volatility-product positions without pricescan from the data store's volatility lookup,
 * matching on the filter's product type. The parent table is the parent portfolio's volatility
 * lookup when a parent exists and the check state is nonzero.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PositionLookup;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public class VolatilityTpsModel extends PortfolioContext
{

	public VolatilityTpsModel(Portfolio portfolio)
	{
		super(portfolio);
	}

	@Override
	protected boolean matchesFilter(ComboPosition pos)
	{
		int guard = ContractPosition.getGuardFlag();
		PositionFilter filter = this.getFilter();
		// With a zero guard a null filter rejects and a null product type accepts; otherwise the
		// two are used without these tests.
		if (guard == 0)
		{
			if (filter == null)
				return false;
			filter = this.getFilter();
		}
		String productType = filter.getProductType();
		if (guard == 0)
		{
			if (productType == null)
				return true;
			productType = this.getFilter().getProductType();
		}
		return productType.equals(pos.getPositionRef().getProductType());
	}

	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.VolatilityProducts;
	}

	@Override
	protected boolean hasPricescan()
	{
		return false;
	}
	
    @Override
    protected PositionLookup getPortfolioTable()
    {
        // Positions come from the volatility lookup, not from the base class's table.
        return portfolio.getDataStore().getVolatilityLookup();
    }
    
    @Override
    protected PositionLookup getParentPortfolioTable()
    {
        int checkState = ContractPosition.getCheckState();
        if (checkState != 0 && portfolio.hasParent())
            return portfolio.getParent().getDataStore().getVolatilityLookup();
        // This fallback calls the base class's getPortfolioTable, not this class's volatility
        // lookup.
        return super.getPortfolioTable();
    }
}
