/*
 * Controls the risk feed subscriptions of one portfolio. Most operations look up the portfolio's
 * account legs through the host, call RiskFeedITF once per leg, and write the choice into the
 * tab's settings. The feed calls cover pause and resume, global risk, OSA sessions, base currency
 * and reference contract. OSA sessions are kept per category in OsaPortfolio tab states: a session
 * of a type is disabled before it is subscribed again, and subscription ids are the scenario or
 * OSA key followed by the account. A set of selected contract keys, where ContractKey.EMPTY stands
 * for everything, feeds the hedge requests. Helper tasks (ReloadTask, ModeUpdater, ToggleUpdater,
 * ConfidenceIndexUpdater) get this controller and reach its state through the static accessors at
 * the end.
 */
package com.solvirix.riskNav.db;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.model.ExpirySelectionModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.UnderlyingExpiry;
import com.solvirix.riskNav.model.VolatilityScenarioCustomScenario;
import com.solvirix.riskNav.model.WeightedContract;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.ondemand.OnDemandPositionsManager;
import com.solvirix.riskNav.ondemand.OnDemandVarRequestManager;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.menu.ReferenceContractOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaTraderIf;
import riskenv.IaTraderIf.Pos;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.IllegalScenarioException;
import riskfeed.api.RiskFeedITF;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

/**
 * Controls the risk feed subscriptions of one portfolio.
 */
public class RiskSubscriptionController implements Flag {
    /** Underlying portfolio whose subscriptions are controlled */
    private final Portfolio owner;

    /** API for subscription and data retrieval */
    private RiskFeedITF riskFeed;

    /**  Indicates whether the current state of the subscription is paused: no incoming data */
    private boolean paused = false;

    /** Indicates whether the current subscription is suspended */
    private boolean suspended = false;

    /**
     * Whether global risk measures are subscribed on the legs; setRunning changes it and mirrors
     * it into the settings' real-hedge flag.
     */
    private boolean globalRisk = false;

    private boolean ready = false;

    /**
     * Expiry selection model handed out by getExpiryListModel; setSelectedModel can replace the
     * one created in the constructor.
     */
    private ExpirySelectionModel selectedModel = null;

    /**
     * The host that lists the account legs of a portfolio; every per-account feed call iterates
     * getLegsOf(owner).
     */
    private RiskNavHost accountLister = null;

    /**
     * Selected contract keys; if ContractKey.EMPTY is in the set, isItemSelected treats every key
     * as selected.
     */
    private Set<ContractKey> selectedItems = null;

    /**
     * Confidence of a top-level portfolio only; a child portfolio reads and writes the confidence
     * of its parent's controller instead.
     */
    private RiskNavConstants.Confidence confidence = null;

    /**
     * Per-tab settings, fetched once by tab name in the constructor; the setters of this class
     * write through to it so choices persist.
     */
    private RiskNavSettings settings = null;

    /**
     * Reference contracts filled lazily, once, by loadMenuItems under this list's own lock.
     */
    private final List<ReferenceContractOption> menuItems = new ArrayList<>();
    /**
     * Contracts added one at a time through addPendingMenuItem, at most one per contract id.
     */
    private final List<ReferenceContractOption> pendingMenuItems = new ArrayList<>();
    /**
     * Volatile so the unlocked check in getMenuItems sees the value written inside the
     * synchronized block of loadMenuItems.
     */
    private volatile boolean menuLoaded = false;

    /**
     * Volatile because it can be read from threads other than the one that calls setNanAsZero.
     */
    private volatile boolean nanAsZero = false;
    /**
     * Reported by isSet for the Flag interface; it starts from the include-positions setting and
     * setRefreshPending changes it.
     */
    private volatile boolean refreshPending = false;
    /**
     * Created only for portfolios that are not new, so both getters can return null.
     */
    private OnDemandVarRequestManager onDemandRisk = null;
    private OnDemandPositionsManager onDemandPositions = null;

    /**
     * Field order matters here: settings, riskFeed and accountLister must be assigned before
     * applyBaseCurrency and applyReferenceContract run, as both read them.
     */
    public RiskSubscriptionController(Portfolio owner, RiskFeedITF riskFeed) {
        this.owner = owner;
        if (!owner.isNew()) {
            onDemandRisk = new OnDemandVarRequestManager(this.owner);
            onDemandPositions = new OnDemandPositionsManager(this.owner);
        }
        settings = Messages.getHost().getSettingsStore().forTab(this.owner.getTabName());
        this.riskFeed = riskFeed;
        selectedModel = new ExpirySelectionModel();
        accountLister = Messages.getHost();
        selectedItems = new HashSet<>();
        confidence = settings.getConfidence();

        // set base currency to the proper PF
        Currency base = settings.getCurrency();
        // A null stored currency leaves the feed's base currency untouched.
        if (base != null) {
            applyBaseCurrency(base);
        }

        // set reference conid to the proper PF
        if (FeatureFlags.isReferenceContractEnabled()) {
            ContractID conid = settings.getContractId();
            // Only a real contract id is pushed; applyReferenceContract itself repeats these
            // checks and also returns early for locked or archived portfolios.
            if (conid != null && !ContractID.INVALID_CONID.equals(conid)) {
                applyReferenceContract(conid);
            }
        }

        // Both flags and the global RN.NanAsZero flag start from the same persisted
        // include-positions setting.
        nanAsZero = settings.isIncludePosShown();
        refreshPending = settings.isIncludePosShown();

        Messages.setFlag("RN.NanAsZero", settings.isIncludePosShown());
        Messages.schedule(new ConfidenceIndexUpdater(this), -100L);
    }

