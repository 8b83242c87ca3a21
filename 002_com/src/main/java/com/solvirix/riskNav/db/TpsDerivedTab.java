package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.VolatilityProductsModel;
import com.solvirix.riskNav.model.theoreticalprice.FilteredAggregationModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;

/**
 * Tab that owns a {@link VolatilityProductsModel} built from a parent
 * portfolio and an aggregator executor.
 */
final class TpsDerivedTab extends OsaPortfolio {
    /**
     * Built from the parent portfolio, not from the owning portfolio passed to super.
     */
    private FilteredAggregationModel positionModel;
    final Portfolio parentModel;
    /**
     * Holds the executor; it is handed to the model together with parentModel.
     */
    final AggregatorExecutor portfolio;

    /** @param s      owning portfolio
     *  @param tab    category this tab displays
     *  @param pModel portfolio the model is built from
     *  @param exec   executor passed to the model */
    TpsDerivedTab( Portfolio s, TabCategory tab, Portfolio pModel, AggregatorExecutor exec ) {
        // Both fields must be assigned before the model is built, because its constructor reads
        // them.
        super( s, tab );
        this.parentModel = pModel;
        this.portfolio = exec;
        this.positionModel = new VolatilityProductsModel( parentModel, portfolio );
    }

    /**
     * The tab is neither expandable nor selectable, and it has no contract labels (null).
     */
    @Override
    public boolean isExpandable() {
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
    public FilteredAggregationModel getModel() {
        return positionModel;
    }

    /**
     * The base model and the filtered model are the same object.
     */
    @Override
    public BaseAggregationModel getBaseModel() {
        return getModel();
    }

}
