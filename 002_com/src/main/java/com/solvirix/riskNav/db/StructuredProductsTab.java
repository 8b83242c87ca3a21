package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.FilteredAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.StructuredProductsAggregationModel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import riskfeed.api.IndustryGroup;

/**
 * Structured products tab, backed by a {@link StructuredProductsAggregationModel}
 * that is created together with the tab.
 */
public class StructuredProductsTab extends OsaPortfolio {
    /**
     * Created once in the constructor and never replaced, so every getter returns the same model
     * for the life of the tab.
     */
    private StructuredProductsAggregationModel tpsModel = null;

    /** @param s    owning portfolio
     *  @param exec executor passed to the aggregation model */
    public StructuredProductsTab( Portfolio s, AggregatorExecutor exec ) {
        // The super call runs first, so getPortfolio() on the next line already returns the owning
        // portfolio.
        super( s, TabCategory.StructuredProducts );
        tpsModel = new StructuredProductsAggregationModel( getPortfolio(), exec );
    }

    /** @return industry groups for the portfolio filter and this tab's category; null without a database */
    public List<IndustryGroup> getIndustryGroups() {
        // Both lookups return null rather than an empty result when no database is attached, so
        // callers must check for null.
        RiskDatabase db = getDatabase();
        if (db == null)
            return null;
        return db.getUnderlyingCache().getGroupsForTab( getPortfolio().getPortfolioName(), getTabCategory() );
    }

    /** @return contract ids of the given industry group under the portfolio filter; null without a database */
    public Set<ContractID> getContractIds( IndustryGroup ciG ) {
        RiskDatabase db = getDatabase();
        if (db == null)
            return null;
        return db.getUnderlyingCache().getContractIds( ciG, getPortfolio().getPortfolioName() );
    }

    /**
     * The tab cannot be expanded or selected; it shows only the single total row built in
     * getCellValues.
     */
    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    /** @return the model held by this tab */
    public StructuredProductsAggregationModel getPositionModel() {
        return tpsModel;
    }

    /** Does nothing for this tab type. */
    public void reset() {
    }

    /**
     * There are no per-contract labels for this tab; callers get null, not an empty map.
     */
    @Override
    public Map<ContractID, String> getContractLabels() {
        return null;
    }

    /**
     * Every account and listener gets the same one-cell row, holding only the total label.
     */
    @Override
    public String[] getCellValues( Account a, Underlying l ) {
        return new String[]{ RiskNavConstants.totalLabel };

    }

    /**
     * Both model accessors return the one structured-products model, so filtered and base views
     * never differ.
     */
    @Override
    public FilteredAggregationModel getModel() {
        return getPositionModel();
    }

    @Override
    public BaseAggregationModel getBaseModel() {
        return getPositionModel();
    }


}
