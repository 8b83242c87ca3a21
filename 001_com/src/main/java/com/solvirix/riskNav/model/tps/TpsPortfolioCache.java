package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.driver.PriceScanContractSource;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants;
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
import psagg.TPSAggregation;
import psagg.WorstCaseVar;

import riskfeed.api.ProductPortfolioITF.ProductCategory;

/**
 * Holds the position hierarchies and TPS aggregations of one portfolio context, each keyed by
 * expiry selection, with the ALL selection standing for the whole portfolio.
 */
public class TpsPortfolioCache
{
   private final PortfolioContext context;
   private final boolean includeVolatility;
   private final boolean useRealtime;

   /** all positions or subsets of positions (by expiry etc) */
   private final Map<ExpirySelection, PositionHierarchy<ComboPosition>> hierarchies = new TreeMap<>(ExpirySelection.ORDER);
   /**
    * Both maps are ordered by ExpirySelection.ORDER, so iteration and debug output follow that
    * order rather than insertion order.
    */
   private final Map<ExpirySelection, TPSAggregation<ComboPosition>>    aggregations = new TreeMap<>(ExpirySelection.ORDER);

   public TpsPortfolioCache(PortfolioContext context, boolean includeVolatility, boolean useRealtime)
   {
      this.context = context;
      this.includeVolatility = includeVolatility;
      this.useRealtime = useRealtime;
   }

   /**
    * Reset the portfolio. Creates a new PositionHierarchy.
    */
   void resetHierarchy()
   {
      // Any failure is logged and swallowed; the clear happens only after the new hierarchy is
      // built, so a failure keeps the previous hierarchies.
      try
      {
         PriceScanContractSource contractSource = PriceScanContractSource.getContractSource(getDataSource(),
            getTabCategory(), useRealtime);

         PositionHierarchy<ComboPosition> hierarchy = new PositionHierarchy<>(getPortfolioName(), contractSource);

         // Dropping every hierarchy, per-expiry ones included, means they are rebuilt lazily by
         // getOrCreateHierarchy on later updates.
         hierarchies.clear();

         hierarchies.put(ExpirySelection.ALL, hierarchy);
      }
      catch (Exception ex)
      {
         LogWriter.Error(this, ex);
      }
   }

   /**
    * Removes the contract from every hierarchy, including the total one; aggregations are not
    * touched.
    */
   void removePositions2(ContractID conid)
   {
      for (PositionHierarchy<ComboPosition> hierarchy : hierarchies.values())
      {
         hierarchy.removePositions(conid);
      }
   }

   /**
    * Update or remove a position. Fix hierarchy.
    *
    * @param conid
    * - position id of position that changed, is removed, or added
    * @param account
    * - account id
    * @param expiry
    * - filter with selected expiry
    */
   void updatePosition(ContractID conid, AccountKey account, ExpirySelection expiry)
   {
      // find model position
      ComboPosition comboPos = findPosition(account, context.getPortfolioTable().getPosition(account, conid));

      // A null result means the position is missing or rejected by acceptPosition, and is handled
      // by removing it everywhere.
      if (comboPos != null)
      {
         // the total hierarchy always receives the position
         PositionHierarchy<ComboPosition> allHierarchy = getTotalHierarchy();
         // Captured before the update so the context is switched active only on the empty to
         // non-empty transition, not on every update.
         final boolean wasEmpty = allHierarchy.isEmpty();

         // incremental update
         allHierarchy.modifyPosition(comboPos);
         // activate when the first position arrives
         if (wasEmpty && !allHierarchy.isEmpty())
            context.setActive(true);

         // only process if not All
         if (!expiry.isAll())
         {
            // The ALL hierarchy was already updated above, so this feeds only the selected
            // expiry's own hierarchy, creating it and possibly its aggregation.
            getOrCreateHierarchy(expiry, true) // create hierarchy as needed
                  .modifyPosition(comboPos);
         }
      }
      else
      {
         // position is no longer accepted: remove it from every hierarchy
         for (PositionHierarchy<ComboPosition> hierarchy : hierarchies.values())
         {
            hierarchy.removePositions(conid);
         }
      }
   }

