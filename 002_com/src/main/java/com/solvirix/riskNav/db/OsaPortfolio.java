/*
 * Keeps, for one product tab, at most one OSA scenario model per OsaType, plus the scenario
 * session that holds that scenario's positions. applyModel records the model, looks up that
 * session through the observer, makes it a child of the tab's real portfolio, and invalidates the
 * scan state. Feed callbacks act only on contracts the tab has resolved: they update the position
 * store, collect the changed contract ids and pass them to refreshModel, which has the aggregation
 * model recalculate each one. When the subscription model resolves, a full cache refresh and an
 * OLAP update are queued on the event thread. Rebuilds and reloads are posted to the database
 * dispatcher.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.db.rdbms.ComboPositionKey;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.UnderlyingExpiry;
import com.solvirix.riskNav.model.WorstCaseVarCache;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.FilteredAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.view.plotslicer.PlotSlicer;
import com.solvirix.riskNav.view.plotslicer.SlicerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;

import riskfeed.api.EADSeqSet;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

/**
 * Product tab that also carries the OSA scenarios of its category: per OSA type the scenario
 * model applied to the tab and the portfolio that holds its scenario positions, the tab's
 * subscription model, its scan state and the cash it saves per underlying.
 */
public abstract class OsaPortfolio extends ProductPortfolio {

    /**
     * Holds one entry per OsaType; a new model of the same type replaces the old one. The EnumMap
     * is only touched inside the synchronized methods applyModel, getOsaModel, getOsaKey, hasOsa
     * and removeOsa, so the tab's monitor guards it.
     */
    private final Map<OsaType, OsaCustomScenario> osaModels = new EnumMap<>(OsaType.class);
    /**
     * Can lack an entry for a type that osaModels holds: applyModel stores the session only after
     * findSession succeeds.
     */
    private final Map<OsaType, Portfolio> osaPortfolios = new EnumMap<>(OsaType.class);
    private final OsaSubscriptionModel subscription;
    /**
     * Grows with every save call and is not cleared in this class. It is a concurrent key set, so
     * getCurrencySet callers can iterate it while save adds to it.
     */
    private final Set<Currency> currencies = ConcurrentHashMap.newKeySet();
    /**
     * A single instance for the tab's life; every ScanState getter below returns it.
     */
    private final ScanState scanState = new ScanState();
    /**
     * Never null: setListener replaces a null argument with NO_OP, so callers of
     * getOsaRiskListener need no null check.
     */
    private PriceScanListener listener = PriceScanListener.NO_OP;
    private boolean slicingEnabled = false;
    /**
     * A plain field with no locking; setBusy and isBusy simply write and read it.
     */
    private boolean busy = false;
    /** The options menu's "apply to all scenarios" check mark. */
    private boolean applyToAll = false;
    /**
     * Built with this tab and returned by getPriceScanListener. It is a separate object from the
     * listener field that getOsaRiskListener returns.
     */
    private final WorstCaseVarCache scanListener = new WorstCaseVarCache(this);
    private final SlicerManager plotSlicer = new SlicerManager(this);

    /**
     * The subscription model is created after the superclass constructor has run. Its listener is
     * registered here once, for the tab's life.
     */
    public OsaPortfolio(Portfolio po, RiskNavConstants.TabCategory tabCategory) {
        super(po, tabCategory);
        subscription = new OsaSubscriptionModel(this);
        // The context is read again on every event, so a window attached after construction is
        // still seen. If there is no context or no OLAP model, the event has no effect.
        subscription.addListener((model, event) -> { // the scenario resolved: the grid, on a connection that knows its portfolio, shows it beside the real one
            RiskNavContext context = getPortfolio().getRiskContext();
            // Both steps run in one Runnable on the event thread. The full cache refresh always
            // comes before the OLAP update, so the update reads refreshed data.
            if (event == OsaChangeEvent.Resolved && context != null && context.getOlapModel() != null)
                SwingUtilities.invokeLater(() -> { RiskCacheManager.getInstance().forceFullRefresh(getPortfolio()); context.getOlapModel().update(); });
        });
    }

    /** @return the aggregation model of the tab */
    public abstract BaseAggregationModel getModel();

    /**
     * getBaseModel, getPortfolioModel and getAggregationModel all resolve to getModel, so a
     * subclass's getModel decides all of them.
     */
    public BaseAggregationModel getBaseModel() { return getModel(); }

    public BaseAggregationModel getPortfolioModel() { return getBaseModel(); }