    public OnDemandVarRequestManager getOnDemandRisk() {
        return onDemandRisk;
    }

    public OnDemandPositionsManager getOnDemandPositions() {
        return onDemandPositions;
    }

    /**
     * Alias of getOnDemandPositions.
     */
    public OnDemandPositionsManager getService() {
        return getOnDemandPositions();
    }

    /**
     * Alias of getOnDemandRisk, as is getOnDemandVarManager below.
     */
    public OnDemandVarRequestManager getVarService() {
        return getOnDemandRisk();
    }

    public OnDemandVarRequestManager getOnDemandVarManager() {
        return getOnDemandRisk();
    }

    /**
     * Persists the setting first, so it is kept even when the early return below skips the reload.
     * It does not assign the nanAsZero field itself.
     */
    public void updateNanAsZero(boolean nanAsZero) {
        getSettings().setIncludePosShown(nanAsZero);

        final RiskNavContext nav = owner.getContext();
        final RiskDatabase riskDb = owner.getRiskDatabase();

        Set<String> set = getPortfolioNames();
        // With no context, no database or an empty key set, nothing is reloaded; the key set is
        // empty when the tab name is null.
        if (nav == null || riskDb == null || set.isEmpty()) {
            return;
        }

        final RiskCacheManager cm = RiskCacheManager.getInstance();
        final OlapModel olapModel = nav.getOlapModel();
        final RiskUpdater realUpdater = riskDb.getDispatcher();
        final ScenarioRiskUpdater scenUpdater = riskDb.getPositionCache();
        // The global flag changes only when both updaters and the OLAP model exist; the same key
        // set is posted to the dispatcher and submitted to the position cache.
        if (realUpdater != null && scenUpdater != null && olapModel != null) {
            Messages.setFlag("RN.NanAsZero", nanAsZero);
            realUpdater.post(new ReloadTask(this, nanAsZero, realUpdater, set, olapModel, cm, nav));
            scenUpdater.submit(new ProfileReloadTask(this, nanAsZero, scenUpdater, set, olapModel, cm, nav));
        }
    }

    /**
     * Collects the subscription keys of the owner portfolio.
     */
    private Set<String> getPortfolioNames() {
        // Delegates to collectSubscriptionKeys with the owner portfolio.
        return collectSubscriptionKeys(owner);
    }

    /**
     * Builds the keys under which the portfolio's data is cached: the tab name itself plus, for
     * each category that has a volatility tab, each non-null OSA key of that tab followed by the
     * tab name. For tab name T and a single Regular key K the result is {T, KT}. A null portfolio
     * or tab name gives an empty set.
     */
    public static Set<String> collectSubscriptionKeys(Portfolio portfolio) {
        Set<String> set = new HashSet<>();
        if (portfolio == null) {
            return set;
        }
        String tabname = portfolio.getTabName();
        if (tabname == null) {
            return set;
        }

        set.add(tabname);

        for (RiskNavConstants.TabCategory category : RiskNavConstants.TabCategory.VALUES) {
            OsaPortfolio tab = portfolio.getCategoryTabs().findVolatilityTab(category);
            if (tab != null) {
                for (OsaType t : OsaType.VALUES) {
                    addKey(set, tab.getOsaKey(t), tabname);
                }
            }
        }

        return set;
    }

    /**
     * Null keys mean no session of that type and are skipped.
     */
    private static void addKey(final Set<String> set, String key, String tabname) {
        if (key != null) {
            set.add(key + tabname);
        }
    }

    /**
     * Changes only the in-memory flag; updateNanAsZero is what persists and reloads.
     */
    public void setNanAsZero(boolean nanAsZero) {
        this.nanAsZero = nanAsZero;
    }

    public boolean isNanAsZero() {
        return nanAsZero;
    }

    /**
     * Runs or posts a ModeUpdater on the database dispatcher; without a database or dispatcher it
     * only logs a warning. Helper tasks call it through runInstallDbHandler.
     */
    private void installDbHandler(final boolean force) {
        RiskDatabase db = owner.getRiskDatabase();
        RiskUpdater realUpdater = (db == null) ? null : db.getDispatcher();

        if (realUpdater == null) {
            LogWriter.Warn(this, "Cannot set db handling because couldn't retrieve a RealRiskUpdater");
            return;
        }

        realUpdater.runOrPost(new ModeUpdater(this, force));
    }

