/*
 * Supplies structured-product positions without pricescan, filtering by an optional contract id
 * and industry group like equities, and drops the delta-position plot type before it reaches the
 * base class.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

public class StructuredProductsTpsModel extends PortfolioContext
{

	public StructuredProductsTpsModel(Portfolio portfolio)
	{
		super(portfolio);
	}

	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.StructuredProducts;
	}

	@Override
	protected boolean hasPricescan()
	{
		return false;
	}

	@Override
	protected boolean matchesFilter(ComboPosition pos)
	{
		// The null-filter and contract-id checks run only when the guard flag is zero.
		int guard = ContractPosition.getGuardFlag();
		PositionFilter filter = this.getFilter();
		try
		{
            if (pos == null)
				return false;

			if (guard == 0)
			{
				if (filter == null)
					return false;
				if (filter.getContractId() != null && !pos.getConid().equals(filter.getContractId()))
					return false;
			}

			// No industry group accepts the position; otherwise its conid's industry must lie in
			// the filter's group.
			if (filter.getIndustryGroup() == null)
				return true;
			return Messages.isInGroup(Messages.getInstance()
	        		.getReferenceData()
	        		.getIndustryLookup()
	        		.getIndustry(pos.getConid()), filter.getIndustryGroup());
		}
		catch (Exception ex)
		{
			// Any exception during the check is logged and treated as a non-match.
			LogWriter.Error(this, new Object[] { "Filter check error!", ex });
			return false;
		}
	}
	
	/** The delta position plot type is not applied to structured products. */
	@Override
	protected void applyPlotType(FilterBean.ScanPlotType plotType)
	{
	    // A DeltaPosition request is dropped entirely, so the base class never receives it; every
	    // other plot type is passed on.
	    if (plotType != FilterBean.ScanPlotType.DeltaPosition)
	    {
	     super.applyPlotType(plotType);
	    }
	}

}
