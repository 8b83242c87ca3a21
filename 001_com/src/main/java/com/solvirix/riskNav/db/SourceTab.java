/*
 * OSA tab variant built on one portfolio whose model reads a separate source portfolio: the
 * constructor wraps that source in a volatility TPS model, which getModel returns. It reports
 * itself neither read-only nor selectable and supplies no contract labels.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.PortfolioContext;
import com.solvirix.riskNav.model.tps.VolatilityTpsModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;

final class SourceTab extends OsaPortfolio {

    private PortfolioContext model;
    final Portfolio sourceRiskModel;

    SourceTab( Portfolio riskModel, TabCategory keyType, Portfolio sourceRiskModel ) {
        super( riskModel, keyType );
        this.sourceRiskModel = sourceRiskModel;
        model = new VolatilityTpsModel( this.sourceRiskModel );
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public Map<ContractID, String> getContractLabels() {
        return null;
    }

    @Override
    public PortfolioContext getModel() {
        return model;
    }
}