   private ComboPosition findPosition(AccountKey account, ComboPosition pos)
   {
      return acceptPosition(account, pos, context, includeVolatility, useRealtime);
   }

   /**
    * Returns the position if it passes the product, account, currency and selection
    * checks of the context, otherwise {@code null}.
    */
   protected static ComboPosition acceptPosition(AccountKey account, ComboPosition pos, PortfolioContext context,
      boolean includeVolatility, boolean useRealtime)
   {
      if (pos != null)
      {
         if (matchesPosition(pos, context, includeVolatility, useRealtime))
         {
            PositionFilter filter = context.getFilter();
            AccountKey portfolioAccount = filter == null ? AccountKey.ALL : filter.getDataSource();
            String filterCurrency = filter == null ? null : filter.getCurrency();
            // A missing filter means AccountKey.ALL and no currency restriction; positions without
            // a valid price scan are always rejected.
            if (portfolioAccount.includes(account) && pos.hasValidPricescan())
            {
               // With a currency filter, the position's currency string must equal it exactly and
               // the context must also select the position.
               boolean matched = filterCurrency == null ? context.isSelected(pos) : Objects.equals(
                  filterCurrency,
                  pos.getPositionRef().getCurrency().toString()) && context.isSelected(pos);
               if (matched)
                  return pos;
            }
         }
      }
      return null;
   }

   private static boolean matchesPosition(ComboPosition pos, PortfolioContext context, boolean includeVolatility,
      boolean useRealtime)
   {
      // With includeVolatility the result is inverted: a position is accepted only when its
      // volatility category differs from the tab's.
      boolean volProduct = context.getTabCategory() == RiskNavConstants.TabCategory.VolatilityProducts;
      boolean volInstru = pos.getPositionRef().getProductCategory() == ProductCategory.Volatility;

      if (includeVolatility)
         return volProduct != volInstru;

      // outside realtime mode every product is accepted unless the flag is set
      if (!useRealtime && !FeatureFlags.isVolatilityFilterEnabled())
         return true;

      // In realtime mode, or with the flag set, the position's volatility category must match the
      // tab's.
      return volProduct == volInstru;
   }

   /**
    * Lazy initialize resources
    *
    * @param expiry
    * - filter
    * @param doCreate
    * - {@code true} to also create the aggregation for an active expiry
    * @return hierarchy for the expiry, created if missing
    */
   PositionHierarchy<ComboPosition> getOrCreateHierarchy(ExpirySelection expiry, boolean doCreate)
   {
      // Note that ALL is not special here: if the total hierarchy is missing, a new one is created
      // and stored under ALL.
      PositionHierarchy<ComboPosition> hierarchy = findHierarchy(expiry);

      // lazy
      if (hierarchy == null)
      {
         PriceScanContractSource contractSource = PriceScanContractSource.getContractSource(getDataSource(),
            getTabCategory(), useRealtime);

         hierarchy = new PositionHierarchy<>(getPortfolioName(), contractSource);

         hierarchies.put(expiry, hierarchy);
      }

      // An aggregation is added only for an expiry the current filter selects, and only if the
      // context rejects the hierarchy check or TPS settings are present; an existing aggregation
      // is kept.
      if (doCreate && isActiveExpiry(expiry)
         && (!context.checkHierarchy(expiry, hierarchy) || context.getTpsSettings() != null))
      {
         TPSAggregation<ComboPosition> aggregation = findAggregation(expiry);
         if (aggregation == null)
         {
            aggregations.put(expiry, new TPSAggregation<>(hierarchy, context, PriceScanContractSource.getContractSource(getDataSource(), getTabCategory(), useRealtime)));
         }
      }
      return hierarchy;
   }

   /**
    * Method will return a HierArchy (if same exist on not), otherwise it will create a new
    *
    * @param expiry
    * @return hierArchy for expiry
    */
   PositionHierarchy<ComboPosition> getHierarchy(ExpirySelection expiry)
   {
      PositionHierarchy<ComboPosition> hierArchy;

      // ALL is never created lazily here, so this returns null for ALL until resetHierarchy has
      // run.
      if (expiry.isAll())
         hierArchy = getTotalHierarchy();
      else
         hierArchy = getOrCreateHierarchy(expiry, false);

      return hierArchy;
   }

