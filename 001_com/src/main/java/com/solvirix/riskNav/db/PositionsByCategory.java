package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.RiskPositionITF;

/**
 * Groups positions by tab category for dispatching to the tabs of corresponding category,
 * optionally recording the contract relations of the positions.
 */
public class PositionsByCategory {

    /**
     * Keyed by tab category; a null key collects positions that have no category.
     */
    private Map<TabCategory, List<RiskPositionITF>> categoryPositions;

    public PositionsByCategory( List<RiskPositionITF> positions, Map<ContractID, Set<ContractID>> contractRelations ) {

        categoryPositions = new HashMap<TabCategory, List<RiskPositionITF>>();

        for ( final RiskPositionITF pos : positions ) {
            TabCategory cat = categorize( pos );

            // The position is still added, under the null key, after the error is logged.
            if ( cat == null )
                LogWriter.Error( this, "Missing tab category for position! " + pos.getContractRisk().getContractParameter().getConid() );

            addPosition( pos, cat );

            // Null means relations are not recorded.
            if ( contractRelations != null )
                addRelatedContracts( pos.getContractRisk(), contractRelations );
        }
    }

    private void addPosition( RiskPositionITF pos, TabCategory category ) {
        List<RiskPositionITF> cat = categoryPositions.get( category );

        if ( cat == null ) {
            cat = new ArrayList<RiskPositionITF>();

            categoryPositions.put( category, cat );
        }
        cat.add( pos );
    }

    public boolean hasCategory( TabCategory key ) {
        return categoryPositions.containsKey( key );
    }

    public List<RiskPositionITF> getPositions( TabCategory key ) {
        return categoryPositions.get( key );
    }

    public Set<TabCategory> getCategories() { return Collections.unmodifiableSet( categoryPositions.keySet() ); }

    /**
     * Overridden by subclasses to group by a different category.
     */
    TabCategory categorize( RiskPositionITF pos ) {
        return DbUtils.categoryOf( pos.getContractRisk() );
    }

    /**
     * Maps each related contract to the subjects that depend on it; failures are logged, not
     * thrown.
     */
    public static void addRelatedContracts( ContractRiskITF contractRisk, Map<ContractID, Set<ContractID>> contractRelations ) {

        try {
            ContractParameterITF headParam = contractRisk.getContractParameter();
            ContractID subject = headParam.getConid(); // contract record to be updated

            // the contract and its underlying are related
            ContractParameterITF param = headParam;
            // The first pass maps the contract to itself, so every subject is related to its own
            // conid.
            do
                addMapping( contractRelations, subject, param.getConid() );
            while ( ( param = param.getUnderlying() ) != null );

            /*
             * Relate the primary underlying of the
             * generic ultimate underlying risk, if any
             */
            ContractRiskITF risk = contractRisk.getGenericUltimateUnderlyingRisk().getPrimaryUnderlying();
            // Null is skipped; a null generic ultimate underlying risk throws, and the catch below
            // logs it.
            if ( risk != null )
                addMapping( contractRelations, subject, risk.getContractParameter().getConid() );

            /*
             * Relate the chain of related contracts
             */
            risk = contractRisk.getGenericUltimateUnderlyingRisk().getRelatedContract();
            while ( risk != null ) {
                addMapping( contractRelations, subject, risk.getContractParameter().getConid() );

                risk = risk.getRelatedContract();
            }
        }
        catch ( Exception ex ) {
            LogWriter.Warn( PositionsByCategory.class, ex );
        }
    }

    /**
     * Inverse mapping: the key is the related contract and the set holds the subjects. Duplicates
     * collapse in the set.
     */
    private static void addMapping( Map<ContractID, Set<ContractID>> contractRelations, ContractID subject, ContractID related ) {
        Set<ContractID> set = contractRelations.get( related );
        if ( set == null ) {
            set = new HashSet<ContractID>();
            contractRelations.put( related, set );
        }
        set.add( subject );
    }

    /**
     * Dispatches positions to the tabs of matching category; volatility positions are
     * additionally dispatched by portfolio category
     *
     * @param riskPortfolio  the portfolio whose tabs receive the positions
     * @param contractsMap receives the contract relations of the positions, may be null
     * @param pl  the positions to dispatch
     * @param visitor  applies a position subset to a tab
     * @param args  additional arguments passed to the visitor
     * @param <ArgType>  represents common argument types of a dispatch
     *
     * @return true if any category dispatch was accepted by its tab, false otherwise
     */
    public static <ArgType> boolean dispatchToTabs( Portfolio riskPortfolio, Map<ContractID, Set<ContractID>> contractsMap, List<RiskPositionITF> pl,
            TabVisitor<ArgType> visitor, ArgType... args ) {

        boolean result = false;

        PositionsByCategory dispatchCategory = new PositionsByCategory( pl, contractsMap );

        /*
         * Dispatch to registered tabs
         */
        for ( ProductPortfolio rec : riskPortfolio.getProductRegistry().all() )
            if ( rec != null && dispatchCategory.hasCategory( rec.getTabCategory() ) ) {

                List<RiskPositionITF> positionsForRecord = dispatchCategory.getPositions( rec.getTabCategory() );

                boolean match = visitor.apply( rec, positionsForRecord, false, args );

                // Short-circuit order still calls apply for every tab, because apply is evaluated
                // first.
                result = result || match;
            }

        /*
         * Dispatch by volatility subsets
         */
        List<RiskPositionITF> positions = dispatchCategory.getPositions( TabCategory.VolatilityProducts );

        if ( positions != null ) {
            // Volatility positions are regrouped by portfolio category, without recording
            // relations again.
            PositionsByPortfolioCategory dispatch = new PositionsByPortfolioCategory( positions, null );

            for ( TabCategory pc : dispatch.getCategories() ) {

                ProductPortfolio rec = riskPortfolio.getProductRegistry().get( pc );

                if ( rec != null ) {
                    // Results of volatility dispatches do not affect the returned flag.
                    visitor.apply( rec, dispatch.getPositions( pc ), true, args );
                }
            }
        }

        return result;
    }
}
