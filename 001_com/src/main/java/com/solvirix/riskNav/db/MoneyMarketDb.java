/*
 * Money-market tab portfolio view that keeps a synchronized contract-name map and builds its model
 * once from the owning portfolio.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.MoneyMarketTpsModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoneyMarketDb extends OsaPortfolio {

    private MoneyMarketTpsModel fModel = null;

    public MoneyMarketDb( Portfolio portfolio) {
        super( portfolio, TabCategory.MoneyMarket);
        // Collections.synchronizedMap synchronizes single calls only; iterating the map still
        // needs the caller to lock on it.
        contractNames = Collections.synchronizedMap( new HashMap<ContractID, String>());
        fModel = new MoneyMarketTpsModel( getPortfolio() );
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
		// Returns null while the portfolio is loading, so callers must treat null as not yet
		// available.
		if( getPortfolio().isLoading() ) {
			return null;
		}
        return contractNames;
    }

	@Override
	public MoneyMarketTpsModel getModel() {
		return fModel;
	}

    private final Map<ContractID, String> contractNames;
}