    @Override
    public boolean isSet() {
        // Returns refreshPending, not the paused or suspended state.
        return refreshPending;
    }

    /**
     * @return whether the current subscription is suspended
     */
    public boolean isSuspended() {
        // Set only by logSuspendState; setSuspended changes the paused state and feed, not this
        // value.
        return suspended;
    }

    /**
     * Called when an pause state change. <br>
     * If in paused state subscription is suspended, if not subscription is activated <br>
     * 
     * @param pause the new pause state
     */
    public void setSuspended(final boolean pause) {
        // applyPause must run on the event dispatch thread, so other threads schedule a
        // ToggleUpdater after the context's delay. Without a context the request is dropped.
        if (SwingUtilities.isEventDispatchThread()) {
            applyPause(pause);
        } else {
            RiskNavContext cont = owner.getContext();
            if (cont != null) {
                Messages.scheduleLater(new ToggleUpdater(this, pause), cont.getDelay().longValue());
            }
        }
    }

    /**
     * Sets the flag without any feed call, so the next applyPause compares against this value.
     */
    public void setPausedFlag(boolean flag) {
        this.paused = flag;
    }

    /** @AWTonly */
    private void applyPause(boolean pausedNow) {
        // A closed portfolio keeps its current pause state.
        if (owner.isClosed()) {
            LogWriter.Info(this, "Already closed, can't change pause state");
            return;
        }

        // Feed suspend or resume calls are sent only on a real change, so repeating the current
        // state sends none.
        if (pausedNow != paused) {
            paused = pausedNow;

            List<String> accounts = accountLister.getLegsOf(owner);

            if (pausedNow) {
                for (String account : accounts) {
                    riskFeed.suspendPortfolio(account);
                }
            } else {
                for (String account : accounts) {
                    riskFeed.resumePortfolio(account);
                }
            }
        }

        // The OSA re-enable below runs on every resume call, even one that changed nothing above,
        // and never for child portfolios. enableOsaOnAccount invalidates the Regular cache and
        // resubscribes the other types from their stored models.
        if (pausedNow || owner.isChild()) {
            return;
        }

        for (OsaPortfolio tab : owner.getCategoryTabs().getVolatilityTabs()) {
            for (OsaType t : OsaType.VALUES) {
                enableOsaOnAccount(tab, t);
            }
        }
    }

    protected void logSuspendState(boolean paused, String reason) {
        // Logs with the tab name and records the new state that isSuspended returns.
        LogWriter.Info(this, paused ? "SUSPENDED" : "RESUMED", reason, owner.getTabName());
        suspended = paused;
    }

    public boolean isRunning() {
        return globalRisk;
    }

    public void setRunning(boolean subscribed, boolean forceAll) {
        // With no change and no forceAll the method returns at once; forceAll resends the current
        // state to every leg.
        if (globalRisk != subscribed || forceAll) {
            globalRisk = subscribed;
            getSettings().setRealHedgeShown(subscribed);
        } else {
            return;
        }

        for (String acct : accountLister.getLegsOf(owner)) {
            setGlobalRiskSubscription(acct, globalRisk);
        }

        // On unsubscribe the portfolio's global risk data is cleared as well.
        if (!globalRisk) {
            owner.clearGlobalRisk();
        }

        RiskNavContext cont = owner.getContext();
        if (cont == null) {
            return;
        }
        OlapModel ss = cont.getOlapModel();
        if (ss == null) {
            return;
        }
        // Reapplies the pivot filter so the report reflects the new global risk state; skipped
        // without a context or OLAP model.
        ss.getReportModel().updatePivotFilter(ss.getReport());
    }

    /**
     * Synchronized on the controller, so concurrent calls run one at a time. Only unsubscribing
     * refreshes all category tabs.
     */
    protected synchronized void setGlobalRiskSubscription(String acct, boolean subscribe) {
        if (subscribe) {
            LogWriter.Info(this, owner.getTabName(), acct, " subcribed for global risk");
            riskFeed.subscribeGlobalRiskMeasures(acct);
            return;
        }
        LogWriter.Info(this, owner.getTabName(), acct, " removed for global risk");
        riskFeed.unsubscribeGlobalRiskMeasures(acct);
        owner.getCategoryTabs().refreshAll();
    }

    public boolean isReady() {
        return ready;
    }

    public ExpirySelectionModel getExpiryListModel() {
        return selectedModel;
    }

    public void setSelectedModel(ExpirySelectionModel m) {
        selectedModel = m;
    }