    /** @return the model filtered by the tab's selection, null where the tab has none */
    public FilteredAggregationModel getSummaryModel() {
        // Returns null when the model is not a FilteredAggregationModel; a null model also gives
        // null.
        BaseAggregationModel model = getModel();
        return model instanceof FilteredAggregationModel ? (FilteredAggregationModel) model : null;
    }

    @Override
    public BaseAggregationModel getAggregationModel() { return getBaseModel(); }

    /**
     * getPortfolio and getDataManager both return getOwner(). The listener, save and the feed
     * callbacks reach the real portfolio through getPortfolio.
     */
    public Portfolio getPortfolio() { return getOwner(); }

    public Portfolio getDataManager() { return getOwner(); }

    public RiskDatabase getRiskDatabase() { return getDbAccess(); }

    public RiskDatabase getDatabase() { return getDbAccess(); }

    public RiskNavConstants.TabCategory getCategory() { return getTabCategory(); }

    /* -----------------------------
     *      Labels and flags
     * ----------------------------- */

    public Map<ContractID, String> getNames() { return getContractNames(); }

    public Map<ContractID, String> getContractLabels() { return getNames(); }

    public Map<ContractID, String> getLabels() { return getContractLabels(); }

    public Map<ContractID, String> getContractMap() { return getLabels(); }

    public boolean isCashReported() { return true; }

    public boolean isBookValueSupported() { return true; }

    public boolean isExpandable() { return true; }

    public boolean isSelectable() { return true; }

    /** @return true if the tab resolves risk over the whole portfolio */
    public boolean isGlobal() { return false; }

    /** @return true while the database still tracks risk of this portfolio */
    public boolean hasPendingRisk() { return false; }

    /**
     * Only resolved contracts count. containsContract and canToggle give the same answer.
     */
    public boolean contains(ContractID conId) { return containsResolved(conId); }

    public boolean containsContract(ContractID conId) { return contains(conId); }

    public boolean canToggle(ContractID conId) { return contains(conId); }

    /** @return true if the tab belongs to a real (not an OSA scenario) portfolio */
    public boolean isRealPortfolio() { return !OsaType.isOsaPortfolioName(getPortfolioName()); }

    /**
     * Decided by the portfolio's name alone: true exactly when OsaType does not recognise the name
     * as an OSA scenario name.
     */
    public boolean isAllContracts() { return isRealPortfolio(); }

    /**
     * The exact inverse of isSessionActive; both read isRefreshing.
     */
    public boolean isDisabled() { return !isRefreshing(); }

    public boolean isSessionActive() { return isRefreshing(); }

    public boolean isSessionReady() { return isReady(); }

    public void setBusy(boolean busy) { this.busy = busy; }

    public boolean isBusy() { return busy; }

    public void setSlicingEnabled(boolean slicing) { slicingEnabled = slicing; }

    public boolean isSlicingEnabled() { return slicingEnabled; }

    /** The tab keeps its own OSA state. */
    public OsaPortfolio getOsaState() { return this; }

    public void setApplyToAll(boolean applyToAll) { this.applyToAll = applyToAll; }

    /* -----------------------------
     *      OSA scenarios
     * ----------------------------- */

    public OsaSubscriptionModel getOsaSubscriptionModel() { return subscription; }

    /**
     * All six subscription getters return the single instance built in the constructor.
     */
    public OsaSubscriptionModel getSubscription() { return subscription; }

    public OsaSubscriptionModel getOsaSubscription() { return subscription; }

    public OsaSubscriptionModel getOsaModel() { return subscription; }

    public OsaSubscriptionModel getOsa() { return subscription; }

    public OsaSubscriptionModel getScenarioSettings() { return subscription; }

    /**
     * Applies a scenario model to the tab under the model's OSA type; it replaces the model of
     * that type, and its scenario portfolio is the host's session the feed delivers the scenario
     * positions to (the model's id followed by the real portfolio's), nested in the real one. The impacted underlyings
     * only narrow the subscription the caller makes.
     */
    public synchronized void applyModel(OsaCustomScenario model, List<Underlying> impacted) {
        // The model is stored before the session lookup, so hasOsa reports the type even when the
        // lookup fails.
        osaModels.put(model.getOsaType(), model);
        try {
            // The session key is the scenario id joined directly to the real portfolio's id, with
            // no separator. For example, id "S1" and portfolio id "77" give "S177".
            Portfolio session = Messages.getObserver().findSession(model.getScenarioId() + getPortfolio().getId(), true);
            // Setting the parent lets Portfolio.rateFor fall back to the real portfolio's rates,
            // and lets getRootId walk up to the real portfolio's name.
            session.setParent(getPortfolio());
            // Skipped when findSession throws. In that case any session stored earlier for this
            // type stays mapped.
            osaPortfolios.put(model.getOsaType(), session);
        } catch (UserMessageException e) {
            // The failure is only logged; applyModel still returns normally and the caller is not
            // told.
            LogWriter.Error(this, "No scenario portfolio", model.getScenarioId(), e);
        }
        // Runs whether or not the lookup succeeded, so earlier scan results count as stale after
        // any model change.
        scanState.invalidate();
    }

