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
 * Index of risk positions by tab category.
 *
 */
public class TabCategoryIndex {
    /**
     * A category key is present only when at least one position was added under it, so no list is
     * ever empty.
     */
    private Map<TabCategory, List<RiskPositionITF>> positionsByCategory;

    /**
     * Constructs an index for the given positions by categorizing each position
     * based on the contracts in each position.
     *
     * @param riskPositions - nav positions
     * @param reqContracts - in/out map from linked contract to the contracts referring to it (may be null)
     */
    public TabCategoryIndex( List<RiskPositionITF> riskPositions, Map<ContractID, Set<ContractID>> reqContracts ) {
        positionsByCategory = new HashMap<>();
        // A position with no category is logged but still stored, under the null key.
        for (RiskPositionITF position : riskPositions) {
            TabCategory tab = categorize( position );
            if (tab == null)
                LogWriter.Error( this, "Missing tab category for position! " + position.getContractRisk().getContractParameter().getConid() );
            addPosition( position, tab );

            // Links are collected only when a map is given; VolatilityTabIndex callers pass null.
            if (reqContracts != null)
                collectUnderlyingLinks( position.getContractRisk(), reqContracts );
        }
    }

    private void addPosition( RiskPositionITF pos, TabCategory tab ) {
        List<RiskPositionITF> list = positionsByCategory.get( tab );
        if (list == null) {
            list = new ArrayList<>();
            positionsByCategory.put( tab, list );
        }
        list.add( pos );
    }

    /**
     * Returns whether there are positions belonging to the given category.
     *
     * @param tab - the tab category
     * @return whether there are positions in this category
     */
    public boolean hasPositions( TabCategory tab ) {
        // True exactly when getPositions returns a non-null, non-empty list.
        return positionsByCategory.containsKey( tab );
    }

    /**
     * Returns the list of positions (if any) belonging to the given category.
     *
     * @param tab - the tab category
     * @return the list of positions (may be null)
     */
    public List<RiskPositionITF> getPositions( TabCategory tab ) {
        return positionsByCategory.get( tab );
    }
    
    /**
     * Returns the categories that have positions.
     */
    public Set<TabCategory> getCategories(){
      // This is a read-only view of the live key set, not a copy.
      return Collections.unmodifiableSet( positionsByCategory.keySet() );
    }

    
    /**
     * Subclasses override this to use a different categorisation rule; it is called from the
     * constructor.
     */
    TabCategory categorize( RiskPositionITF pos ){
      return DbUtils.categoryOf( pos.getContractRisk() );
    }

    /**
     * Records, for every contract linked to the given risk (its underlying chain, primary
     * underlying and related contracts), that the risk's contract refers to it.
     *
     * @param risk - risk query under evaluation
     * @param map - in/out map from linked contract to the contracts referring to it
     */

    public static void collectUnderlyingLinks( ContractRiskITF risk, Map<ContractID, Set<ContractID>> map ) {
        try {
            ContractParameterITF cp = risk.getContractParameter();
            ContractID refId = cp.getConid();
            // Walks the whole underlying chain, starting with the contract itself, so every
            // contract maps to itself too.
            for (ContractParameterITF p = cp; p != null; p = p.getUnderlying())
                addLink( map, refId, p.getConid() );

            ContractRiskITF primeR = risk.getGenericUltimateUnderlyingRisk().getPrimaryUnderlying();
            if (primeR != null)
                addLink( map, refId, primeR.getContractParameter().getConid() );

            // Follows the related-contract chain until getRelatedContract returns null.
            for (ContractRiskITF r = risk.getGenericUltimateUnderlyingRisk().getRelatedContract(); r != null; r = r.getRelatedContract() )
                addLink( map, refId, r.getContractParameter().getConid() );
        } catch (Exception e) {
            LogWriter.Warn( TabCategoryIndex.class, e );
        }
    }

    private static void addLink( Map<ContractID, Set<ContractID>> map, ContractID refId, ContractID toId ) {
        // Result shape: linked contract id maps to the set of contract ids referring to it. Using
        // a set makes repeated links collapse.
        Set<ContractID> idSet = map.get( toId );
        if (idSet == null) {
            idSet = new HashSet<>();
            map.put( toId, idSet );
        }
        idSet.add( refId );
    }

    /**
     * Visits each product tab that has positions, then the volatility sub-tabs. Only the first
     * pass affects the returned value.
     */
    public static <ArgType> boolean applyToTabs( Portfolio model, Map<ContractID, Set<ContractID>> req, List<RiskPositionITF> riskPositions, 
          PositionVisitor<ArgType> visitor, ArgType ...aux ) {
        boolean r = false;
        TabCategoryIndex index = new TabCategoryIndex( riskPositions, req);

        for (ProductPortfolio set : model.getProductSet().getAllTabs()) {
            if (set == null || !index.hasPositions( set.getTabCategory() ))
                continue;
            // visit is called before the || so it runs for every tab even after r becomes true.
            r = visitor.visit( set, index.getPositions( set.getTabCategory() ), false, aux ) || r;
        }
        
        // Without volatility positions, the sub-category pass is skipped.
        List<RiskPositionITF> list = index.getPositions( TabCategory.VolatilityProducts );
        if (list == null)
            return r;
        
        // Passing null means no link collection is repeated for the sub-index.
        VolatilityTabIndex volIndex = new VolatilityTabIndex( list, null );
        for (TabCategory cat : volIndex.getCategories()) {
            ProductPortfolio set = model.getProductSet().findTab( cat );
            // The visit result for volatility sub-tabs is ignored, and categories with no matching
            // product are skipped.
            if (set != null)
                visitor.visit( set, volIndex.getPositions( cat ), true, aux );
        }
        return r;
    }

}