    public void updateCategory(RiskNavConstants.TabCategory category, OsaCustomScenario model, List<Underlying> impactedList) {
        // Logs "WHOLE PF" when no underlyings are given, otherwise the impacted list.
        LogWriter.Info(this, category, (impactedList == null) ? "WHOLE PF" : Arrays.asList(impactedList.toArray()), model.describe());
        // The Regular session is removed before the new model is applied; without a tab state the
        // method then stops with the session already gone.
        disableOsa(category, OsaType.Regular);

        OsaPortfolio state = findTabState(category);
        if (state == null) {
            return;
        }
        state.applyModel(model, impactedList);

        // Read after applyModel, so it reflects the Regular OSA portfolio as the new model left
        // it.
        boolean createdNow = state.getOsaPortfolio(OsaType.Regular).isNew();
        // A null list and the EMPTY and FIRST markers all lead to a full resubscription with a
        // null what-if set.
        if (impactedList == null) {
            /* assume that whole portfolio is changed */
            subscribeModel(model, createdNow, null);
        } else if (impactedList.contains(Underlying.EMPTY)) {
            /* use model empty marker if model is changed almost completely */
            subscribeModel(model, createdNow, null);
        } else if (impactedList.contains(Underlying.FIRST)) {
            /* use model first marker if model is new and nothing is modified intentionally */
            subscribeModel(model, createdNow, null);
        } else {
            // Any other list is narrowed to the contract ids of its underlyings, duplicates
            // collapsing; for underlyings with ids A, B and A again the what-if set is {A, B}.
            Set<ContractID> changedIds = new HashSet<ContractID>();
            for (Underlying listener : impactedList) {
                changedIds.add(listener.getContractId());
            }
            subscribeModel(model, createdNow, changedIds);
        }
    }

    public boolean isOsaEnabled(OsaType type, RiskNavConstants.TabCategory c) {
        // Uses CategoryTabs.getContractSetFor, not findTabState, to locate the tab state.
        OsaPortfolio state = CategoryTabs.getContractSetFor(owner, c);
        return state != null && state.hasOsa(type);
    }

    public void enableOsa(OsaType type, RiskNavConstants.TabCategory category) {
        // Only these four types go through here; other types are logged and left unchanged, and
        // CustomDate has its own entry in subscribeCustomDate. The existing session of the type is
        // dropped first, so enabling replaces it.
        switch (type) {
            case Regular:
            case MostRecent:
            case VolCoordinated:
            case ClsVolCoordinated:
                LogWriter.Info(this, category, type.getDebugID());
                disableOsa(category, type);
                break;
            default:
                LogWriter.Error(this, "Not supported general subscription, use dedicated method!", type);
                return;
        }

        // Built after the old session is removed; a null tab state below stops the method with no
        // session left.
        OsaCustomScenario state = createOsaModel(type, category);

        OsaPortfolio tab = findTabState(category);
        if (tab == null) {
            return;
        }
        tab.applyModel(state, null);

        // Slicers of the OSA portfolio's volatility tabs are refreshed before the new session is
        // subscribed for the whole portfolio as a creation.
        if (tab.hasOsa(type)) {
            pushPlotSlices(tab.getOsaPortfolio(type).getCategoryTabs().getVolatilityTabs());
        }
        subscribeModel(state, true, null);
    }

    /**
     * Regular and MostRecent models carry no volatility scenario, the coordinated types carry
     * their matching scenario. The prefix comes from the type and category, and an unsupported
     * type yields null after logging.
     */
    private OsaCustomScenario createOsaModel(OsaType type, RiskNavConstants.TabCategory category) {
        OsaCustomScenario state = null;

        String prefix = type.createPrefix(category);
        switch (type) {
            case Regular:
            case MostRecent:
                state = new OsaCustomScenario(type, prefix, category, owner.getScenarioSettings(), null);
                break;
            case VolCoordinated:
                state =
                        new OsaCustomScenario(type, prefix, category, owner.getScenarioSettings(), DynPsConstants.VolatilityScenario.CoordinatedScenario);
                break;
            case ClsVolCoordinated:
                state =
                        new OsaCustomScenario(type, prefix, category, owner.getScenarioSettings(),
                                DynPsConstants.VolatilityScenario.ClsCoordinatedScenario);
                break;
            default:
                LogWriter.Error(this, "Unsupported osa type!", type);
                break;

        }
        return state;
    }

    /**
     * Refreshes slicers only when the owner has an active context with an OLAP model.
     */
    private void pushPlotSlices(List<OsaPortfolio> volatilityTabs) {
        if (owner == null) {
            return;
        }
        final RiskNavContext nav = owner.getActiveContext();
        if (nav == null) {
            return;
        }
        final OlapModel ss = nav.getOlapModel();
        if (ss == null) {
            return;
        }

        for (OsaPortfolio tab : volatilityTabs) {
            tab.getSlicerObserver().refresh();
        }
    }