    public synchronized OsaCustomScenario getOsaModel(OsaType type) { return osaModels.get(type); }

    public OsaCustomScenario getScenario(OsaType type) { return getOsaModel(type); }

    public OsaCustomScenario getRequest(OsaType type) { return getOsaModel(type); }

    /** @return the subscription key (scenario id) of the OSA of the given type, null if none */
    public synchronized String getOsaKey(OsaType type) {
        OsaCustomScenario model = osaModels.get(type);
        // Null when no model of the type was applied, or after removeOsa.
        return model == null ? null : model.getScenarioId();
    }

    public String getOsaName(OsaType type) { return getOsaKey(type); }

    public String getPortfolioKey(OsaType type) { return getOsaKey(type); }

    public String getPortfolioName(OsaType type) { return getOsaKey(type); }

    public String getDescription(OsaType type) {
        OsaCustomScenario model = getOsaModel(type);
        // The lock is held only for the lookup inside getOsaModel; describe runs outside it.
        return model == null ? null : model.describe();
    }

    /**
     * True once applyModel has run for the type, even if no scenario session was found. It turns
     * false only through removeOsa or clearOsa.
     */
    public synchronized boolean hasOsa(OsaType type) { return osaModels.containsKey(type); }

    public boolean hasOsaType(OsaType type) { return hasOsa(type); }

    public boolean hasType(OsaType type) { return hasOsa(type); }

    public boolean hasPortfolio(OsaType type) { return hasOsa(type); }

    public boolean supportsOsa(OsaType type) { return hasOsa(type); }

    public boolean isOsaEnabled(OsaType type) { return hasOsa(type); }

    public boolean isEnabledFor(OsaType type) { return hasOsa(type); }

    /** Drops the OSA of the given type: its model and its scenario portfolio. */
    public synchronized void removeOsa(OsaType type) {
        // Both maps are cleared under the same monitor, so no synchronized reader sees one entry
        // without the other because of this call.
        osaModels.remove(type);
        osaPortfolios.remove(type);
    }

    public void clearOsa(OsaType type) { removeOsa(type); }

    /** @return the portfolio holding the scenario positions of the OSA of the given type */
    public synchronized Portfolio getOsaPortfolio(OsaType type) { return osaPortfolios.get(type); }

    public Portfolio getPortfolio(OsaType type) { return getOsaPortfolio(type); }

    public Portfolio getSubscribedPortfolio(OsaType type) { return getOsaPortfolio(type); }

    public Portfolio getPortfolioFor(OsaType type) { return getOsaPortfolio(type); }

    public Portfolio getAlternatePortfolio(OsaType type) { return getOsaPortfolio(type); }

    public Portfolio getSnapshot(OsaType type) { return getOsaPortfolio(type); }

    public Portfolio getStore(OsaType type) { return getOsaPortfolio(type); }

    public Portfolio getOsaContext(OsaType type) { return getOsaPortfolio(type); }

    public Portfolio getOsa(OsaType type) { return getOsaPortfolio(type); }

    /** Clears the scan results of the tab. */
    public void clearResults() { scanState.clear(); }

    /**
     * All six scan getters return the one ScanState instance.
     */
    public ScanState getScanTracker() { return scanState; }

    public ScanState getScanStatus() { return scanState; }

    public ScanState getScanState() { return scanState; }

    public ScanState getRegularCache() { return scanState; }

    public ScanState getCurveModel() { return scanState; }

    public ScanState getTps() { return scanState; }

    /** Scan state of the tab: valid once scan results came in, invalid after a clear or a model change. */
    public static class ScanState {
        /**
         * Volatile, so a write from fireChanged or invalidate on one thread is seen by readers on
         * other threads without locking.
         */
        private volatile boolean valid = false;

