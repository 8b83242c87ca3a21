/*
 * Forex-tab portfolio view with sorting, filtering and contract names disabled. Its insertRate
 * override records a currency position through the database access and tags it with this tab's
 * category.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.db.rdbms.RiskKey;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.tps.ForexTpsModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;

public class ForexDb extends OsaPortfolio {

    private ForexTpsModel fModel = null;

    public ForexDb( Portfolio portfolio) {
        super( portfolio, TabCategory.Forex);
        fModel = new ForexTpsModel( getPortfolio() );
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

	@Override
	public ForexTpsModel getModel() {
		return fModel;
	}

	@Override
	protected void insertRate( RiskKey key, Currency currency, Double bid, Double ask, String dealId) {
		// Returns without recording anything when no contract lookup is available.
		ContractLookup lookup = Messages.lookup();
		if( lookup == null) {
			return;
		}
		// Uses the primary position's conid when one exists, else the key's own conid; a position
		// with a null primary keeps key.getContractId().getConid().
		ContractPosition primary = lookup.getPosition( key.getContractId() ).getPrimary();
		getDbAccess().addCurrencyPosition( getPortfolio(), getPortfolio().getSubscriptions(), key,
				primary == null ? key.getContractId().getConid() : primary.getConid().getConid(),
				currency, bid, ask, dealId, getTabCategory() );
	}

}
