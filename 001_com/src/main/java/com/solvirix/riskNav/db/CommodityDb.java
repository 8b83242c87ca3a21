/*
 * Commodity-tab portfolio view: it turns off sorting and filtering, offers no contract-name map,
 * and builds its model once from the owning portfolio. Group lookups run against the database
 * summary table, scoped by the portfolio's name.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.tps.CommodityTpsModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;
import java.util.Set;

import riskfeed.api.IndustryGroup;

public class CommodityDb extends OsaPortfolio {
	
    private CommodityTpsModel fModel = null;

    public CommodityDb( Portfolio portfolio) {
        super( portfolio, TabCategory.Commodity);
        fModel = new CommodityTpsModel( getPortfolio() );
    }

    @Override
	public boolean isSortable() {
        return false;
    }

    @Override
	public boolean isFilterable() {
        return false;
    }

    @Override
	public Map<ContractID, String> getContractNames() {
        return null;
    }

	/**
	 * Returns null, not an empty set, when no database access is available, so callers must check
	 * for null before iterating.
	 */
	public Set<ContractID> findContractsByGroup(IndustryGroup group) {
		RiskDatabase dbAccess2 = getDbAccess();
		if( dbAccess2 == null) {
			return null;
		}
		return getDbAccess().getSummaryTable().findByGroup( group, getPortfolio().getName());
	}

	@Override
	public CommodityTpsModel getModel() {
		return fModel;
	}
}
