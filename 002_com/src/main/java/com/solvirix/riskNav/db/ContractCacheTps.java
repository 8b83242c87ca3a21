/*
 * Commodity counterpart of the equity cache: it builds a CommodityAggregationModel that serves as
 * both summary and portfolio model. It reports itself as non-global, never has pending risk and
 * keeps no labels. Only group lookups reach the risk database's underlying cache.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.CommodityAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.FilteredAggregationModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Map;
import java.util.Set;

import riskfeed.api.IndustryGroup;

public class ContractCacheTps extends OsaPortfolio {

   private CommodityAggregationModel model = null;

   /**
    * Constructor.
    *
    * @param po Portfolio
    * @param aggregatorExecutor aggregation executor
    */
   public ContractCacheTps(Portfolio po, AggregatorExecutor aggregatorExecutor) {

      super(po, TabCategory.Commodity);

      model = new CommodityAggregationModel(getPortfolio(), aggregatorExecutor);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isGlobal() {

      return false;
   }

   /**
    *{@inheritDoc}
    */
   @Override
   public FilteredAggregationModel getSummaryModel() {

      return getModel();
   }

   /**
    *{@inheritDoc}
    */
   @Override
   public BaseAggregationModel getPortfolioModel() {

      return getModel();
   }

   /**
    *{@inheritDoc}
    */
   @Override
   public boolean hasPendingRisk() {

      // Always false, so callers never wait on scenario risk for this tab.
      return false;
   }

   /**
    * {@inheritDoc}
    *
    * @see OsaPortfolio#getLabels()
    */
   @Override
   public Map<ContractID, String> getLabels() {

      // No label map is kept, so callers must handle null.
      return null;
   }

   /**
    * Returns all contractIds with same industry group.
    *
    * @param group industry group
    * @return Set<ContractId>
    */
   public Set<ContractID> getContractsForGroup(final IndustryGroup group) {

      RiskDatabase rdb = getRiskDatabase();
      // Null when the portfolio has no risk database; the lookup uses portfolio name and group
      // only, not the tab category.
      if (rdb == null) {

         return null;
      }

      return getRiskDatabase().getUnderlyingCache().getContractIds(group, getPortfolio().getPortfolioName());
   }

   /**
    * @return commodity aggregation model.
    */
   public CommodityAggregationModel getModel() {

      return model;
   }
}
