/*
 * Keeps, for one filtered aggregation model, a position hierarchy and an optional TPS aggregation
 * per expiry selector, and uses them to report worst-case and correlated VaR. initHierarchy must
 * run first: it stores the main ALL hierarchy that updatePosition and createMainAggregation rely
 * on. Positions pass findMatchingPosition before entering the main hierarchy and, for a specific
 * expiry, a secondary one; aggregations are created on demand, marked dirty on contract changes,
 * and queried by reportRisk and publishWorstCaseVar.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.util.AppLog;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.account.VarSummaryPanel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import psagg.Aggregation;
import psagg.CorrVar;
import psagg.PortfolioHierarchyTreeNode;
import psagg.PositionHierarchy;
import psagg.PositionHierarchy.HierarchyAttribute;
import psagg.TPSAggregation;
import psagg.WorstCaseVar;

import riskfeed.api.ProductPortfolioITF.ProductCategory;

import riskpstp.DynPsConstants.VolatilityScenario;

public class RiskPositionManager {
    private final FilteredAggregationModel provider;
    /**
     * Passed as the non-linear flag for the main hierarchy and, when set, inverts volatility
     * matching in matchesVolatility.
     */
    private final boolean forceRebuild;
    private final VolatilityScenario scenario;
    /**
     * TreeMap looks keys up through ExpirySelector.COMPARATOR rather than equals; the ALL key
     * holds the main hierarchy and the main aggregation.
     */
    private final Map<ExpirySelector, PositionHierarchy<ScenarioPosition>> hierarchies = new TreeMap<ExpirySelector, PositionHierarchy<ScenarioPosition>>(ExpirySelector.COMPARATOR);
    private final Map<ExpirySelector, TPSAggregation<ScenarioPosition>> aggregations = new TreeMap<ExpirySelector, TPSAggregation<ScenarioPosition>>(ExpirySelector.COMPARATOR);
    
    public RiskPositionManager(FilteredAggregationModel provider, boolean forceRebuild, VolatilityScenario scenario){
        this.provider = provider;
        this.forceRebuild = forceRebuild;
        this.scenario = scenario;
    }
    
    /** Initialize the main hierarchy model from the current portfolio */ 
    void initHierarchy() {
        try
        {
            // Starts from forceRebuild; the tab and scenario check below can only switch it on,
            // never off.
            boolean nonLinear = forceRebuild;
            // volatility tab in the second coordinated scenario uses a non-linear hierarchy as well
            if ( VolatilityScenario.CoordinatedScenario2 == scenario && 
                    TabCategory.VolatilityProducts == provider.getTabCategory() ) {
                nonLinear = true;
            }
            
            // Any exception while building is only logged; the map is cleared only once the new
            // hierarchy is built, so a failure keeps the previous hierarchies.
            PositionHierarchy<ScenarioPosition> hier = new NonLinearPositionHierarchy(this,  getPortfolioName(), RiskContractSource.createContractSourceForScenario(getDbSource(), getTabCategory(),  scenario),  Collections.singleton(HierarchyAttribute.Synchronized), nonLinear);
            // Clearing also drops every secondary expiry hierarchy, leaving the new main hierarchy
            // as the only entry.
            hierarchies.clear();
            hierarchies.put(ExpirySelector.ALL, hier);
        }
        catch(Exception ex)
        {
            LogWriter.Error( this,  ex );
        }
    }
    
    /** Remove a position from all defined sub-hierarchies. */
    void removePositions2(final ContractID contract) {
        for ( PositionHierarchy<ScenarioPosition> sub : hierarchies.values())
        {
            sub.removePositions(contract);
        }
    }
    
    /** Update or remove position for the given contract from this position model manager. */ 
    void updatePosition( ContractID contract, AccountScope account, ExpirySelector expiry) 
    {
        // Null here means either no cached position for this account and contract or one that
        // findMatchingPosition rejected; both lead to removal below.
        final ScenarioPosition pos = matchPosition( account, provider.getPriceCache().getPosition( account, contract) );
        if (pos != null )
        {
            // Assumes initHierarchy has stored the ALL hierarchy; before that this is null.
            PositionHierarchy<ScenarioPosition> hRoot = getPrimaryHierarchy();
            // Emptiness is sampled before the change so the ready flag is set only on the
            // empty-to-non-empty transition, such as the first accepted position after init.
            boolean empty = hRoot.isEmpty();
            hRoot.modifyPosition(pos);
            if ( empty && !hRoot.isEmpty() ) {
                // first position added: mark provider ready
                provider.setReady(true);
            }
            
            // add to secondary hierarchy if not main
            if ( ! expiry.isAll() )
            {
                // update/create secondary hierarchy and add to it as well
                PositionHierarchy<ScenarioPosition> hNode = getOrCreateHierarchy(expiry, true);
                // With forFilter true this may also create the aggregation for this expiry when
                // the filter puts it in scope.
                hNode.modifyPosition(pos);
            }
        }
        else 
        {
            // A rejected or missing position is removed from every hierarchy, main and secondary,
            // whatever expiry was passed in.
            for ( PositionHierarchy<ScenarioPosition> sub : hierarchies.values() )
            {
                sub.removePositions( contract);
            }
        } 
    }
    
    /** Find matching position */
    private ScenarioPosition matchPosition( AccountScope account, final ScenarioPosition pos){ 
        return findMatchingPosition(account, pos, provider, forceRebuild, scenario);
    }
    
    /** Search for a position with the specified account, contract and post-filter conditions */ 
    protected static ScenarioPosition findMatchingPosition(AccountScope account, final ScenarioPosition pos, final FilteredAggregationModel provider, final boolean forceRebuild, final VolatilityScenario scenario)
    {
        // Checks run in order: volatility category, account selection, valid price scan, then
        // currency together with the provider's own allowance; any failure yields null.
        if ( pos == null ||  !matchesVolatility(pos, provider, forceRebuild, scenario) ) {
            return null;
        }
        
        ScanFilter filter = provider.getFilter();
        // Without a filter every account is accepted and no currency is required.
        final AccountScope rowAccount = filter == null ? AccountScope.ALL : filter.getSelection();
        final String rowCurrency = filter != null ? filter.getCurrency() : null;
        
        // check filter 
        boolean include =  rowAccount.includes( account );
        if ( ! include || ! pos.hasValidPricescan())
        {
            return null;
        }
        // Currency matches when the filter names none or equals the contract currency's toString;
        // e.g. a filter currency "USD" against a contract currency printing "EUR" gives null.
        include = ( rowCurrency == null || 
           Objects.equals( rowCurrency, pos.getContract().getCurrency().toString()) ) &&
           provider.isAllowedPosition(pos);
        
        if (include == true)
        {
            return pos;
        }
        
        return null;
    }
    
    private static boolean matchesVolatility( ScenarioPosition pos, final FilteredAggregationModel provider, final boolean forceRebuild, final VolatilityScenario scenario)
    {
        final boolean volatilityWD = provider.getTabCategory() == TabCategory.VolatilityProducts;
        final boolean volPosition = pos.getContract().getProductCategory() == ProductCategory.Volatility;
        
        if ( forceRebuild )
        {
            // Forced rebuild keeps only mismatches: a volatility position passes on a
            // non-volatility tab but not on the volatility tab.
            return volatilityWD != volPosition;
        }
        
        // outside the coordinated scenario every position matches unless the feature flag is on
        if ( scenario != VolatilityScenario.CoordinatedScenario && !FeatureFlags.isCoordinatedEnabled() )
        {
            return true;
        }
        
        // In the coordinated scenario, or with the flag on, tab and position must agree:
        // volatility positions only on the volatility tab, others only elsewhere.
        return volatilityWD == volPosition;
    }

    /** check/get required hierarchy node and create the aggregation where needed */
    PositionHierarchy<ScenarioPosition> getOrCreateHierarchy(final ExpirySelector expiry , final boolean forFilter)
    {
        // A newly created secondary hierarchy is a plain PositionHierarchy, not the non-linear
        // kind built for the main scope.
        PositionHierarchy<ScenarioPosition> hierRet = lookupHierarchy(expiry); 
        if ( hierRet == null)
        {
            hierRet = new PositionHierarchy(getPortfolioName(), RiskContractSource.createContractSourceForScenario(getDbSource(), getTabCategory(), scenario), Collections.singleton(HierarchyAttribute.Synchronized));
            hierarchies.put(expiry, hierRet );
        }
        
        // no aggregation unless requested for a filter in scope; an accepted hierarchy needs one only with a secondary filter
        if ( !forFilter  || !isInScope(expiry) 
                || ( provider.acceptsHierarchy(expiry, hierRet ) && provider.getSecondaryFilter() == null ))
        {
            // Example: with no filter, isInScope accepts only ALL, so a specific expiry gets its
            // hierarchy returned without any aggregation.
            return hierRet;
        }
        
        // create aggregation as well where needed	
        TPSAggregation<ScenarioPosition> aggr = lookupAggregation(expiry);
        // An existing aggregation is reused, so repeated calls for one expiry build at most one
        // aggregation over its hierarchy.
        if (aggr == null)
        {
            aggr = new TPSAggregation<ScenarioPosition>(hierRet, provider, RiskContractSource.createContractSourceForScenario( getDbSource(), getTabCategory(), scenario) );
            aggregations.put(expiry, aggr);
        }
        
        return hierRet;
    }
    
    /** Get the hierarchy for the given expiry selector, creating a missing non-main one */
    PositionHierarchy<ScenarioPosition> getHierarchyForScope(ExpirySelector expiry) {
        // forFilter is false, so this path never creates an aggregation; for ALL it returns what
        // initHierarchy stored, possibly null.
        return expiry.isAll() ? getPrimaryHierarchy() : getOrCreateHierarchy(expiry,false);
    }
    
    /** create main (all scope) aggregation */
    void createMainAggregation() {
        // Replaces any ALL aggregation already in the map with a new one over the current main
        // hierarchy.
        final TPSAggregation<ScenarioPosition> aggr = new TPSAggregation<ScenarioPosition>(getPrimaryHierarchy(), provider, RiskContractSource.createContractSourceForScenario( getDbSource(), getTabCategory(), scenario) );
        aggregations.put(ExpirySelector.ALL, aggr);
    }
    
    private boolean isInScope(ExpirySelector expiry) {
        ScanFilter filter = provider.getFilter();
        return filter == null? expiry.isAll() : filter.matches(expiry);
    }

    private String getPortfolioName() {
        return provider.getReferenceName();
    }

    private TabCategory getTabCategory() {
        return provider.getTabCategory();
    }
    
    private ContractID getReferenceContract() {
        return provider.getReferenceContractID();
    }
    
    private Portfolio getDbSource() {
        return provider.getPortfolio();
    }

    PositionHierarchy<ScenarioPosition> getPrimaryHierarchy() {
        // Null until initHierarchy has built a hierarchy once; a failed rebuild keeps the earlier
        // one.
        return lookupHierarchy(ExpirySelector.ALL);
    }
    
    private PositionHierarchy<ScenarioPosition> lookupHierarchy(ExpirySelector expiry)
    {
        return hierarchies.get(expiry);
    }
    
    TPSAggregation<ScenarioPosition> lookupAggregation(ExpirySelector expiry) 
    {
        return aggregations.get(expiry);
    }
    
    /** mark all sub-branches as Dirty */
    void setAllDirtyBranches()
    {
        for ( TPSAggregation<ScenarioPosition> sub :aggregations.values())
        {
            sub.setDirtyBranch();
        }
    }

    /**
     * Only selectors from ExpirySelector.withAll(expiry) that already have an aggregation are
     * touched; each gets the contract's branch and its primary node's children marked dirty.
     */
    void markDirty(ContractID contract, ExpirySelector expiry) 
    {
        // mark as Dirty all affected aggregations
        for ( ExpirySelector  sel: ExpirySelector.withAll( expiry))
        {
            final TPSAggregation<ScenarioPosition> dTPS = lookupAggregation(sel);
            if ( dTPS != null )
            {
                dTPS.setDirtyBranch( contract );
                markPrimaryDirty(contract, dTPS);
            }
        }
    }

    /** clear aggregations */
    void clearAggregations()
    {
        // Drops every aggregation while hierarchies stay; resetAggregations does the same, and
        // they return through getOrCreateHierarchy or createMainAggregation.
        aggregations.clear();
    }
    
    /** init/reset aggregations */
    void resetAggregations()
    {
        aggregations.clear();
    }
    /** get worst case data for all and report to the receiver */
    void reportRisk(VarSummaryPanel receiver)
    {
        // Only the ALL aggregation is reported; without it a warning is logged and the receiver is
        // not called.
        TPSAggregation aggr = lookupAggregation(ExpirySelector.ALL);
        if (aggr != null)
        {
            // The reference contract is the underlyer for both correlated VaR figures.
            final ContractID refUnderlyer = getReferenceContract();
            // The perfect-correlation figure uses the reference contract's database price; the
            // least-squares one uses the provider's confidence level instead.
            final CorrVar perfVar = aggr.getPerfectCorVar(getDbSource().getContractPrice(refUnderlyer), refUnderlyer );
            final CorrVar leastSqareVar = aggr.getLeastSqareVar(provider.getConfidenceLevel(), refUnderlyer );

            final PortfolioHierarchyTreeNode tencior  = aggr.hierarchy().getRoot();
            // Running sum of rate times worst-case VaR over the root's direct children;
            // Double.MAX_VALUE marks an unknown total and, once set, stays.
            double worstVar = 0;
            final Map<ContractID , WorstCaseVar> worstCaseProducts = new HashMap< ContractID , WorstCaseVar>();
            
            // price registry for the child contracts
            TpsRegistry tpsReg = AppLog.getManager().getTpsRegistry();
            ContractID conid;
            for (PortfolioHierarchyTreeNode sub: tencior.getChildren())
            {
                conid = sub.getConid();
                final Double price = tpsReg.getPrice(conid);
                final Double contrPrice = getDbSource().getContractPrice(conid);
                final WorstCaseVar worstCaseVar = aggr.getWorstCaseVar(sub, price, contrPrice );
                final TpsContract  tps = AppLog.getContractRegistry().getContract( conid );
                final double rate = tps == null ? Double.NaN : provider.getConversionRate(tps.getCurrency());
                // Example: children with rates 1.0 and 0.5 and VaRs 100 and 40 give 100 + 20 =
                // 120; a NaN rate (e.g. no registry contract) or a missing result makes the total
                // MAX_VALUE.
                if ( !Double.isNaN( rate ) && worstVar != Double.MAX_VALUE && worstCaseVar != null)
                {
                    worstVar  += rate *  worstCaseVar.getVar();
                }
                else
                {
                    worstVar = Double.MAX_VALUE;
                }
                // Stored even when null, so each child conid gets an entry; a repeated conid keeps
                // the last result.
                worstCaseProducts.put( conid, worstCaseVar );
            }
        
            // submit report
            receiver.refreshVarData(provider.getFilter(), perfVar, leastSqareVar, worstCaseProducts, worstVar );
            
        }
        else
        {
            LogWriter.Warn(this, "Missing all expiry level TPS Aggregator!", getTabCategory(), getDbSource().getDisplayName());
        }
    }
    
    /** get worst case data for all and report via update listener */
    void publishWorstCaseVar( TpsRegistry tpsReg, final Set<ExpirySelector> expiries,   final Confidence confidence, final ContractID contract, final PriceScanListener onUpdate)
    {  
        // get price from registry for the contract
        final Double price = tpsReg.getPrice(contract);
        // Both results stay null when the listener is already up to date, and then nothing is
        // published.
        Map<String, WorstCaseVar>  byExpiryVariances = null;
        WorstCaseVar overallVariance = null;
        // publish only if the listener's result is missing or out of date for this price
        if ( onUpdate.isOutOfRange( contract, price ) )
        {
            // Sized by ExpirySelector.countNonAll over the aggregation keys; a zero count gives
            // the shared immutable empty map.
            final int expirySize = ExpirySelector.countNonAll( aggregations.keySet());
            byExpiryVariances = expirySize > 0 ? new HashMap< String , WorstCaseVar>( expirySize ) : Collections.emptyMap();
            TPSAggregation<ScenarioPosition> aggregation;
            WorstCaseVar worstCaseVar;
            for ( ExpirySelector expiry: expiries )
            {
                if ( expiry.isAll() && lookupAggregation(expiry) != null )
                {
                    createMainAggregation();
                }
                aggregation = lookupAggregation(expiry);
                if (aggregation != null)
                {
                    // Queried at the registry price, which may be null, with the provider's
                    // confidence level.
                    worstCaseVar = aggregation.getWorstCaseVar( contract, price, provider.getConfidenceLevel());
                    if ( worstCaseVar != null )
                    {
                        // The ALL result becomes the overall figure; other expiries are keyed by
                        // their YYYYMMDD string, so two selectors with the same date share one
                        // entry.
                        if ( expiry.isAll() ) overallVariance = worstCaseVar;
                        else  byExpiryVariances.put( expiry.getExpiry().toYYYYMMDD() , worstCaseVar );
                    }
                }
            }
            
            // submit update to consumer
            onUpdate.onWorstCaseUpdate(  provider,  provider.getFilter(), contract, confidence, overallVariance,  byExpiryVariances );
        }
    }
    
    /**
     * Logs, per aggregation, a header with the selector's display name and position count, then
     * that aggregation's own dump against the reference contract.
     */
    void dumpDebugInfo()
    {
        for (Map.Entry<ExpirySelector, TPSAggregation<ScenarioPosition>> os : aggregations.entrySet()) 
        {
            LogWriter.Info(this, " ----{", os.getKey().getDisplayName()," | TPS | ", os.getValue().hierarchy().portfolio().getPositions().size()," positions}-----");
            os.getValue().dumpDebugLog(getReferenceContract()); 
        }
    }
    
    /** mark the children of *contract*'s primary node as Dirty, if *contract* has a primary node */
    static void markPrimaryDirty(ContractID contract, Aggregation< ScenarioPosition> aggr) 
    {
        PortfolioHierarchyTreeNode primaryNode = aggr.hierarchy().getPrimNode( contract);
        if ( primaryNode != null )
        {
            // mark as Dirty all sub-aggregations
            for ( PortfolioHierarchyTreeNode subNode: primaryNode.getChildren())
            {
                // Each direct child is marked by its own conid; deeper descendants are not visited
                // here.
                aggr.setDirtyBranch( subNode.getConid() );
            }
        }
    }


}