    /**
     * Drops any existing CustomDate session, builds a model for the date, then fills it with an
     * exercise price lookup for each underlying expiry that the category's volatility tab holds at
     * that date. It then applies the model and subscribes the whole portfolio as a creation.
     */
    public void subscribeCustomDate(RiskNavConstants.TabCategory category, Expiry date) {
        disableOsa(category, OsaType.CustomDate);

        String prefix = OsaType.CustomDate.createPrefix(category);
        OsaCustomScenario state = new OsaCustomScenario(OsaType.CustomDate, prefix, category, date, owner.getScenarioSettings());

        List<UnderlyingExpiry> alternate = OsaSubscriptionModel.collectPositions(this.owner.getCategoryTabs().findVolatilityTab(category), null, date);
        for (UnderlyingExpiry impacted : alternate) {
            OsaSubscriptionModel.lookupExercisePrice(state, impacted, null);
        }
        LogWriter.Info(this, category, "Custom date compact OSA", state.describe());

        OsaPortfolio tab = findTabState(category);
        if (tab == null) {
            return;
        }
        tab.applyModel(state, null);
        subscribeModel(state, true, null);
    }

    /**
     * Without a TPS registry nothing is subscribed. Otherwise the registry's scans for scenario id
     * plus tab name are reset to a whole-second stamp, and the same stamp goes to the feed for
     * each leg. For scenario id S and legs a1 and a2 the feed gets copies with ids Sa1 and Sa2.
     */
    private void subscribeModel(OsaCustomScenario state, boolean creation, Set<ContractID> whatif) {
        final List<String> accountIDs = this.accountLister.getLegsOf(owner);
        long scanStamp = currentSecondMillis();
        TpsRegistry registry = Messages.getTpsRegistry();
        if (registry == null) {
            return;
        }
        registry.resetScans(null, state.getScenarioId() + owner.getTabName(), scanStamp);
        // A plot option is raised only for models with a volatility scenario, keyed by category
        // and scenario.
        if (state.getVolatilityScenario() != null) {
            Messages.setPlotOption(owner.isNew(), "Plot.VolatilityScenario." + state.getCategory() + "." + state.getVolatilityScenario(), true);
        }
        for (String acctId : accountIDs) {
            if (acctId != null) {
                VolatilityScenarioCustomScenario actualState =
                        new VolatilityScenarioCustomScenario(state.copyWithId(state.getScenarioId() + acctId), state.getVolatilityScenario());
                // An illegal scenario is logged for that account only; the remaining accounts are
                // still subscribed.
                try {
                    riskFeed.subscribeOSA(acctId, actualState, whatif, creation, scanStamp);
                } catch (IllegalScenarioException e) {
                    LogWriter.Error(this, "Illegal OSA scenario", acctId, e);
                }
            }
        }
    }

    /**
     * Registry and feed get the same whole-second stamp. The tab's scan tracker is cleared and
     * notified only when a tab and registry exist, but the feed stamps are reset for each leg in
     * all cases.
     */
    public void resetScanTimes(String scanId, OsaPortfolio tab) {
        final List<String> accountIDs = this.accountLister.getLegsOf(owner);
        long scanStamp = currentSecondMillis();

        if (tab != null) {
            TpsRegistry registry = Messages.getTpsRegistry();
            if (registry != null) {
                registry.resetScans(tab.getPortfolio(), scanId + owner.getTabName(), scanStamp);
                tab.getScanTracker().clearScans();
                tab.getScanTracker().fireChanged();
            }
        } else {
            LogWriter.Warn(this, "Missing osapo", scanId, owner.getTabName());
        }

        for (String acct : accountIDs) {
            riskFeed.resetScanTimeStamp(scanId + acct, scanStamp);
        }
    }

