package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.StructuredProductsTpsModel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import riskfeed.api.IndustryGroup;

/**
 * Representation of an OLAP portfolio ( similar to tab ) for Structured products
 */
public class StructuredProductsTab extends OsaPortfolio {

    /**
     * Built once in the constructor against the portfolio passed to the superclass.
     */
    private StructuredProductsTpsModel model = null;

    public StructuredProductsTab( Portfolio riskModel ) {
        super( riskModel, TabCategory.StructuredProducts );
        model = new StructuredProductsTpsModel( getPortfolio() );
    }

    /**
     * @return  list of industry groups for the currently selected set of contract ids, null without db access
     */
    public List<IndustryGroup> getIndustryGroups() {

        // Without database access no query is possible, so callers must handle null.
        RiskDatabase rdbmsAccess = getDbAccess();
        if ( rdbmsAccess == null )
            return null;

        // The result depends on the current contract selection, so it changes whenever the
        // selection changes.
        return rdbmsAccess.getSummaryTable().industryGroupsFor( getPortfolio().getSelectedContracts(), getTabCategory() );
    }

    /**
     * @param indGroup  specific industry group determines contract id selection
     * @return set of contract ids for the given industry group, null without db access
     */
    public Set<ContractID> getContractsByGroup( IndustryGroup indGroup ) {
        // Same null contract as getIndustryGroups when database access is missing.
        RiskDatabase access = getDbAccess();

        if ( access == null )
            return null;

        // Narrows the current selection to the given group rather than querying all contracts.
        return access.getSummaryTable().contractsFor( indGroup, getPortfolio().getSelectedContracts() );
    }

    /**
     * Holds no per-selection state, so there is nothing to clear.
     */
    public void reset() {
        // nothing to do
    }

    @Override
    public StructuredProductsTpsModel getModel() {
        return model;
    }

    @Override
    public Map<ContractID, String> getContractLabels() {
        // No per-contract labels exist for this tab, so null is returned.
        return null;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public String[] getDefaultColumns( Account currentAccount, Underlying currentUnderlying ) {
        // A single total column, independent of the account and underlying.
        return new String[] { RiskNavConstants.totalCaption };
    }

}