        /**
         * invalidate, clear, clearScans and reset all have the same effect: they mark the state
         * invalid.
         */
        public void invalidate() { valid = false; }

        public void clear() { valid = false; }

        public void clearScans() { clear(); }

        public void reset() { clear(); }

        /**
         * The only way the state becomes valid.
         */
        public void fireChanged() { valid = true; }

        public boolean isValid() { return valid; }
    }

    /* -----------------------------
     *      Risk listener, cash
     * ----------------------------- */

    public void setListener(PriceScanListener listener) { this.listener = listener == null ? PriceScanListener.NO_OP : listener; }

    public PriceScanListener getOsaRiskListener() { return listener; }

    /** @return the currencies this tab saved cash in */
    public Set<Currency> getCurrencySet() { return currencies; }

    public Set<Currency> getCurrencyData() { return getCurrencySet(); }

    /**
     * Saves the cash of an underlying into the risk database, keyed by the position key.
     */
    protected void save(ComboPositionKey key, Currency currency, Double amount, Double rate, String name) {
        // The currency is recorded before the database call, so it stays in the set even if
        // addCashPosition throws.
        currencies.add(currency);
        // The position's contract id is passed both inside the key and separately as its conid.
        // The portfolio's controller goes in as the flag.
        getRiskDatabase().addCashPosition(getPortfolio(), getPortfolio().getController(), key,
                key.getContractId().getConid(), currency, amount, rate, name, getTabCategory());
    }

    /** The tab's values were written (the worst cases of its Var column): the grid reads them again. */
    @Override
    public void refreshData() {
        // Delegates to scheduleRebuild, so nothing happens when the tab has no database.
        scheduleRebuild();
    }

    /** @return the worst-case results of the tab's price scans */
    @Override
    public PriceScanListener getPriceScanListener() { return scanListener; }

    @Override
    public PlotSlicer getPlotSlicer() { return plotSlicer; }

    public PlotSlicer getSlicerObserver() { return getPlotSlicer(); }

    /** @return the number of the tab's resolved (loaded) positions */
    public int getLoadedPositionCount() { return getResolvedCount(); }

    /**
     * @return the (underlying, expiry) keys of the tab's resolved contracts under the underlying
     *         (LOCK: all) that are not expired at the date (spot for those without expiry), sorted
     */
    public List<UnderlyingExpiry> getExpiryKeys(Underlying underlying, Expiry date) {
        // Duplicates are dropped with a linear contains check, so the cost grows with the square
        // of the number of distinct keys.
        List<UnderlyingExpiry> keys = new ArrayList<>();
        forEachResolved(conid -> {
            // A contract that TpsRegistry does not know has no underlying, so it produces no key
            // and is skipped.
            TpsContract c = TpsRegistry.find(conid);
            TpsContract u = c == null ? null : c.getGenericUltimateUnderlying();
            // A missing contract or a missing expiry is treated as spot.
            Expiry e = c == null || c.getExpiry() == null ? Expiry.SPOTEXPIRY : c.getExpiry();
            UnderlyingExpiry key = u == null ? null : new UnderlyingExpiry(u.toModelListener(), e);
            // Underlying.LOCK matches every underlying. A null date keeps every expiry. Spot is
            // always kept. Otherwise an expiry is kept only if it is on or after the date. For
            // example, with a date D, a contract expiring the day before D is dropped and one
            // expiring on D is kept.
            if (key != null && (underlying == Underlying.LOCK || underlying.equals(key.getUnderlying()))
                    && (date == null || e.equals(Expiry.SPOTEXPIRY) || e.compareTo(date) >= 0) && !keys.contains(key)) {
                keys.add(key);
            }
        });
        // Sorted by UnderlyingExpiry's natural ordering.
        Collections.sort(keys);
        return keys;
    }

    /** @return the (ultimate) underlyings of the tab's positions in the account */
    public List<Underlying> getUnderlyings(com.solvirix.riskNav.model.Account account) {
        // Uses getRows with the ALL model selection.
        return getRows(account, com.solvirix.riskNav.model.ModelSelection.ALL);
    }

    /** @return the underlyings of the tab's positions that the underlying stands for (ALL: all of them) */
    public List<Underlying> getUnderlyingsOf(Underlying underlying) {
        List<Underlying> all = getUnderlyings(com.solvirix.riskNav.model.Account.ALL_ACCOUNTS);
        // A specific underlying keeps only equal entries, so the list has at most that
        // underlying's occurrences. An all-underlying argument keeps the whole list.
        if (!underlying.isAll()) all.removeIf(u -> !u.equals(underlying));
        return all;
    }