   /**
    * Generate Aggregation for total Portfolio
    */
   void createTotalAggregation()
   {
      // Always replaces any existing ALL aggregation with a new one, so its earlier state is
      // discarded.
      TPSAggregation<ComboPosition> aggregation = new TPSAggregation<>(getTotalHierarchy(), context,
         PriceScanContractSource.getContractSource(getDataSource(), getTabCategory(), useRealtime));

      aggregations.put(ExpirySelection.ALL, aggregation);
   }

   /**
    * Check specific expiry is valid to hierarchy and aggregation creation
    */
   private boolean isActiveExpiry(ExpirySelection expiry)
   {
      PositionFilter filter = context.getFilter();
      // Without a filter only the ALL selection counts as active.
      return filter == null ? expiry.isAll() : filter.matchesExpiry(expiry);
   }

   private String getPortfolioName()
   {
      return context.getScenarioKey();
   }

   private TabCategory getTabCategory()
   {
      return context.getTabCategory();
   }

   private ContractID getReferenceContractID()
   {
      return context.getReferenceContractID();
   }

   private Portfolio getDataSource()
   {
      return context.getPortfolio();
   }

   PositionHierarchy<ComboPosition> getTotalHierarchy()
   {
      return findHierarchy(ExpirySelection.ALL);
   }

   private PositionHierarchy<ComboPosition> findHierarchy(ExpirySelection expiry)
   {
      return hierarchies.get(expiry);
   }

   TPSAggregation<ComboPosition> findAggregation(ExpirySelection expiry)
   {
      return aggregations.get(expiry);
   }

   /**
    * mark all aggregations dirty
    */
   void setAllDirty()
   {
      for (TPSAggregation<ComboPosition> agtn : aggregations.values())
         agtn.setDirtyBranch();
   }

   /**
    * @see Aggregation#setDirtyBranch(ContractID)
    */
   @SuppressWarnings("unchecked")
   void markExpiryDirty(ContractID conid, ExpirySelection expiry)
   {
      // The ALL aggregation is marked dirty along with the given expiry's aggregation; missing
      // aggregations are skipped.
      for (ExpirySelection expsl : ExpirySelection.withAll(expiry))
      {
         TPSAggregation<ComboPosition> aggregation = findAggregation(expsl);

         if (aggregation != null)
         {
            aggregation.setDirtyBranch(conid);

            markBranchDirty(conid, aggregation);
         }
      }
   }

   /**
    * @see Aggregation#setDirtyBranch(ContractID)
    */
   static void markBranchDirty(ContractID conid, Aggregation<ComboPosition> aggregation)
   {
      // Besides the contract itself, each direct child of its primary node is marked dirty; a
      // contract with no node marks nothing more.
      PortfolioHierarchyTreeNode node = aggregation.hierarchy().getPrimNode(conid);

      if (node != null)
      {
         for (PortfolioHierarchyTreeNode child : node.getChildren())
            aggregation.setDirtyBranch(child.getConid());
      }
   }

   /**
    * Does the same as resetAggregations; both leave the hierarchies in place.
    */
   void clearAggregations()
   {
      aggregations.clear();
   }

   void resetAggregations()
   {
      aggregations.clear();
   }

