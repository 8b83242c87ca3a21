/*
 * Keeps the equity tab's view of a portfolio's positions in step with risk-feed callbacks for
 * contract risk changes, position size changes and newly resolved positions. Each callback updates
 * the risk database for affected contracts, may pass scenario risk to the database's position
 * cache, and then marks the tab busy or posts a refresh or rebuild onto the database dispatcher. A
 * label map holds contracts added without their scenario risk, and it is absent for read-only or
 * live portfolios. When the count of resolved positions without a label changes during a callback,
 * a global resolve is queued; it runs on the position cache and fires GLOBAL_RISK_RESOLVED. The
 * equity aggregation model serves as both summary and portfolio model.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.EquityAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.FilteredAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riskfeed.api.IndustryGroup;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.ScenarioRiskMeasureITF;

public class ContractCacheEquity extends OsaPortfolio {

   /**
    * Contract ID to display label for positions that were added before their scenario risk was
    * resolved; null for read-only or live portfolios, and every use checks for null first.
    */
   private final Map<ContractID, String> labels;
   private EquityAggregationModel model = null;

   /**
    * Constructor.
    *
    * @param po Portfolio
    * @param aggregatorExecutor aggregation executor
    */
   public ContractCacheEquity(Portfolio po, AggregatorExecutor aggregatorExecutor) {

      super(po, TabCategory.Equity);

      // Iterating a synchronized map is not itself synchronized, so refreshLabels copies the key
      // set before walking it.
      labels = (po.isReadOnly() || po.isLive()) ? null : Collections
            .synchronizedMap(new HashMap<>());
      this.model = new EquityAggregationModel(getPortfolio(), aggregatorExecutor);
   }

   /**
    * {@inheritDoc}
    *
    * @see com.solvirix.riskNav.db.OsaPortfolio#onContractRiskChanged(List)
    */
   @Override
   public boolean onContractRiskChanged(final List<RiskPositionITF> list) {

      LogWriter.Debug(this, "contract risk changed", list.size());

      List<ContractID> refreshList = new ArrayList<>();
      // Snapshot of resolved positions without a label, compared again after the loop; for example
      // 10 resolved with 3 labelled gives 7, and removing one label in the loop gives 10 - 2 = 8,
      // so a global resolve is scheduled.
      int size = labels == null ? 0 : getResolvedCount() - labels.size();

      for (RiskPositionITF risk : list) {
         ContractID id = risk.getContractRisk().getContractParameter().getConid();

         // Each position falls into one of three cases: a contract already resolved here is
         // updated, one whose risk was resolved elsewhere is cancelled, and an empty unknown
         // position is dropped from the portfolio; every position then reaches addPosition.
         if (containsResolved(id)) {
            // Limited mode skips every database write but still collects the contract for the
            // return value.
            if (!isLimitedMode()) {
               getRiskDatabase().closePosition(getPortfolio(), id, risk, getPortfolio().getPortfolioName(),
                     getPortfolio().useRiskFeed, getTabCategory(), getFlag(), getPortfolio().getContractId(),
                     getCurrencyRates());

               // Only labelled contracts get scenario risk resolved here, and the label is removed
               // only when both the scenario and the updater exist; otherwise it stays pending for
               // a later callback.
               if (labels != null && getPortfolio().getConfig().isEnabled() && labels.containsKey(id)) {
                  ScenarioRiskMeasureITF scenario = risk.getPositionScenarioRisk();
                  ScenarioRiskUpdater updater = getRiskDatabase().getPositionCache();
                  if (scenario != null && updater != null) {
                     updater.resolveScenarioRisk(id, risk, scenario, getPortfolio().getPortfolioName(), getFlag(),
                           getPortfolio().getContractId(), getTabCategory(), getCurrencyRates());
                     labels.remove(id);
                  }
               }
            }
            refreshList.add(id);

         } else if (isRiskResolved(id)) {
            onPositionCancelled(risk);

         } else if (risk.isEmptyPosition()) {
            getPortfolio().removeContract(id);
         }
         // update risk
         addPosition(risk);
      }

      boolean result = false;
      // Chooses how to refresh: while refreshing only the busy flag is set; a live portfolio on
      // the risk feed requests a full cache refresh; another live portfolio posts a task that
      // itself posts a rebuild; otherwise only the changed contracts are refreshed.
      if (refreshList.size() > 0) {
         if (!isLimitedMode()) {
            // The category is flushed before every branch, including the one that only marks the
            // tab busy.
            getRiskDatabase().flushCategory(getPortfolio(), getTabCategory());
            if (isRefreshing()) {
               setBusy(true);

            } else if (getPortfolio().isLive() && getPortfolio().useRiskFeed) {
               getRiskDatabase().getDispatcher().post(() -> {

                  cacheManager.requestFullCacheRefresh(getPortfolio());
               });

            } else if (getPortfolio().isLive()) {
               getRiskDatabase().getDispatcher().post(() -> {

                  scheduleRebuild();
               });

            } else {
               getRiskDatabase().getDispatcher().post(() -> {

                  // The posted task captures refreshList, which receives no more entries after the
                  // loop.
                  cacheManager.requestRefreshForContracts(getPortfolio(), refreshList);
                  cacheManager.flushPending();
               });
            }
            if (labels != null && (size != getResolvedCount() - labels.size())) {
               scheduleRefresh();
            }
         }
         // True whenever a resolved contract was seen, including in limited mode where nothing is
         // refreshed.
         result = true;
      }
      return result;
   }

   /**
    * {@inheritDoc}
    *
    * @see OsaPortfolio#onPositionSizeChanged(List)
    */
   @Override
   public boolean onPositionSizeChanged(List<RiskPositionITF> qList) {

      LogWriter.Debug(this, "pos.size changed", qList.size());

      List<ContractID> refreshList = new ArrayList<>();
      for (RiskPositionITF risk : qList) {
         ContractID id = risk.getContractRisk().getContractParameter().getConid();

         // Only resolved contracts reach the database; closed ones go through the cash or forex
         // path instead of changePosition.
         if (containsResolved(id)) {
            LogWriter.Debug(this, "Resolved position's size changed", id, risk.getPositionSize());

            if (!isLimitedMode()) {
               boolean sync = DbUtils.isClosed(risk);
               if (sync) {
                  getRiskDatabase().addCashOrForexPosition(risk, getPortfolio().getPortfolioName(), id, getTabCategory());
                  refreshList.add(risk.getContractRisk().getContractParameter().getConid());

               } else {
                  getRiskDatabase().changePosition(getPortfolio(), risk, getPortfolio().getPortfolioName(),
                        getPortfolio().useRiskFeed, getTabCategory(), getFlag(), getPortfolio().getContractId(),
                        getCurrencyRates());

                  // With scenario risk enabled the size change also goes to the position cache
                  // when one exists; the contract is collected either way.
                  if (getPortfolio().getConfig().isEnabled()) {
                     ScenarioRiskUpdater updater = getRiskDatabase().getPositionCache();

                     if (updater != null) {
                        updater.updateSizeChangedRisk(id, risk, getPortfolio().getPortfolioName(), getFlag(),
                              getPortfolio().getContractId(), getTabCategory(), getCurrencyRates());
                     }
                     refreshList.add(risk.getContractRisk().getContractParameter().getConid());

                  } else {
                     refreshList.add(risk.getContractRisk().getContractParameter().getConid());
                  }
               }

            } else {
               refreshList.add(risk.getContractRisk().getContractParameter().getConid());
            }
            // Checked outside the limited-mode branch, so removal of a closed position is
            // signalled in every mode.
            if (DbUtils.isClosed(risk)) {
               onPositionRemoved(risk);
               getPortfolio().fireEvent(PortfolioListenerIf.PoEvent.POSITION_REMOVED, true);
            }

         } else if (isRiskResolved(id)) {
            onPositionCancelled(risk);

         } else if (risk.isEmptyPosition()) {
            getPortfolio().removeContract(id);
         }
         // Every position's row is refreshed, matched or not.
         refreshRow(risk);
      }

      boolean result = false;
      // Unlike contract risk changes, there is no category flush, a refresh in progress leads to a
      // rebuild instead of the busy flag, and every live portfolio posts a rebuild.
      if (refreshList.size() > 0) {
         if (isLimitedMode()) {
            result = true;

         } else if (isRefreshing()) {

            scheduleRebuild();

         } else if (getPortfolio().isLive()) {
            getRiskDatabase().getDispatcher().post(() -> {

               scheduleRebuild();
            });

         } else {
            getRiskDatabase().getDispatcher().post(() -> {

               cacheManager.requestRefreshForContracts(getPortfolio(), refreshList);
               cacheManager.flushPending();
            });
         }
         result = true;
      }
      return result;
   }

   /**
    * {@inheritDoc}
    *
    * @see OsaPortfolio#onPositionsResolved(List)
    */
   @Override
   public boolean onPositionsResolved(final List<RiskPositionITF> qList) {

      LogWriter.Info(this, "resolved", qList.size());
      List<ContractID> refreshList = new ArrayList<>(qList.size());
      boolean newEntry = false;

      final Map<ContractID, String> rows = getContractNames();
      final String fname = getPortfolio().getPortfolioName();

      // Limited mode adds positions to the in-memory set only; it never writes to the database or
      // posts refresh tasks.
      if (isLimitedMode()) {
         for (RiskPositionITF q : qList) {

            // Empty positions are kept only for live portfolios; in every branch the contract
            // leaves the resolving set.
            if (q.isNonEmptyPosition() || getPortfolio().isLive()) {
               ContractID id = q.getContractRisk().getContractParameter().getConid();

               if (!tryAddPosition(ComboPositionKey.fromPosition(q))) {
                  removeResolving(q.getContractRisk().getContractParameter().getConid());

               } else {
                  onPositionResolved(q);
                  refreshList.add(id);
                  // Becomes true once any added contract already has an entry in the contract
                  // names map.
                  newEntry = newEntry || (rows != null && rows.containsKey(id));

                  removeResolving(q.getContractRisk().getContractParameter().getConid());
               }

            } else {
               removeResolving(q.getContractRisk().getContractParameter().getConid());
            }
         }

      } else {
         // Same snapshot of unlabelled resolved positions as in onContractRiskChanged, compared
         // after the loop.
         int size = labels == null ? 0 : getResolvedCount() - labels.size();
         for (RiskPositionITF q : qList) {
            ContractID id = q.getContractRisk().getContractParameter().getConid();
            // Positions that tryAddPosition rejects are skipped entirely and never reach the
            // refresh list.
            if (tryAddPosition(ComboPositionKey.fromPosition(q))) {

               // A pending add on a live portfolio, or any pending remove, is only recorded; the
               // database is written only for the remaining positions.
               if (getPortfolio().isLive() && DbUtils.isPendingAdd(q)) {
                  refreshList.add(id);
                  onPositionResolved(q);

               } else if (DbUtils.isPendingRemove(q)) {
                  refreshList.add(id);
                  onPositionResolved(q);

               } else {
                  // Cash balances are added with the risk-feed flag off even when the portfolio
                  // uses the risk feed.
                  getRiskDatabase().onPositionAdded(getPortfolio(), id, q, fname, getPortfolio().useRiskFeed && !DbUtils.isCashBalance(q),
                        getPortfolio().isOffline(), getTabCategory(), getFlag(), getPortfolio().getContractId(),
                        getCurrencyRates(), monitor);

                  // Stays true unless scenario risk was resolved right here, in which case no
                  // label is stored; a stored label marks the contract as still awaiting scenario
                  // risk.
                  boolean hasRisk = true;
                  if (labels != null && getPortfolio().getConfig().isEnabled()) {
                     ScenarioRiskMeasureITF scenario = q.getPositionScenarioRisk();
                     ScenarioRiskUpdater updater = getRiskDatabase().getPositionCache();

                     if (scenario != null && updater != null) {
                        updater.resolveScenarioRisk(id, q, scenario, fname, getFlag(), getPortfolio().getContractId(),
                              getTabCategory(), getCurrencyRates());
                        hasRisk = false;
                     }
                  }

                  if (labels != null) {
                     if (hasRisk) {
                        labels.put(id, q.getContractRisk().getContractParameter().getLabel());
                     }
                     refreshList.add(id);
                     onPositionResolved(q);
                  } else {
                     refreshList.add(id);
                     onPositionResolved(q);
                  }
               }
               // Evaluated for every accepted position, pending ones included.
               newEntry = newEntry || (rows != null && rows.containsKey(id));
            }
         }

         if (refreshList.size() > 0) {
            // When no refresh is running an add task is posted; during a refresh only the busy
            // flag is set.
            if (!isRefreshing()) {
               if (getRiskDatabase() != null) {
                  getRiskDatabase().getDispatcher().post(new EquityRefreshAddTask(this));
               }

            } else {
               setBusy(true);
            }
            if (labels != null && size != getResolvedCount() - labels.size()) {
               scheduleRefresh();
            }
            // The aggregation model is told about changed positions after the refresh has been
            // posted or deferred.
            getModel().onPositionsChanged();

            // Sets the shared context busy when any added contract already appeared in the
            // contract names map.
            if (newEntry) {
               RiskNavContext context = getNotifier();
               if (context != null) {
                  context.setBusy(true);
               }
            }
         }
      }
      return refreshList.size() > 0;
   }

   /**
    * @return portfolio list of industry groups.
    */
   public List<IndustryGroup> getIndustryGroups() {

      // Null when the portfolio has no risk database; otherwise the underlying cache's groups for
      // this portfolio and tab.
      RiskDatabase rdb = getRiskDatabase();
      if (rdb == null) {

         return null;
      }

      return rdb.getUnderlyingCache().getGroupsForTab(getPortfolio().getPortfolioName(),
            getTabCategory());
   }

   /**
    * Returns all contractIds with same industry group.
    *
    * @param group industry group
    * @return Set<ContractId>
    */
   public Set<ContractID> getContractsForGroup(final IndustryGroup group) {

      // Null without a risk database; otherwise looked up by group and portfolio name, not limited
      // to this tab.
      RiskDatabase rdb = getRiskDatabase();
      if (rdb == null) {
         return null;
      }
      return rdb.getUnderlyingCache().getContractIds(group, getPortfolio().getPortfolioName());
   }

   /**
    * @return model
    */
   public EquityAggregationModel getModel() {

      return model;
   }

   /**
    * {@inheritDoc}
    *
    * @see OsaPortfolio#isGlobal()
    */
   @Override
   public boolean isGlobal() {

      // This tab reports itself as global, unlike the commodity tab.
      return true;
   }

   /**
    * Submits a global risk resolve to the dispatcher.
    */
   private void scheduleRefresh() {

      RiskDatabase rdb = getRiskDatabase();
      if (rdb == null) {

         return;
      }

      // Two hops: the dispatcher runs this task, which then submits the resolve to the position
      // cache.
      rdb.getDispatcher().post(() -> {

            scheduleGlobalResolve(rdb);
      });

   }

   /**
    * {@inheritDoc}
    *
    * @see OsaPortfolio#scheduleRebuild()
    */
   @Override
   protected void scheduleRebuild() {

      // Does the same as scheduleRefresh; this is the override that the rest of the class reaches
      // through scheduleRebuild.
      RiskDatabase rdb = getRiskDatabase();
      if (rdb == null) {
         return;
      }

      rdb.getDispatcher().post(new Runnable() {

         @Override
         public void run() {

            scheduleGlobalResolve(rdb);
         }
      });
   }

   /**
    * Rewrites the label text of every pending contract from the registry; the keys stay the same,
    * so the counts compared in the callbacks do not change.
    */
   public void refreshLabels() {

      if (labels == null) {
         return;
      }
      TpsRegistry registry = Messages.getRegistry();
      if (registry == null) {

         return;
      }
      // Iterates over a copy, so puts made while walking the keys do not touch the live key set.
      new ArrayList<>(labels.keySet()).forEach(id -> addLabel(registry, id));
   }

   private void addLabel(TpsRegistry registry, ContractID id) {

      putLabel(registry, id);
   }

   /**
    * @param registry contract registry
    * @param id contract id
    */
   private void putLabel(TpsRegistry registry, ContractID id) {

      // Contracts the registry does not know get their ID string as the label.
      TpsContract contract = registry.getContract(id);
      if (contract != null) {
         labels.put(id, contract.getLabel());

      } else {
         labels.put(id, id.toString());
      }
   }

   /**
    * @see com.solvirix.riskNav.db.OsaPortfolio#getLabels()
    */
   @Override
   public Map<ContractID, String> getLabels() {

      return labels;
   }

   /**
    * {@inheritDoc}
    *
    * @see OsaPortfolio#hasPendingRisk()
    */
   @Override
   public boolean hasPendingRisk() {

      // Pending risk means the database is tracking this portfolio by name; false when there is no
      // database.
      RiskDatabase rdb = getRiskDatabase();
      if (rdb == null) {
         return false;
      }

      return rdb.isTracked(getPortfolio().getPortfolioName());
   }

   /**
    * {@inheritDoc}
    *
    * @see OsaPortfolio#setListener(PriceScanListener)
    */
   @Override
   public void setListener(PriceScanListener listener) {

      // The listener is also forwarded to the database's position cache when one exists.
      super.setListener(listener);
      RiskDatabase rdb = getRiskDatabase();
      ScenarioRiskUpdater positionCache = (rdb == null) ? null
            : rdb.getPositionCache();

      if (positionCache == null) {
         return;
      }
      positionCache.setListener(listener);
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
    * Does nothing when the portfolio has no context or has been disposed, or when the database has
    * no position cache.
    */
   private void scheduleGlobalResolve(final RiskDatabase rdb) {

      final Portfolio po = getPortfolio();
      RiskNavContext context = po == null ? null : po.getContext();
      if (context == null || po.isDisposed()) {

         return;
      }
      ScenarioRiskUpdater positionCache = rdb.getPositionCache();
      if (positionCache == null) {

         return;
      }
      positionCache.submit(() -> resolveGlobalRisk(po, context));
   }

   /**
    * @param po
    * @param context
    */
   private void resolveGlobalRisk(final Portfolio po, final RiskNavContext context) {

      // The check is repeated because this runs later on the position cache, and the portfolio may
      // have been disposed in between.
      if (po.isDisposed()) {

         return;
      }
      // A full portfolio refresh is scheduled after the context's delay only while refreshing and
      // while this tab's category is current; the event fires in both cases.
      if (isRefreshing() && isCurrentCategory()) {
         Messages.schedule(this::dispatchUpdate, context.getDelay());
         po.fireEvent(PortfolioListenerIf.PoEvent.GLOBAL_RISK_RESOLVED, false);
      } else {
         po.fireEvent(PortfolioListenerIf.PoEvent.GLOBAL_RISK_RESOLVED, false);
      }
   }

   /**
    * Dispatches an update for the owner.
    */
   private void dispatchUpdate() {

      // Runs from Messages.schedule after the context delay.
      getPortfolio().refresh(true);
   }
}