    /** @return the expiries (yyyy-MM-dd, Spot for none) of the tab's contracts under the underlying (ALL: all) */
    public String[] getExpiryStrings(Underlying underlying) {
        // An all-underlying argument maps to LOCK, and a null date means no expiry filter.
        // distinct merges equal expiries from different underlyings: two underlyings with the same
        // expiry give one string.
        return getExpiryKeys(underlying.isAll() ? Underlying.LOCK : underlying, null).stream()
                .map(k -> k.getExpiry().print(1, "-")).distinct().toArray(String[]::new);
    }

    /** @return the expiry selector's items: the total, then the tab's expiries under the underlying */
    @Override
    public List<String> getCellLabelsFiltered(com.solvirix.riskNav.model.Account filter, Underlying model, boolean matchingOnly) {
        // List.of is immutable, so it is copied into an ArrayList before the total label is
        // inserted at index 0.
        List<String> labels = new ArrayList<>(List.of(getExpiryStrings(model)));
        labels.add(0, RiskNavConstants.totalLabel);
        return labels;
    }

    /** @return the lookup of the accounts the tab holds positions in */
    public LabelLookup getLookup() { return account -> getUnderlyings(com.solvirix.riskNav.model.Account.ofAccount(account)).size() > 1; }

    /** Whether a grid row's label (its account) is one the tab knows */
    public interface LabelLookup { boolean matches(String label); }

    /** Takes the resolved positions into the tab; @return true if any was taken */
    @Override
    public boolean onPositionsResolved(List<RiskPositionITF> positions) {
        // Collects only the contracts accepted in this batch. Their ids drive refreshModel and the
        // return value.
        List<ContractID> changed = new ArrayList<>();
        for (RiskPositionITF rp : positions) {
            // Only positions that tryAddPosition accepts go further; the others are skipped
            // silently.
            if (tryAddPosition(com.solvirix.riskNav.db.ComboPositionKey.fromPosition(rp))) {
                // The database write is skipped in limited mode. Cash-balance positions are passed
                // with the risk-feed flag off, even when the portfolio uses the feed.
                if (!isLimitedMode()) getRiskDatabase().onPositionAdded(getPortfolio(), rp.getContractRisk().getContractParameter().getConid(), rp, getPortfolio().getPortfolioName(),
                        getPortfolio().useRiskFeed && !DbUtils.isCashBalance(rp), getPortfolio().isOffline(), getTabCategory(), getFlag(), getPortfolio().getContractId(), getCurrencyRates(), monitor);
                // Per position: the resolve hook runs first, then the tab's risk model takes it,
                // then its id is queued for recalculation.
                onPositionResolved(rp);
                addPosition(rp);
                changed.add(rp.getContractRisk().getContractParameter().getConid());
            }
        }
        // False when the batch added nothing; in that case the model is not touched.
        return refreshModel(changed);
    }

    /** Takes the changed contract risk of the resolved positions; @return true if any was taken */
    @Override
    public boolean onContractRiskChanged(List<RiskPositionITF> positions) {
        List<ContractID> changed = new ArrayList<>();
        for (RiskPositionITF rp : positions) {
            ContractID conId = rp.getContractRisk().getContractParameter().getConid();
            // A contract the tab has resolved gets its stored position replaced and is
            // recalculated.
            if (containsResolved(conId)) {
                getPortfolioStore().updatePosition(rp);
                addPosition(rp);
                changed.add(conId);
            } else if (isRiskResolved(conId)) {
                // Runs for a contract whose risk is resolved but which the tab does not hold. Such
                // a contract is not queued for recalculation.
                onPositionCancelled(rp);
            }
        }
        if (!changed.isEmpty()) {
            // The HashSet removes repeated ids. Listeners are called synchronously on the calling
            // thread with a snapshot array, so a listener can unregister during the loop.
            Set<ContractID> ids = new java.util.HashSet<>(changed);
            for (PortfolioListenerIf l : Portfolio.listenersOf(getOwner())) l.onContractsChanged(ids);
        }
        return refreshModel(changed);
    }