    /**
     * The Regular type only invalidates the tab's regular cache. Other types need a stored model:
     * the session is removed and subscribed again from the category, CustomDate at the model's own
     * date. The model is read before disableOsa runs. Every path returns false.
     */
    public boolean enableOsaOnAccount(final OsaPortfolio tab, final OsaType type) {
        if (tab != null) {
            if (type == OsaType.Regular) {
                tab.getRegularCache().invalidate();
                return false;
            }
            OsaCustomScenario state = tab.getOsaModel(type);
            if (state != null) {
                RiskNavConstants.TabCategory category = tab.getCategory();
                disableOsa(tab.getCategory(), type);

                switch (type) {
                    case VolCoordinated:
                    case ClsVolCoordinated:
                    case Regular:
                    case MostRecent:
                        enableOsa(type, category);
                        return false;
                    case CustomDate:
                        subscribeCustomDate(category, state.getModelDate());
                        return false;
                    default:
                        LogWriter.Error(this, "Not supported osa type!", type);
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Returns false when there is no tab state or no key for the type, meaning no session was
     * subscribed. Otherwise the session is removed from the tab and unsubscribed on each leg, and
     * true is returned whether or not any chart could be updated.
     */
    public boolean disableOsa(final RiskNavConstants.TabCategory category, final OsaType type) {
        OsaPortfolio tab = findTabState(category);
        if (tab != null) {
            String tabOsaKey = tab.getOsaKey(type);
            if (tabOsaKey != null) {
                tab.removeOsa(type);
                unsubscribeOsaKeys(tabOsaKey);
            } else {
                return false;
            }
        } else {
            return false;
        }

        Portfolio tabPortfolio = tab.getPortfolio();
        RiskNavContext cont = (tabPortfolio == null) ? null : tabPortfolio.getContext();
        if (cont == null) {
            return true;
        }
        cont.getTpsPanel().hideOsa(type);
        // Only Regular also clears the CustomDate overlay from the OLAP plot model's TPS panel.
        if (type != OsaType.Regular) {
            return true;
        }

        OlapModel ref = cont.getOlapModel();
        if (ref == null) {
            return true;
        }
        // The custom date overlay, drawn as the same date scenario, is cleared only for the Regular type.
        ref.getPlotModel().getTpsPanel().hideOsa(OsaType.CustomDate);
        return true;
    }

    /**
     * @param tabOsaKey subscription key prefix of the OSA
     */
    private void unsubscribeOsaKeys(String tabOsaKey) {
        // One feed id per leg, formed as the key followed by the account.
        for (String acctId : accountLister.getLegsOf(owner)) {
            riskFeed.unsubscribeOSA(tabOsaKey + acctId);
        }
    }

    public void clearSelection(RiskNavConstants.TabCategory category) {
        // Clears the whole selection; the category argument is not used.
        selectedItems.clear();
    }

    public boolean isItemSelected(ContractKey contractKey) {
        boolean retval = selectedItems.contains(contractKey);
        if (!retval) {
            // The EMPTY marker makes any key count as selected.
            retval = selectedItems.contains(ContractKey.EMPTY);
        }
        return retval;
    }

    /**
     * Selecting adds the key; deselecting an invalid key clears the whole selection. Deselecting a
     * normal key while the EMPTY marker is present first expands the marker into the explicit
     * contract keys of the category tabs. With {EMPTY}, tab keys A, B and C and B deselected, the
     * set ends as {A, C}. The context is laid out again afterwards if one exists.
     */
    public void setItemSelected(ContractKey contractKey, boolean b) {
        if (b) {
            selectedItems.add(contractKey);
        } else if (contractKey.isInvalid()) {
            selectedItems.clear();
            selectedItems.remove(contractKey);
        } else {
            if (selectedItems.contains(ContractKey.EMPTY)) {
                // selecting everything
                for (ContractKey key : owner.getCategoryTabs().getContractKeys()) {
                    selectedItems.add(key);
                }
                // deselect empty key
                selectedItems.remove(ContractKey.EMPTY);
            }
            selectedItems.remove(contractKey);
        }

        RiskNavContext cont = owner.getContext();
        if (cont == null) {
            return;
        }
        cont.layoutComponents();
    }

    public void submitPositionTrades(List<IaTraderIf.Pos> selectedList) {
        // An empty list, a missing context or a context that is not ready sends nothing; otherwise
        // the positions go to the trader against the context's analysis portfolio.
        if (selectedList.size() > 0) {
            RiskNavContext cont = owner.getContext();
            if (cont == null) {
                return;
            }
            if (cont.isReady()) {
                Messages.getTrader().tradeDifference(null, cont.getPortfolioAnalysis().getPortfolio(),
                        selectedList.toArray(new IaTraderIf.Pos[selectedList.size()]));
            }
        }
    }

    /**
     * Groups positions by the contract's name, used as the account. Zero-weight entries are
     * dropped but still create their group, so an account with only zero weights ends with an
     * empty list and just a warning. The translated all-accounts label maps to a null account. The
     * selection is cleared and the layout refreshed afterwards.
     */
    public void hedgePositions(final List<WeightedContract> selectedList) {
        if (selectedList.size() > 0) {
            HashMap<String, List<IaTraderIf.Pos>> accountMap = new HashMap<String, List<IaTraderIf.Pos>>();
            for (WeightedContract pos : selectedList) {
                String account = pos.getContract().getName();
                List<IaTraderIf.Pos> posList = accountMap.get(account);
                if (posList == null) {
                    posList = new ArrayList<IaTraderIf.Pos>();
                    accountMap.put(account, posList);
                }
                if (pos.getWeight() != 0) {
                    posList.add(new IaTraderIf.Pos(pos.getContract().getContractId(), pos.getWeight()));
                }
            }

            for (Map.Entry<String, List<IaTraderIf.Pos>> pair : accountMap.entrySet()) {
                final String account = pair.getKey();
                List<IaTraderIf.Pos> value = pair.getValue();

                if (value.size() > 0) {
                    hedgeAccount(owner.getContext().getPortfolioAnalysis().getPortfolio(), value.toArray(new IaTraderIf.Pos[value.size()]),
                            RiskNavLanguage.getInstance().translate("RiskNav.AllAccounts").equals(account) ? null : account);
                } else {
                    LogWriter.Warn(this, "Empty position list for hedge request!", account, Arrays.asList(selectedItems.toArray()));
                }
            }
            selectedItems.clear();
            owner.getContext().layoutComponents();
        }
    }

    /**
     * Real or account-specific portfolios receive the whole basket in one hedge call. Any other
     * portfolio is treated as VirtualPortfolioIf and gets each position added separately, skipping
     * entries with a contract id of zero or less or a size of zero. Without a trader nothing
     * happens beyond a warning.
     */
    private void hedgeAccount(PortfolioIf pf, IaTraderIf.Pos[] array, final String account) {
        LogWriter.Info(this, account != null ? account : "default", "Hedge position No.", array.length, owner.getDisplayName());

        IaTraderIf iti = Messages.getTrader();
        if (iti == null) {
            LogWriter.Warn(this, "Missing IA Trader, can't do the hedge!");
            return;
        }

        if (pf.isReal() || pf.isAccountSpecific()) {
            iti.hedgeBasket(account, pf, array);
        } else {
            for (IaTraderIf.Pos pos : array) {
                if (pos.getConId().getConid() <= 0 || pos.getSize() == 0) {
                    LogWriter.Info(this, "Skip invalid hedge position", pos.getConId(), pos.getSize());
                    continue;
                }

                LogWriter.Info(this, "Add hedge position into what-if", pos.getConId(), pos.getSize());
                iti.addSelectedPosition((VirtualPortfolioIf) pf, pos);
            }
        }
    }

    public int getSelectionCount() {
        return selectedItems.size();
    }

    public RiskNavConstants.Confidence getConfidence() {
        // Child portfolios ask the parent's controller, which in turn asks its own parent if it is
        // a child too.
        if (owner.isChild()) {
            return owner.getParent().getController().getConfidence();
        } else {
            return confidence;
        }
    }

    public void setConfidence(RiskNavConstants.Confidence confidenceIndex) {
        // Child portfolios forward the change so the top-level portfolio stores it.
        if (owner.isChild()) {
            owner.getParent().getController().setConfidence(confidenceIndex);
            return;
        }
        // Persisted and stored before the context check, so the value holds even without a
        // context.
        getSettings().setConfidence(confidenceIndex);
        confidence = confidenceIndex;

        RiskNavContext cont = owner.getContext();
        if (cont == null) {
            return;
        }
        owner.getContext().getTpsPanel().refreshCharts();

        // Only tabs with database access have their aggregation models and OSA results cleared.
        owner.getCategoryTabs().tabStream().filter(RiskSubscriptionController::hasBoundPortfolio)
            .forEach(RiskSubscriptionController::resetPortfolioState);

        PortfolioAnalysisIf ia = cont.getWhatIfPortfolioAnalysis();
        if (ia == null) {
            return;
        }
        // The what-if analysis receives the enum ordinal, so the order of the Confidence constants
        // is the index it sees.
        ia.setConfidenceIndex(confidenceIndex.ordinal());
    }

    public void applyBaseCurrency(Currency cur) {
        // Locked or archived portfolios ignore the change entirely, settings included.
        if (owner.isLocked() || owner.isArchived()) {
            return;
        }

        // The legs are read before the settings change; the pivot table is reset and refreshed
        // only when a context exists.
        List<String> accounts = accountLister.getLegsOf(owner);
        getSettings().setCurrency(cur);

        OlapModel sheet = null;
        RiskNavContext cont = owner.getContext();
        if (cont != null) {
            sheet = cont.getOlapModel();

            if (owner.getPivotTable() != null) {
                owner.getPivotTable().reset();
                owner.refreshPivot();
            }
        }

        // set in riskfeed
        for (String acct : accounts) {
            this.riskFeed.setBaseCurrency(acct, cur);
            LogWriter.Info(this, "Set portfolio base currency...", acct, cur);
        }

        // set sheet
        if (sheet != null) {
            // The sheet is recalculated only after each leg has the new currency.
            sheet.recalculate();
        }
    }

    /**
     * Sets the reference contract on all subscription legs of the portfolio and of its OSA contexts.
     *
     * @param conid the reference contract
     */
    public void applyReferenceContract(ContractID conid) {
        // A null or invalid id, a disabled feature, or a locked or archived portfolio leaves
        // settings and feed unchanged.
        if (conid == null || ContractID.INVALID_CONID.equals(conid) || !FeatureFlags.isReferenceContractEnabled()
                || owner.isLocked() || owner.isArchived()) {
            return;
        }

        // A new list, so adding the legs of each category's OSA context portfolios does not modify
        // the list the host returned.
        List<String> accounts = new ArrayList<String>(this.accountLister.getLegsOf(owner));
        for (RiskNavConstants.TabCategory category : RiskNavConstants.TabCategory.VALUES) {
            CategoryTabs tabs = owner.getCategoryTabs();
            if (tabs != null) {
                for (Portfolio cloned : tabs.getOsaContexts(category)) {
                    accounts.addAll(this.accountLister.getLegsOf(cloned));
                }
            }
        }

        // set in settings
        getSettings().setContractId(conid);

        // set in riskfeed
        for (String acct : accounts) {
            this.riskFeed.setReferenceContractID(acct, conid);
            LogWriter.Info(this, "Set portfolio reference contract...", acct, conid);
        }
        // the views showing the reference (status bar link, beta panel) hear of it
        owner.fireEvent(PortfolioListenerIf.PoEvent.REFERENCE_CONID, false);
    }

    public RiskNavSettings getSettings() {
        return settings;
    }

    public List<ReferenceContractOption> getMenuItems() {
        // Loads on first use; the returned list is an unmodifiable view of the loaded list.
        if (!menuLoaded) {
            loadMenuItems();
        }
        return Collections.unmodifiableList(menuItems);
    }

    public List<ReferenceContractOption> getPendingMenuItems() {
        return Collections.unmodifiableList(pendingMenuItems);
    }

    /**
     * Load the menu items from the reference data.
     */
    private void loadMenuItems() {
        // Checked again under the lock so only one thread loads. The flag is set in finally, so a
        // load that throws is not retried and leaves the list as it was when the exception came.
        synchronized (menuItems) {
            if (menuLoaded) {
                return;
            }
            try {
                menuItems.clear();
                menuItems.addAll(ReferenceDataProvider.getInstance().getReferenceContracts());
            } finally {
                menuLoaded = true;
            }
        }
    }

    public void addPendingMenuItem(Underlying item) {
        // Adds at most one option per contract id.
        if (!ReferenceContractOption.containsContract(pendingMenuItems, item.getContractId())) {
            ReferenceContractOption change = ReferenceContractOption.fromModel(item);
            pendingMenuItems.add(change);
        }
    }

    @Override
    public String toString() {
        // Combines the hex identity hash with the portfolio's display name.
        return "CR@" + Integer.toHexString(hashCode()) + owner.getDisplayName();
    }

    private static long currentSecondMillis() {
        // Truncates to whole seconds: 1234567 ms becomes 1234000 ms.
        return (System.currentTimeMillis() / 1000) * 1000;
    }

    public RiskFeedITF getRiskFeed() {
        return riskFeed;
    }

    public OsaPortfolio findTabState(RiskNavConstants.TabCategory category) {
        CategoryTabs root = owner.getCategoryTabs();
        // Null when the portfolio has no category tabs.
        return (root == null) ? null : root.findVolatilityTab(category);
    }

    public static boolean isRealPfCloned() {
        // The adapter keeps the flag as an int: any non-zero value reads as cloned, and the setter
        // writes 1 or 0.
        return Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().clonedRealPf() != 0;
    }

    public static void setRealPfCloned(boolean cloned) {
        Directory.getInstance().getIaAdapter().getJConQueryToolAdapter().clonedRealPf(cloned ? 1 : 0);
    }

    /**
     * Clears the aggregation model, and for OSA tabs also their results. A tab with a Regular OSA
     * session also has its summary model cleared, along with the results of the matching category
     * tab in that session's portfolio.
     */
    private static void resetPortfolioState(ProductPortfolio pf) {
        final BaseAggregationModel manager = pf.getAggregationModel();
        if (manager != null) {
            manager.clear();
        }

        if (!(pf instanceof OsaPortfolio)) {
            return;
        }
        final OsaPortfolio state = (OsaPortfolio) pf;
        state.clearResults();

        // the OSA tab's filtered (spread) model, where the tab has a Regular OSA session
        final BaseAggregationModel ps = state.getOsaPortfolio(OsaType.Regular) == null ? null : state.getSummaryModel();
        if (ps == null) {
            return;
        }
        ps.clear();
        final Portfolio real = state.getOsaPortfolio(OsaType.Regular);
        final OsaPortfolio vs = real.getCategoryTabs().findVolatilityTab(state.getCategory());
        vs.clearResults();
    }

    private static boolean hasBoundPortfolio(ProductPortfolio pf) {
        // True when the portfolio has database access.
        return (pf.getDbAccess() != null) ? true : false;
    }

    // Accessors used by the helper tasks of this controller

    static Portfolio ownerOf(RiskSubscriptionController controller) {
        // These package-level accessors let the helper tasks read and change this controller's
        // private state.
        return controller.owner;
    }

    static RiskNavSettings settingsOf(RiskSubscriptionController controller) {
        return controller.settings;
    }

    static RiskNavConstants.Confidence confidenceOf(RiskSubscriptionController controller) {
        return controller.confidence;
    }

    static void runInstallDbHandler(RiskSubscriptionController controller, boolean force) {
        controller.installDbHandler(force);
    }

    static boolean setRefreshPending(RiskSubscriptionController controller, boolean refreshPending) {
        // Returns the value just stored, so a caller can use the call inside an expression.
        controller.refreshPending = refreshPending;
        return refreshPending;
    }

    static void runApplyPause(RiskSubscriptionController controller, boolean pause) {
        // Callers must be on the event dispatch thread, as applyPause requires.
        controller.applyPause(pause);
    }

}