   /**
    * Publish total portfolio TPS CORR VAR series
    */
   void publishWorstCase(VarSummaryPanel varPanel)
   {
      TPSAggregation<ComboPosition> allAggregation = findAggregation(ExpirySelection.ALL);
      if (allAggregation == null)
      {
         LogWriter.Warn(this, "Missing all expiry level TPS Aggregator!", getTabCategory(), getDataSource().getKey());
         return;
      }
      // The perfect and least-square VaRs are computed against the context's reference contract
      // and its price.
      ContractID refConId = getReferenceContractID();
      double refPrice = getDataSource().getMarketPrice(refConId);
      CorrVar perfectCorVar = allAggregation.getPerfectCorVar(refPrice, refConId);
      CorrVar leastSqareVar = allAggregation.getLeastSqareVar(context.getKey(), refConId);
      PortfolioHierarchyTreeNode root = allAggregation.hierarchy().getRoot();

      Map<ContractID, WorstCaseVar> vars = new HashMap<>();

      ContractLookup contractLookup = AppServices.getRiskServices().getContractLookup();
      double totalVar = 0;
      // Only the direct children of the root get a worst-case VaR, one entry per child contract.
      for (PortfolioHierarchyTreeNode node : root.getChildren())
      {
         ContractID conId = node.getConid();
         double beta = contractLookup.getBeta(conId);
         double price = getDataSource().getMarketPrice(conId);
         WorstCaseVar worstCaseVar = allAggregation.getWorstCaseVar(node, beta, price);

         ContractPosition position = AppServices.getPositionStore().getContract(conId);
         // Without a stored position the rate is NaN, which below forces the total to MAX_VALUE.
         double rate = position == null ? Double.NaN : context.getConversionRate(position.getCurrency());
         // MAX_VALUE marks an unusable total and sticks once set: one NaN rate or null VaR, for
         // example, makes the whole total MAX_VALUE for every later node.
         totalVar = !Double.isNaN(rate) && totalVar != Double.MAX_VALUE && worstCaseVar != null ? totalVar
            + (rate * worstCaseVar.getVar()) : Double.MAX_VALUE;

         // A null VaR is still put in the map under its contract id.
         vars.put(conId, worstCaseVar);
      }
      varPanel.refreshVarData(context.getFilter(), perfectCorVar, leastSqareVar, vars, totalVar);
   }

   /**
    * Computes the worst case variances of the selected expiries and publishes them to the listener.
    * The result is published even when no variance was found.
    */
   @SuppressWarnings("unchecked")
   void publishWorstCaseVars(ContractLookup contractLookup, Set<ExpirySelection> selections,
      RiskNavConstants.Confidence level, ContractID referenceConId, RiskListener listener)
   {
      double refBeta = contractLookup.getBeta(referenceConId);
      if (listener.isValidFor(referenceConId, refBeta))
      {
         WorstCaseVar worstAllSpread = null;
         // ALL is left out of the count because its result goes to worstAllSpread, not into
         // varMap.
         int scenarioCount = ExpirySelection.countExcludingAll(aggregations.keySet());
         // With no non-ALL aggregations the map is the immutable empty map; a selection with a VaR
         // would then fail on put.
         Map varMap = scenarioCount > 0 ? new HashMap<>(scenarioCount) : Collections
            .emptyMap();
         for (ExpirySelection selection : selections)
         {
            TPSAggregation<ComboPosition> aggregation;
            if (selection.isAll())
            {
               aggregation = findAggregation(selection);
               // an existing total aggregation is rebuilt before use
               if (aggregation != null)
               {
                  // Only rebuilt when one already exists; a missing ALL aggregation stays missing
                  // and the selection is skipped.
                  createTotalAggregation();
                  aggregation = findAggregation(selection);
               }
            }
            else
            {
               aggregation = findAggregation(selection);
            }

            if (aggregation == null)
               continue;

            WorstCaseVar worstCaseVar = aggregation.getWorstCaseVar(referenceConId, refBeta, context.getKey());

            if (worstCaseVar == null)
               continue;

            if (selection.isAll())
            {
               worstAllSpread = worstCaseVar;
            }
            else
            {
               // Entries are keyed by the expiry's YYYYMMDD string.
               varMap.put(selection.getExpiry().toYYYYMMDD(), worstCaseVar);
            }
         }

         // Called whenever the listener is valid, even if every selection was skipped and both
         // results are empty.
         listener.onScanResult(context, context.getFilter(), referenceConId, level, worstAllSpread, varMap);
      }
   }

   void dumpDebugInfo()
   {
      for (Map.Entry<ExpirySelection, TPSAggregation<ComboPosition>> entry : aggregations.entrySet())
      {
         // Each aggregation logs its key's display name and the position count of its hierarchy's
         // portfolio.
         LogWriter.Info(this, " ----{", entry.getKey().getDisplayName(), " | TPS | ",
            entry.getValue().hierarchy().portfolio().getPositions().size(), " positions}-----");

         entry.getValue().dumpDebugLog(getReferenceContractID());
      }
   }
}