    /** Takes the new sizes of the resolved positions; closed ones leave the tab */
    @Override
    public boolean onPositionSizeChanged(List<RiskPositionITF> positions) {
        List<ContractID> changed = new ArrayList<>();
        for (RiskPositionITF rp : positions) {
            ContractID conId = rp.getContractRisk().getContractParameter().getConid();
            if (containsResolved(conId)) {
                // A closed position leaves the tab, and POSITION_REMOVED is fired at once to the
                // session's totals and listeners. Its id is still queued below, so the model
                // recalculates the removed contract.
                if (DbUtils.isClosed(rp)) {
                    onPositionRemoved(rp);
                    getOwner().fireEvent(PortfolioListenerIf.PoEvent.POSITION_REMOVED, true);
                } else {
                    // An open position only has its stored size updated.
                    getPortfolioStore().updatePosition(rp);
                }
                addPosition(rp);
                changed.add(conId);
            } else if (isRiskResolved(conId)) {
                onPositionCancelled(rp);
            }
        }
        return refreshModel(changed);
    }

    /** Takes the changed attributes (conversion rate, P&L) of the resolved positions */
    @Override
    public void onExtAttribsChanged(List<RiskPositionITF> positions, EADSeqSet eadSeqSet) {
        List<ContractID> changed = new ArrayList<>();
        // Worked out once per batch. Rate handling happens only when the changed attributes
        // include the conversion rate, a position cache exists, and the portfolio's config is
        // enabled.
        boolean rate = eadSeqSet.hasEADOfName(RiskPositionDescriptors.CURRENCY_CONVERSION_RATE.getName()) && getRiskDatabase() != null
                && getRiskDatabase().getPositionCache() != null && getPortfolio().getConfig().isEnabled();
        for (RiskPositionITF rp : positions) {
            ContractID conId = rp.getContractRisk().getContractParameter().getConid();
            if (containsResolved(conId)) {
                // Stored positions are updated even when the changed attributes carry no rate.
                getPortfolioStore().updatePosition(rp);
                changed.add(conId);
                // the scenario risk (Risk Matrix) takes the new rate, as it takes a new size (ContractCacheEquity.onPositionSizeChanged)
                if (rate) getRiskDatabase().getPositionCache().updateConversionChangedRisk(conId, rp, getCurrencyRates(), getPortfolio().getPortfolioName());
            }
        }
        // the grid re-reads once the scenario store's thread has written the rates (a read before it would stay in Mondrian's cache)
        if (rate && !changed.isEmpty()) getRiskDatabase().getPositionCache().submit(this::scheduleRebuild);
        // CONTRACT_RISK_CHANGED fires at once, but only when at least one resolved contract
        // changed.
        if (refreshModel(changed)) getOwner().fireEvent(PortfolioListenerIf.PoEvent.CONTRACT_RISK_CHANGED, true);
    }

    /** The row of the position shows its new state: the tab's risk model takes it and, once resolved, its position store and plot model */
    protected void refreshRow(RiskPositionITF rp) {
        // The risk model takes the position even when the contract is unresolved. The store and
        // the recalculation follow only for resolved contracts.
        addPosition(rp);
        ContractID conId = rp.getContractRisk().getContractParameter().getConid();
        if (containsResolved(conId)) {
            getPortfolioStore().updatePosition(rp);
            refreshModel(List.of(conId));
        }
    }

    /** Has the tab's model recalculate the changed contracts; @return true if there were any */
    private boolean refreshModel(List<ContractID> changed) {
        // An empty list returns false, and the model hears nothing.
        if (changed.isEmpty()) return false;
        BaseAggregationModel model = getAggregationModel();
        // With no aggregation model the method still returns true, because the change itself
        // happened.
        if (model != null) {
            // Each contract is refreshed first, then a single onPositionsChanged covers the whole
            // batch.
            changed.forEach(model::refreshContract);
            model.onPositionsChanged();
        }
        return true;
    }

    @Override
    public void updateContract(ContractID underlyingId, String key, List<RiskPositionITF> groups, Flag alarm) {
    }

    @Override
    public void clearModels() {
    }

    /** Schedules a rebuild of the tab's cached results: the portfolio's measure cache is flushed once the database is written. */
    protected void scheduleRebuild() {
        // With no database nothing happens: no cache flush and no task.
        RiskDatabase db = getRiskDatabase();
        if (db != null) {
            // The measure cache flush is requested before the rebuild task is posted.
            cacheManager.requestFullMeasureCacheRefresh(getPortfolio());
            db.getDispatcher().post(new RefreshTabTask(this));
        }
    }

    /** Schedules a reload of the owner's model. */
    public void resetModel() {
        RiskDatabase db = getRiskDatabase();
        if (db != null) {
            // With no database the reload is skipped.
            db.getDispatcher().post(new ReloadModelTask(this));
        }
    }
}
