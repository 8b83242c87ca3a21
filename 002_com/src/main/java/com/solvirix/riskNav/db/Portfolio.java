/*
 * Represents one portfolio session: its id and name (scenario sessions carry an OSA prefix before
 * the real portfolio's name), its window context, its database, lazily built category tabs and
 * subscription controller, listeners, position sizes, tracked and failed contracts, per-currency
 * conversion rates, and the accounts and clearings seen on the feed. Feed callbacks hand each
 * position list to the product tabs by category through TabCategoryIndex.applyToTabs; the resolve
 * path also records rates, accounts and clearings and then calls load. load checks the base
 * currency against the previous load and can clear the totals. Events reach the totals and then
 * the listeners through fireEvents, either at once or on the Swing event thread. close marks the
 * session closed, then queues the closing dialog and the database close on the event thread.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.model.PivotGrid;
import com.solvirix.pivot.util.CellFormatter;
import com.solvirix.pivot.util.PivotKey;
import com.solvirix.pivot.util.SymbolSelectionListener;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.Condition;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.CannotResolveStore.CashType;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.TradingType;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.PortfolioStatusBar;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import riskenv.ia.CustomerAccountIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.StudySnapshot;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.AccountITF;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.EADSeqSet;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.ValueWithCurrencyITF;

/**
 * One portfolio session of the Risk Navigator: its name, window context, database, product tabs
 * per category, subscriptions to the host's risk feed, listeners, positions, currency rates and
 * totals, and the closing sequence of its window.
 */
public class Portfolio implements Condition {

	/** Control flags the tasks read before branching; nothing changes them. The state and run flags are 0
	 * (the cache manager flushes, the cell editor makes its field), the mode and sync flags are not
	 * (the cache manager is created and guards a missing portfolio, the risk notifiers guard a null one). */
	private static int flag;
	/**
	 * Both flags are static, so every session reads the same values. No method here changes them.
	 */
	private static int mode = 1;
	/**
	 * A shared zero-length array; sentinel() returns this same instance on every call.
	 */
	private static final int[] SENTINEL = new int[0];

	/**
	 * Fixed at construction. Most name-based keys (getPortfolioKey, getAccountKey, getSchema) use
	 * name rather than id.
	 */
	private final String id;
	private String name;
	/**
	 * May be null. In that case useRiskFeed is false, isOffline is true, and clearGlobalRisk skips
	 * the unsubscribe.
	 */
	private final RiskFeedITF feed;
	/**
	 * Every database accessor (getDatabase, getOwner, getPositionStore and the rest) returns this
	 * one instance. getRdbms and its aliases return the separate rdbms field.
	 */
	private final RiskDatabase database;
	private RiskDatabase rdbms;
	/**
	 * Null until setContext. Every getter that goes through the window (pivot, status bar,
	 * selected category, host portfolio) returns null while it is unset.
	 */
	private RiskNavContext context;
	/**
	 * Used by getRootId to walk up to the top session, and by rateFor to fall back to the parent's
	 * rates. OsaPortfolio.applyModel sets it on scenario sessions.
	 */
	private Portfolio parent;

	/**
	 * Created on first use by getCategoryTabs, except while the subscription controller is being
	 * built.
	 */
	private CategoryTabs categoryTabs;
	/**
	 * Created on first use by getSubscriptionController.
	 */
	private RiskSubscriptionController subscriptionController;

	/**
	 * A copy-on-write list, so a listener can remove itself while events are being delivered, as
	 * the one-shot listener of TotalsModel.runOnNextUpdate does.
	 */
	private final List<PortfolioListenerIf> listeners = new CopyOnWriteArrayList<>();
	/** The listener of the contract selector opened last; ContractSelectorHandler replaces it. */
	ContractSelectionListener selectionListener;
	/**
	 * Created during field initialisation, before the constructor body sets id, name, feed and
	 * database.
	 */
	private final SymbolSelectionListener symbolHandler = new ContractSelectorHandler(this);
	/**
	 * Contract id to size. ConcurrentHashMap does not accept null values, which is why setPosition
	 * sends a null size to removePosition instead.
	 */
	private final Map<ContractID, Integer> positions = new ConcurrentHashMap<>();
	/**
	 * Holds contracts given a size here, plus contracts whose resolved position was non-empty.
	 * removePosition is the only place in this class that takes a contract out.
	 */
	private final Set<ContractID> trackedContracts = ConcurrentHashMap.newKeySet();
	/** Contracts whose positions the feed could not resolve, until they resolve. */
	private final Set<ContractID> failedContracts = ConcurrentHashMap.newKeySet();
	/**
	 * Filled by noteRates, one rate per settlement currency; a later rate for the same currency
	 * overwrites the earlier one. Null and NaN rates are never stored.
	 */
	private final Map<Currency, Double> rates = new ConcurrentHashMap<>();
	/** The account scope of the session's positions, under which the account's cash is kept */
	private AccountScope cashScope;
	/** The clearings of the feed's positions (from their portfolio's name). */
	private final Set<Clearing> clearings = ConcurrentHashMap.newKeySet();
	/** The accounts of the feed's positions by account id, in the order they came. */
	private final Map<String, AccountITF> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
	/** The alarms of the session, created on first use. */
	private AlarmContext alarmModel;
	/** The pivot key of the window's report. */
	private PivotKey pivotKey;
	/** Range of the custom price changes of the scenarios; null for the scenarios' default. */
	private Double customPriceChangeRange;
	/** The portfolio's total values (net liquidation, exposure…) by type and account scope. */
	private final PortfolioValues values = new PortfolioValues(this);

	private TradingType tradingType;
	/** When the feed's positions were last taken in. */
	private volatile long lastResolveTime;
	private String ibEntity;
	private JFrame closingDialog;
	private JFrame frame;

	/**
	 * Both flags are volatile, because test() and the readiness checks can be read off the thread
	 * that closes or loads the session.
	 */
	private volatile boolean closed;
	private volatile boolean loaded;
	private boolean readOnly;
	private boolean limited;
	private boolean includesEod;
	private boolean keepAlive;
	/** Contracts a partial session is limited to; null for the whole portfolio. */
	private Set<ContractID> selection;
	private TabCategory requiredCategory;
	private boolean checkRiskMode;
	private boolean checkRiskContext;
	private boolean pinned;
	private boolean virtual;
	private boolean enabled = true;
	private boolean updatesPaused;
	private boolean modified;
	private boolean selectedOption;
	private boolean betaWeighted;
	private boolean betaWeightedOption;
	private boolean dualPlots;
	/**
	 * True only while getSubscriptionController runs the controller's constructor. During that
	 * time getCategoryTabs creates no tabs and fireEvent reads no reference contract.
	 */
	private boolean makingController;
	private boolean newPortfolio;
	private boolean locked;
	private boolean archived;
	private boolean refreshState;
	/** The scenario the session's plots were set to; null for the one its name gives. */
	private OsaCustomScenario activeScenario;
	private final ViewSettings viewSettings = new ViewSettings();
	/** The formatter of the cells the window's position table shows. */
	private final CellFormatter cellFormatter = new CellFormatter();
	/** The base currency of the positions the feed last loaded. */
	private Currency loadedCurrency;

	/** Whether changes of resolved contracts refresh whole tabs rather than the changed contracts. */
	public boolean fullRefresh;

	/** Whether the session takes its positions from the host's risk feed. */
	public final boolean useRiskFeed;

	/**
	 * useRiskFeed is fixed here from whether a feed was given, and never changes afterwards.
	 */
	public Portfolio(String id, String name, RiskFeedITF feed, RiskDatabase database) {
		this.useRiskFeed = feed != null;
		this.id = id;
		this.name = name;
		this.feed = feed;
		this.database = database;
	}

	// ---- control flags -------------------------------------------------------------------------

	public static int getRunMode() {
		// getRunMode and stateFlag return the static flag; getSyncMode and modeFlag return the
		// static mode.
		return flag;
	}

	public static int getSyncMode() {
		return mode;
	}

	public static int modeFlag() {
		return mode;
	}

	public static int stateFlag() {
		return flag;
	}

	public static int[] sentinel() {
		return SENTINEL;
	}

	// ---- identity ------------------------------------------------------------------------------

	public String getId() {
		return id;
	}

	public String getSessionId() {
		return id;
	}

	public String getKey() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPortfolioName() {
		return name;
	}

	public String getTabName() {
		return name;
	}

	/**
	 * The saved study the session shows, by its time stamp, where the study holds a margin report (the daily P&L and net value
	 * totals are the report's); null for a live portfolio, whose day P&L the dashboard sums from its positions.
	 */
	public String getPortfolioId() {
		StudySnapshot study = getStudySnapshot();
		// Null when the host portfolio is not a what-if one, or when its study has no margin
		// report.
		return study == null || study.marginReport() == null ? null : study.timeStamp();
	}

	/** The name of the top session of this one's parents. */
	public String getRootId() {
		// Recurses up the parent links. A session with no parent returns its own name, so a
		// scenario session whose parent is the real session returns the real session's name.
		return parent == null ? name : parent.getRootId();
	}

	/** The key the database keeps the portfolio's rows and totals under. */
	public String getPortfolioKey() {
		return name;
	}

	/** The feed knows the portfolio by its name (cash, unresolved positions). */
	public String getAccountKey() {
		return getPortfolioName();
	}

	public String getAccountId() {
		return getPortfolioName();
	}

	/** The real portfolio's name that follows the OSA prefix in the names of its scenario sessions. */
	public String getSuffix() {
		// Index 1 of the split is the real portfolio's name; getScenario uses index 0.
		return OsaType.getSplittedRealPfNameFromOSA(name)[1];
	}

	public String getNameSuffix() {
		return getSuffix();
	}

	public String getDisplayName() {
		// Falls back to id when name is null. getStatus, nameOf and getFilePath all use it.
		return name == null ? id : name;
	}

	public static String nameOf(Portfolio portfolio) {
		// The argument must not be null.
		return portfolio.getDisplayName();
	}

	// ---- context, parent -----------------------------------------------------------------------

	public RiskNavContext getContext() {
		return context;
	}

	public RiskNavContext getRiskNavContext() {
		return context;
	}

	public RiskNavContext getRiskContext() {
		return context;
	}

	public RiskNavContext getActiveContext() {
		return context;
	}

	public RiskNavContext getAppContext() {
		return context;
	}

	public RiskNavContext getRiskNav() {
		return context;
	}

	public RiskNavContext contextOf() {
		return context;
	}

	public static RiskNavContext contextOf(Portfolio portfolio) {
		return portfolio.context;
	}

	/** The window (a frame, or the check-risk pane) that shows the portfolio. */
	public void setContext(RiskNavContext frame) {
		// notifyCash publishes cash only once both the host portfolio and cashScope are known.
		// Calling it here covers a window that arrives after the positions; onPositionsResolved
		// covers the opposite order.
		this.context = frame;
		notifyCash();
	}

	public void setParent(Portfolio parent) {
		// Every parent, master and base accessor below reads this one field.
		this.parent = parent;
	}

	public Portfolio getParent() {
		return parent;
	}

	public Portfolio getParentPortfolio() {
		return parent;
	}

	public Portfolio getBasePortfolio() {
		return parent;
	}

	public Portfolio getBaseManager() {
		return parent;
	}

	public Portfolio getFallback() {
		return parent;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public boolean hasBasePortfolio() {
		return parent != null;
	}

	public boolean hasBaseManager() {
		return parent != null;
	}

	public boolean isNested() {
		return parent != null;
	}

	public boolean isChild() {
		return parent != null;
	}

	/** A linked portfolio takes its plot settings from its master. */
	public boolean isLinked() {
		return parent != null;
	}

	public Portfolio getLinked() {
		return parent;
	}

	public Portfolio getMaster() {
		return parent;
	}

	public Portfolio getParentSet() {
		return parent;
	}

	public boolean hasParentContext() {
		return parent != null;
	}

	public Portfolio getParentContextStore() {
		return parent;
	}

	public Set<ContractID> getSelection() {
		return selection;
	}

	public boolean isWholePortfolio() {
		// A null selection means the whole portfolio. isBasket and isOnDemandOnly are both the
		// opposite of this.
		return selection == null;
	}

	/** The only category a partial session shows. */
	public TabCategory getRequiredCategory() {
		return requiredCategory;
	}

	public boolean isCheckRiskMode() {
		return checkRiskMode;
	}

	public boolean isCheckRiskContext() {
		return checkRiskContext;
	}

	public boolean isSubGroup() {
		return parent != null;
	}

	public Portfolio getMainGroup() {
		return parent;
	}

	/** An aggregate portfolio stands for the portfolios of its group (getLegsOf). */
	public boolean isAggregate() {
		// Aggregate only when the session reports more than one leg for this portfolio.
		return Messages.getSession().getLegsOf(this).size() > 1;
	}

	/** The host's portfolio this session shows. */
	public PortfolioIf getPortfolio() {
		// Null when there is no context or no portfolio analysis.
		return context == null || context.getPortfolioAnalysis() == null ? null : context.getPortfolioAnalysis().getPortfolio();
	}

	// ---- database, tabs, subscriptions ---------------------------------------------------------

	public RiskDatabase getDatabase() {
		return database;
	}

	public RiskDatabase getRiskDatabase() {
		return database;
	}

	public RiskDatabase getDataAccess() {
		return database;
	}

	public RiskDatabase getUpdaters() {
		return database;
	}

	public static RiskDatabase getDatabase(Portfolio portfolio) {
		return portfolio.database;
	}

	/** The database keeps the positions by portfolio and tab. */
	public RiskDatabase getPositionStore() {
		return database;
	}

	public RiskDatabase getRdbms() {
		return rdbms;
	}

	public RiskDatabase getRiskRdbms() {
		return rdbms;
	}

	public RiskDatabase getRdbmsSession() {
		return rdbms;
	}

	/**
	 * All these aliases go through getCategoryTabs, so they can return null while the subscription
	 * controller is being built.
	 */
	public CategoryTabs getTabbedRiskData() {
		return getCategoryTabs();
	}

	public CategoryTabs getTabbedData() {
		return getCategoryTabs();
	}

	public CategoryTabs getTabbed() {
		return getCategoryTabs();
	}

	public CategoryTabs getRiskData() {
		return getCategoryTabs();
	}

	public CategoryTabs getTabs() {
		return getCategoryTabs();
	}

	/** The portfolio's product tabs as the subscriptions group them. */
	public CategoryTabs getGroup() {
		return getCategoryTabs();
	}

	/** The product tabs the feed's positions are dispatched to. */
	public CategoryTabs getProductSet() {
		return getCategoryTabs();
	}

	/** The OSA tabs and their subscription models are kept with the product tabs. */
	public CategoryTabs getOsaManager() {
		return getCategoryTabs();
	}

	public CategoryTabs getOsaSet() {
		return getCategoryTabs();
	}

	public CategoryTabs getPortfolios() {
		return getCategoryTabs();
	}

	public CategoryTabs getContexts() {
		return getCategoryTabs();
	}

	public CategoryTabs getTabContexts() {
		return getCategoryTabs();
	}

	public CategoryTabs getDataStore() {
		return getCategoryTabs();
	}

	public CategoryTabs getCategoryData() {
		return getCategoryTabs();
	}

	public CategoryTabs getContractSets() {
		return getCategoryTabs();
	}

	public CategoryTabs getCategorySets() {
		return getCategoryTabs();
	}

	public CategoryTabs getOsaPortfolios() {
		return getCategoryTabs();
	}

	public CategoryTabs getContractSetGroup() {
		return getCategoryTabs();
	}

	public CategoryTabs getScenarioStore() {
		return getCategoryTabs();
	}

	public CategoryTabs getStructure() {
		return getCategoryTabs();
	}

	public CategoryTabs getProductRegistry() {
		return getCategoryTabs();
	}

	public CategoryTabs getProductModel() {
		return getCategoryTabs();
	}

	/**
	 * A new TabData on every call. It holds no state and reads the outer session's tabs each time.
	 */
	public TabData getData() {
		return new TabData();
	}

	/** The trades of the shown tab: its data. */
	public TabData getTrades() {
		return getData();
	}

	/** The data of the tab the window shows: its resolved positions and those still pending. */
	public class TabData {

		public boolean hasData() {
			// With no window the selected category is null; whether a tab is then found is up to
			// findTab.
			ProductPortfolio tab = getCategoryTabs().findTab(getSelectedCategory());
			return tab != null && tab.isLoaded();
		}

		public boolean hasChanges() {
			ProductPortfolio tab = getCategoryTabs().findTab(getSelectedCategory());
			return tab != null && tab.hasPendingPositions();
		}

		/** The issuers of the bond tab's positions; null without a bond tab. */
		public BondRiskModel getIssuers() {
			return getCategoryTabs().getBondTab();
		}
	}

	/** The OSA scenario session of the type reloads its tab of the category. */
	public void refreshTab(OsaType type, TabCategory category) {
		// Looks up the scenario session of the type and category, then that session's own tab. It
		// does nothing if either lookup finds nothing.
		Portfolio osa = getCategoryTabs().getOsaContext(category, type);
		ProductPortfolio tab = osa == null ? null : osa.getCategoryTabs().findTab(category);
		if (tab != null) {
			tab.refreshData();
		}
	}

	/**
	 * The real portfolio's entries leave the plots: the tabs' aggregations are built again (they read
	 * whether the real portfolio is cloned), the reasons are logged.
	 */
	public void removeByKeys(List<String> reasons) {
		// Logged first, then the tabs release their aggregations, then POSITION_REMOVED is fired
		// to the totals and the listeners, queued unless already on the event thread.
		LogWriter.Info(this, new Object[] { reasons, getStatus() });
		getCategoryTabs().releaseDetails();
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.POSITION_REMOVED), false);
	}

	public void removeNames(List<String> reasons) {
		removeByKeys(reasons);
	}

	public RiskModel getRiskModel() {
		// A new RiskModel on every call; reset acts on the session's current tabs.
		return new RiskModel();
	}

	/** The session's risk calculations: a reset drops the tabs' aggregations, built again from the positions. */
	public class RiskModel {
		public RiskModel getCalculator() {
			return this;
		}

		public void reset() {
			getCategoryTabs().releaseDetails();
		}
	}

	/** The shown tab reloads its data. */
	public void refreshModel() {
		// Does nothing when no tab matches the shown category, or when there is no window.
		ProductPortfolio tab = getCategoryTabs().findTab(getSelectedCategory());
		if (tab != null) {
			tab.refreshData();
		}
	}

	/** The views of the session refresh (at once when now is set): the window's grid reads the changed data. */
	public void refresh(boolean now) {
		// Listeners hear SHOULD_REFRESH first. The measure cache is then refreshed on the calling
		// thread before the grid's refresh is queued, so the grid reads refreshed measures.
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.SHOULD_REFRESH), now);
		if (context != null && context.getOlapModel() != null) {
			RiskCacheManager.getInstance().forceMeasureRefresh(this);
			SwingUtilities.invokeLater(context.getOlapModel()::refresh);
		}
	}

	/** The tab shown now reloads its data. */
	public void tabChanged() {
		refreshModel();
	}

	public void reloadModel() {
		refreshModel();
	}

	/** The views of the session, plots among them, refresh; nothing without a session. */
	public static void refreshPlots(Portfolio portfolio) {
		if (portfolio != null) {
			portfolio.refresh(false);
		}
	}

	public void saveSettings() {
		// Goes through getSubscriptionController, which builds the controller if it does not exist
		// yet.
		getSettings().save();
	}

	/** The tab the window shows: its category's tab, or all tabs when it has none. */
	public NavContext getNavContext() {
		return getCategoryTabs().getTabOrSelf(getSelectedCategory());
	}

	/** The category of the tab the portfolio's window shows; null without a window. */
	public TabCategory getSelectedCategory() {
		TabModel tabs = context == null ? null : context.getTabModel();
		// Null when there is no window or no tab model.
		return tabs == null ? null : tabs.getTabCategory();
	}

	public TabCategory getCategory() {
		return getSelectedCategory();
	}

	public TabCategory getTabCategory() {
		return getSelectedCategory();
	}

	public TabCategory getCurrentTabCategory() {
		return getSelectedCategory();
	}

	/** None while the subscription controller is made: it applies a kept reference contract to the tabs' scenarios, which need it. */
	public synchronized CategoryTabs getCategoryTabs() {
		// Both this method and getSubscriptionController lock the session. While the controller is
		// being built, other threads wait, and calls from the constructing thread get the existing
		// tabs or null. Outside that window, the one instance is created once and then kept.
		if (categoryTabs == null && !makingController) {
			categoryTabs = new CategoryTabs(this);
		}
		return categoryTabs;
	}

	/**
	 * Every controller alias below goes through getSubscriptionController, so the first of them to
	 * be called builds the controller.
	 */
	public RiskSubscriptionController getSubscriptions() {
		return getSubscriptionController();
	}

	public RiskSubscriptionController getSubscriptionManager() {
		return getSubscriptionController();
	}

	/** The subscriptions that the host's hide/show suspends and reactivates. */
	public RiskSubscriptionController getUpdater() {
		return getSubscriptionController();
	}

	public RiskSubscriptionController getEngine() {
		return getSubscriptionController();
	}

	/** The subscriptions are also the flag the database reads for the cash positions. */
	public RiskSubscriptionController getController() {
		return getSubscriptionController();
	}

	public RiskSubscriptionController getFlag() {
		return getSubscriptionController();
	}

	/** The settings stored under the session's tab name. */
	public RiskNavSettings getSettings() {
		return getSubscriptionController().getSettings();
	}

	/** The preferences panel of the portfolio's window; null without a window. */
	public PositionInsertPanel getPreferences() {
		return context == null ? null : context.getPositionInsertPanel();
	}

	/** Opens the host's contract selector on a symbol typed in the window; the pick joins the what-if portfolio. */
	public SymbolSelectionListener getSymbolHandler() {
		return symbolHandler;
	}

	/** The contract selector opens over the window's new-position row, while this portfolio is active. */
	PositionInsertPanel getSelectorPanel() {
		return getPreferences();
	}

	Portfolio getSelectorState() {
		return this;
	}

	public RiskNavContext getRiskSession() {
		return context;
	}

	public RiskNavContext getNotifier() {
		return context;
	}

	/** Confidence and the other risk settings are kept by the subscriptions. */
	public RiskSubscriptionController getRiskSettings() {
		return getSubscriptionController();
	}

	/** The plots' confidence is set through the subscriptions. */
	public RiskSubscriptionController getPlotModel() {
		return getSubscriptionController();
	}

	/** The custom expiry dates of the categories are subscribed by the subscriptions. */
	public RiskSubscriptionController getExpiryModel() {
		return getSubscriptionController();
	}

	public RiskSubscriptionController getScanSettings() {
		return getSubscriptionController();
	}

	public boolean isSuspended() {
		return getSubscriptionController().isSuspended();
	}

	/** Plot settings (confidence and the like) are kept by the subscription manager. */
	public RiskSubscriptionController getPlotSettings() {
		return getSubscriptionController();
	}

	/** The on-demand services (VaR, positions) are held by the subscriptions. */
	public RiskSubscriptionController getOnDemand() {
		return getSubscriptionController();
	}

	public RiskSubscriptionController getServices() {
		return getSubscriptionController();
	}

	public RiskSubscriptionController getOnDemandServices() {
		return getSubscriptionController();
	}

	/** Margin is left out for a session without on-demand services (a new portfolio). */
	public boolean isMarginExcluded() {
		// No on-demand positions means margin is left out.
		return getSubscriptionController().getOnDemandPositions() == null;
	}

	/** The database that owns the session's tables; its executor runs the session's updates. */
	public RiskDatabase getOwner() {
		return database;
	}

	/** The session's stored parameters as the database tasks read them. */
	public Config getConfig() {
		// A new Config on every call. Its getters read the session's live enabled flag and base
		// currency.
		return new Config();
	}

	public Config getApplicationParameters() {
		return getConfig();
	}

	/** Whether the session's values are kept in the database, and its base currency. */
	public class Config {

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isPersistent() {
			return isEnabled();
		}

		public Currency getKey() {
			return getBaseCurrency();
		}

		public Currency getCurrency() {
			return getKey();
		}
	}

	/**
	 * The OSA scenario this scenario session shows: the model, among the volatility tabs of the
	 * host's sessions, whose id is the prefix of this session's name; null for a real session.
	 */
	public OsaCustomScenario getScenario() {
		// A scenario set through ScenarioManager takes precedence over the name lookup.
		if (activeScenario != null) {
			return activeScenario;
		}
		// Index 0 of the split name is the scenario id. Null means a real session.
		String scenarioId = OsaType.getSplittedRealPfNameFromOSA(name)[0];
		if (scenarioId == null) {
			return null;
		}
		// Searches every session's volatility tabs across every OSA type and returns the first
		// model whose id matches. The cost grows with sessions times tabs times types.
		for (Portfolio session : Messages.getObserver().getSessions()) {
			for (OsaPortfolio tab : session.getCategoryTabs().getVolatilityTabs()) {
				for (OsaType type : OsaType.VALUES) {
					OsaCustomScenario model = tab.getOsaModel(type);
					if (model != null && scenarioId.equals(model.getScenarioId())) {
						return model;
					}
				}
			}
		}
		return null;
	}

	public ScenarioManager getScenarioManager() {
		return new ScenarioManager();
	}

	public ScenarioManager getScenarioRegistry() {
		return getScenarioManager();
	}

	/** Sets the session's scenario: the OSA model of the tab that has the id; none when the tab has no such model. */
	public class ScenarioManager {

		/**
		 * Only an OsaPortfolio tab can match.
		 */
		public void setScenario(String id, NavContext tab) {
			OsaCustomScenario found = null;
			if (tab instanceof OsaPortfolio) {
				for (OsaType type : OsaType.VALUES) {
					OsaCustomScenario model = ((OsaPortfolio) tab).getOsaModel(type);
					// The loop does not stop at a match, so if two types share the id, the later
					// type in OsaType.VALUES wins.
					if (model != null && id.equals(model.getScenarioId())) {
						found = model;
					}
				}
			}
			// No match stores null, which sends getScenario back to the lookup by name.
			activeScenario = found;
		}

		public void activate(String id, NavContext tab) {
			setScenario(id, tab);
		}
	}

	public OsaCustomScenario getHeader() {
		return getScenario();
	}

	public boolean isScenarioActive() {
		return getScenario() != null;
	}

	/** The OSA type of a scenario session: the longest type prefix its name starts with; null for a real session. */
	public OsaType getOsaType() {
		OsaType type = null;
		for (OsaType t : OsaType.VALUES) {
			// When one type's prefix is itself a prefix of another's, a name starting with the
			// longer one gets the longer type. A null name gives null.
			if (name != null && name.startsWith(t.getPrefix()) && (type == null || t.getPrefix().length() > type.getPrefix().length())) {
				type = t;
			}
		}
		return type;
	}

	/** A scenario session has a secondary: the real session its name's suffix names. */
	public boolean hasSecondary() {
		return getOsaType() != null;
	}

	public Portfolio getSecondary() {
		// The real session is found by the name suffix. It is null for a real session or when no
		// session has that name.
		return hasSecondary() ? Messages.getObserver().getSessionByName(getSuffix()) : null;
	}

	public synchronized RiskSubscriptionController getSubscriptionController() {
		if (subscriptionController == null) {
			// The flag is set before construction and cleared in finally, even if the constructor
			// throws. In that case the field stays null and the next call tries again.
			makingController = true;
			try {
				subscriptionController = new RiskSubscriptionController(this, feed);
			} finally {
				makingController = false;
			}
		}
		return subscriptionController;
	}

	/** The session takes the pivot key of its window's report; returns the key it held before. */
	public UnaryOperator<PivotKey> getPivotState() {
		// Each call of the operator stores the new key and returns the one held before; the first
		// call returns null.
		return key -> {
			PivotKey previous = pivotKey;
			pivotKey = key;
			return previous;
		};
	}

	/** The OLAP schema of the session's reports is named after the portfolio. */
	public String getSchema() {
		return getPortfolioName();
	}

	/** The alarms of the session: one per session, created on first use. */
	public synchronized AlarmContext getAlarmModel() {
		// Created once under the session's lock, so concurrent first calls share one AlarmContext.
		if (alarmModel == null) {
			alarmModel = new AlarmContext(this);
		}
		return alarmModel;
	}

	public AlarmContext getAlarmContext() {
		return getAlarmModel();
	}

	public Double getCustomPriceChangeRange() {
		return customPriceChangeRange;
	}

	/** The scenarios' parameters: the range of their custom price changes. */
	public Double getScenarioSettings() {
		return customPriceChangeRange;
	}

	public Double getRiskParameters() {
		return customPriceChangeRange;
	}

	public PivotTable getPivotTable() {
		return context == null ? null : context.getPivotTable();
	}

	public PivotTable getPivot() {
		return getPivotTable();
	}

	public PivotModel getViewModel() {
		PivotTable pivot = getPivotTable();
		// Null when there is no window or no pivot table.
		return pivot == null ? null : pivot.getModel();
	}

	public CellFormatter getCellFormatter() {
		return cellFormatter;
	}

	public Exporter getExporter() {
		return new Exporter();
	}

	/** Writes the report's grid to a file the user picks, named after the report. */
	public class Exporter {

		/** Tab-separated, as spreadsheets read it. */
		public void export(String name) {
			// An empty quote leaves values bare. The tab separator gives a .tsv file.
			write(name + ".tsv", "", "\t");
		}

		public void exportExcel(String name) {
			// Writes the same tab-separated file as export.
			export(name);
		}

		public void exportCsv(String name, String quote, String separator) {
			write(name + ".csv", quote, separator);
		}

		private void write(String fileName, String quote, String separator) {
			PivotTable pivot = getPivotTable();
			// With no pivot table, no file dialog opens and nothing is written.
			if (pivot == null) {
				return;
			}
			PivotGrid table = pivot.getTable();
			JFileChooser chooser = new JFileChooser();
			chooser.setSelectedFile(new File(fileName));
			// The dialog is owned by the window when there is one. Any answer other than approve
			// returns without writing.
			if (chooser.showSaveDialog(context == null ? null : context.getWindow()) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			// Written as UTF-8; try-with-resources closes the writer on every exit.
			try (PrintWriter out = new PrintWriter(chooser.getSelectedFile(), "UTF-8")) {
				// Row -1 is the header of column names, followed by every data row. For example, 2
				// rows by 3 columns give 3 lines.
				for (int row = -1; row < table.getRowCount(); row++) {
					StringBuilder line = new StringBuilder();
					for (int col = 0; col < table.getColumnCount(); col++) {
						Object value = row < 0 ? table.getColumnName(col) : table.getCellText(row, col); // as the grid shows it
						// The separator goes before every column except the first, each value is
						// wrapped in the quote on both sides, and a null cell becomes empty.
						line.append(col == 0 ? "" : separator).append(quote).append(value == null ? "" : value).append(quote);
					}
					out.println(line);
				}
			} catch (IOException e) {
				// A failure to open or write is only logged.
				LogWriter.Warn(Portfolio.this, e);
			}
		}
	}

	public void refreshPivot() {
		PivotTable pivot = getPivotTable();
		if (pivot != null) {
			pivot.refresh();
		}
	}

	/** The saved study of a what-if portfolio; null for a real one. */
	public StudySnapshot getStudySnapshot() {
		PortfolioIf portfolio = getPortfolio();
		// Null when the host portfolio is missing or is not a what-if portfolio.
		return portfolio instanceof VirtualPortfolioIf ? ((VirtualPortfolioIf) portfolio).getStudySnapshot() : null;
	}

	/** Totals are loaded from the database unless the session is limited to memory. */
	public boolean isDatabaseLoadEnabled() {
		return !limited;
	}

	/** A portfolio of the host that is not specific to one account covers all its accounts. */
	public boolean isAllAccounts() {
		PortfolioIf portfolio = getPortfolio();
		// False when there is no host portfolio.
		return portfolio != null && !portfolio.isAccountSpecific();
	}

	public boolean hasMultipleAccounts() {
		return isAllAccounts();
	}

	/** The positions come from more than one account (a what-if portfolio of one account keeps its per-account measures: Avg Cost, P&L). */
	public boolean isMultiAccount() {
		return hasRowAccounts();
	}

	/** The session's own account: that of its positions (the first one taken in); null before any. */
	public AccountITF getAccountInfo() {
		synchronized (accounts) {
			// The LinkedHashMap keeps insertion order, so this is the first account taken in. The
			// lock covers the iterator.
			return accounts.isEmpty() ? null : accounts.values().iterator().next();
		}
	}

	public AccountITF getAccountItf() {
		return getAccountInfo();
	}

	/** The display name of one of the accounts of the session's positions; the id itself for another account. */
	public String getAccountName(String accountId) {
		AccountITF account = accounts.get(accountId);
		// An unknown id is returned unchanged.
		return account == null ? accountId : account.displayName();
	}

	public AccountITF getPositionKey() {
		return getAccountInfo();
	}

	/** The rows name the accounts when the positions come from more than one. */
	public boolean hasRowAccounts() {
		// Counts distinct account ids seen in resolved positions. isMultiAccount, isAccountScoped
		// and isCurrentAccountScoped all derive from it.
		return accounts.size() > 1;
	}

	/** The scopes of the rows a selection covers: the rows are keyed by their positions' accounts, so a selection of all accounts covers each account's rows. */
	public List<AccountScope> scopesOf(AccountScope selection) {
		// A selection of one account is returned unchanged. An all-accounts selection becomes one
		// scope per account seen, in arrival order, and is empty before any position resolves.
		if (!selection.getAccount().isAll()) return Collections.singletonList(selection);
		synchronized (accounts) {
			return accounts.values().stream().map(a -> selection.withAccount(Account.of(a))).collect(Collectors.toList());
		}
	}

	/** The session's positions come from more than one clearing. */
	public boolean isMultiClearing() {
		// Counts distinct clearings seen in resolved positions. It is never reduced here, so it
		// only grows.
		return clearings.size() > 1;
	}

	/** A clearing filter applies when the positions come from more than one clearing. */
	public boolean isClearingSupported() {
		return isMultiClearing();
	}

	/** Positions cleared away are part of the portfolio: its net value then includes them. */
	public boolean isAwayIncluded() {
		return clearings.contains(Clearing.Away);
	}

	public boolean isClearingAware() {
		return isMultiClearing();
	}

	public boolean isClearingScoped() {
		return isMultiClearing();
	}

	/** The session's rows are one account's: its positions come from one account (a real portfolio's, or a what-if one's started from it). */
	public boolean isAccountScoped() {
		return !isMultiAccount();
	}

	// ---- listeners and events ------------------------------------------------------------------

	public void addListener(PortfolioListenerIf listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PortfolioListenerIf listener) {
		listeners.remove(listener);
	}

	public void addPortfolioListener(PortfolioListenerIf listener) {
		addListener(listener);
	}

	public void removePortfolioListener(PortfolioListenerIf listener) {
		removeListener(listener);
	}

	/**
	 * Tells every listener about the event, as the program's classes fire it: with {@code notifyInSession} (a
	 * position's change; a total's PortfolioTotalValueType.notifyInSession) the session's totals hear it too, and
	 * all hear it at once; else later on the event thread, unless already on it. A value without an event of its
	 * own (null) tells no one.
	 */
	public void fireEvent(PortfolioListenerIf.PoEvent event, boolean notifyInSession) {
		// the manual betas kept for the reference chosen now (before it was chosen) reach the session's risk tables; not while the controller that fires it is made (its settings are not yet the session's)
		final ContractID reference = event == PortfolioListenerIf.PoEvent.REFERENCE_CONID && !makingController ? getReferenceConid() : null;
		// The reference contract is read only for REFERENCE_CONID and only outside controller
		// construction. Reading it then would call getSubscriptionController while its field is
		// still null and start building a second controller. The manual-beta update calls
		// refresh(true) when it completes, and is posted only if the contract store knows the
		// reference.
		if (reference != null && Messages.getContractStore().containsContract(reference))
			database.getDispatcher().postManualBetaUpdate(this, () -> refresh(true), Messages.getContractStore().getEntry(reference), getName(), reference, 0L, Flag.NULL_INSTANCE);
		// A null event informs nobody. It cannot trigger the beta step either, because it is not
		// REFERENCE_CONID.
		if (event != null)
			fireEvents(EnumSet.of(event), notifyInSession, notifyInSession);
	}

	/** Tells the session's totals and every listener about the session's own events. */
	private void fireEvents(Set<PortfolioListenerIf.PoEvent> events, boolean now) {
		// The session's own events always reach the totals.
		fireEvents(events, now, true);
	}

	private void fireEvents(Set<PortfolioListenerIf.PoEvent> events, boolean now, boolean inSession) {
		Runnable notify = () -> {
			// The totals get their own copy of the set and update before the listeners, so
			// listeners read totals that already reflect the events.
			if (inSession)
				values.onPositionEvents(EnumSet.copyOf(events));
			new ListenersNotifier(this, events).run();
			if (events.contains(PortfolioListenerIf.PoEvent.NET_LIQUIDATION_VALUE) && context != null && context.getOlapModel() != null)
				SwingUtilities.invokeLater(context.getOlapModel()::refresh); // the grid's columns relative to it (RelativeToNLV) read it again
		};
		// Runs inline when asked to or when already on the event thread; otherwise it is queued
		// there.
		if (now || SwingUtilities.isEventDispatchThread()) {
			notify.run();
		} else {
			SwingUtilities.invokeLater(notify);
		}
	}

	/** The session the events are about (the notifier tasks' owner); null without one. */
	static Portfolio portfolioOf(Portfolio owner) {
		return owner;
	}

	/** The listeners registered now. */
	static PortfolioListenerIf[] listenersOf(Portfolio owner) {
		// Returns a snapshot array, so listeners added or removed afterwards do not affect a loop
		// over it.
		return owner.listeners.toArray(new PortfolioListenerIf[0]);
	}

	public void fireValuesChanged() {
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.NET_LIQUIDATION_VALUE), false);
	}

	public void notifyChange(boolean now) {
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.GLOBAL_RISK_CHANGED), now);
	}

	public void clearGlobalRisk() {
		if (feed != null) {
			// The unsubscribe needs a feed, but GLOBAL_RISK_CHANGED is fired either way.
			feed.unsubscribeGlobalRiskMeasures(id);
		}
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.GLOBAL_RISK_CHANGED), false);
	}

	// ---- positions -----------------------------------------------------------------------------

	public void setPosition(ContractID conid, Integer size) {
		// A null size removes the position, because the concurrent map cannot store null.
		if (size == null) {
			removePosition(conid);
			return;
		}
		positions.put(conid, size);
		trackedContracts.add(conid);
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED), false);
	}

	public void applyPositionChange(ContractID conid, Integer change) {
		if (change != null) {
			// Adds the change to any existing size. For example, 5 with a change of -2 gives 3,
			// and an absent contract starts at the change. A result of 0 stays in the map.
			positions.merge(conid, change, Integer::sum);
			trackedContracts.add(conid);
			fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED), false);
		}
	}

	public void removePosition(ContractID conid) {
		// POSITION_REMOVED fires even when the contract was not held.
		positions.remove(conid);
		trackedContracts.remove(conid);
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.POSITION_REMOVED), false);
	}

	public void removeContract(ContractID conid) {
		removePosition(conid);
	}

	/** An empty position of a contract that never resolved leaves the session. */
	public void contractResolved(ContractID conid) {
		removePosition(conid);
	}

	public static Set<ContractID> getTrackedContracts(Portfolio portfolio) {
		// Returns the live set, not a copy.
		return portfolio.trackedContracts;
	}

	/** The positions an order's check looks at: all of the portfolio's, by tab (the first one's tab is the check-risk pane's). */
	public SelectionModel getSelectionModel() {
		// The positions are sorted by their contract's tab category, and the LinkedHashSet keeps
		// that order. The positions are collected again on every call.
		return () -> getCategoryTabs().collectPositions().stream().sorted(java.util.Comparator.comparing(p -> p.getContract().getTabCategory()))
				.collect(Collectors.toCollection(java.util.LinkedHashSet::new));
	}

	public interface SelectionModel {
		Set<ScenarioPosition> getSelectedPositions();
	}

	/** The session's positions in the contract; empty when it holds none. */
	public Set<ScenarioPosition> getLegs(ContractID conid) {
		// Gathers every tab's positions and keeps those whose conid equals the argument.
		return getCategoryTabs().collectPositions().stream().filter(p -> conid.equals(p.getConid())).collect(Collectors.toSet());
	}

	/** The cash balances by currency: the sizes of the session's cash positions (a cash contract named after its currency; EUR.USD is a currency pair). */
	public Map<Currency, Double> getCashBalances() {
		Map<Currency, Double> cash = new HashMap<>();
		// Keeps cash contracts whose symbol equals their currency code and sums the sizes per
		// currency. For example, EUR cash of 100 and 50 gives EUR 150, while a pair whose symbol
		// differs from its currency is left out.
		for (ScenarioPosition p : getCategoryTabs().collectPositions())
			if (p.getContract().getAssetType() == com.ib.jolt.ref.contract.Contract.AssetType.CASH && p.getCurrency().getCode().equals(p.getContract().getSymbol()))
				cash.merge(p.getCurrency(), p.getPositionSize().doubleValue(), Double::sum);
		return cash;
	}

	/** The contracts still resolving, those that failed to resolve and those whose plots wait for their scans (pending). */
	public Set<ContractID> getContractIds(boolean resolving, boolean failed, boolean plot) {
		// The flags combine: resolving adds each tab's contract-description keys, plot adds each
		// tab's pending set, and failed adds the feed's failed contracts.
		Set<ContractID> conids = new HashSet<>();
		getCategoryTabs().tabStream().forEach(tab -> {
			if (resolving) {
				conids.addAll(tab.getContractDescriptions().keySet());
			}
			if (plot) {
				ProductPortfolio.getPendingSet(tab).forEachContract(conids::add);
			}
		});
		if (failed) {
			conids.addAll(failedContracts);
		}
		return conids;
	}

	public Set<ContractID> getConids(boolean resolving, boolean failed, boolean plot) {
		return getContractIds(resolving, failed, plot);
	}

	/** One line on the session for the debug dump. */
	public String getSummary() {
		return getDisplayName() + " positions=" + positions.size() + " tracked=" + trackedContracts.size() + " failed=" + failedContracts.size()
				+ " pending=" + getPendingCount() + " loaded=" + loaded + " closed=" + closed + " live=" + isLive();
	}

	/** The session's position sizes by contract for the debug dump. */
	public String getDetails() {
		return String.valueOf(positions);
	}

	/** All the positions the tabs hold, resolved or pending (the status bar's "Loaded: resolved / all"). */
	public int getTotalPositionCount() {
		// Resolved positions across the tabs plus every tab's pending count.
		return getCategoryTabs().getResolvedCount() + getPendingCount();
	}

	public boolean isEmpty() {
		// Looks only at this session's own size map and tracked set, not at the tabs.
		return positions.isEmpty() && trackedContracts.isEmpty();
	}

	// ---- the feed's position events, dispatched to the product tabs by category ----------------

	public void onPositionsResolving(List<RiskPositionITF> positions) {
		TabCategoryIndex.applyToTabs(this, null, positions, new RemovePositionsCallback(this));
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.RESOLVING), false);
	}

	/** The tabs take the resolved positions into the database; the session then counts as loaded. */
	public void onPositionsResolved(List<RiskPositionITF> positions) {
		// Rates are recorded before the tabs take the batch, so the database writes and notifyCash
		// use this batch's rates.
		noteRates(positions);
		TabCategoryIndex.applyToTabs(this, null, positions, new AddPositionsCallback(this));
		if (!positions.isEmpty())
			cashScope = DbUtils.scopeOf(positions.get(0));
		notifyCash();
		lastResolveTime = System.currentTimeMillis();
		for (RiskPositionITF position : positions) {
			clearings.add(Clearing.getClearingFromPosition(position));
			AccountITF account = position.getAccount();
			if (account != null) {
				// putIfAbsent keeps the first AccountITF seen for an id, which preserves the order
				// getAccountInfo relies on.
				accounts.putIfAbsent(account.account(), account);
			}
			ContractID conid = position.getContractRisk().getContractParameter().getConid();
			// A contract that resolves leaves the failed set. Only a non-empty position makes it
			// tracked; an empty one does not remove it.
			failedContracts.remove(conid);
			if (position.isNonEmptyPosition()) {
				trackedContracts.add(conid);
			}
		}
		// Runs for every batch, even an empty one.
		load();
	}

	/** The account's cash, dividends and interest by currency go into the cash table (the P&L tab's cash rows), under the positions' account scope, once the window shows the host's portfolio. */
	private void notifyCash() {
		// A what-if portfolio supplies its account's cash, dividends and interest. A real
		// portfolio has no such account.
		CustomerAccountIf account = getPortfolio() instanceof VirtualPortfolioIf ? ((VirtualPortfolioIf) getPortfolio()).getCustomerAccount() : null;
		// Nothing is published before the host portfolio and the cash scope are both known.
		if (getPortfolio() == null || cashScope == null)
			return;
		Map<Currency, Double> none = Collections.emptyMap(); // a real portfolio (no what-if account): the cash positions the feed delivers
		Map<CashType, Map<AccountScope, Map<Currency, Double>>> cash = new java.util.EnumMap<>(CashType.class);
		cash.put(CashType.Cash, Collections.singletonMap(cashScope, account != null ? account.getCashPositions() : getCashBalances()));
		cash.put(CashType.Dividend, Collections.singletonMap(cashScope, account != null ? account.getNetDividend() : none));
		cash.put(CashType.Interest, Collections.singletonMap(cashScope, account != null ? account.getNetInterest() : none));
		// The rates are copied into a new map, so the database gets a snapshot that later feed
		// rates do not change.
		database.notifyFxRates(this, getController(), cash, new HashMap<>(rates), getPortfolioName());
	}

	/** Keeps the feed's rate from each position's settlement currency into the base currency. */
	private void noteRates(List<RiskPositionITF> positions) {
		for (RiskPositionITF position : positions) {
			Currency currency = position.getContractRisk().getContractParameter()
					.getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
			Double rate = position.getPositionRisk() == null ? null
					: position.getPositionRisk().getExtendedAttribute(RiskPositionDescriptors.CURRENCY_CONVERSION_RATE);
			// Ignored when the currency is missing or the rate is null or NaN.
			if (currency != null && rate != null && !rate.isNaN()) {
				rates.put(currency, rate);
			}
		}
	}

	public void onPositionsResolveFailed(HashMap<ContractID, String> reasons) {
		// Failed contracts are recorded before the tabs hear the reasons, so getContractIds can
		// report them right away.
		failedContracts.addAll(reasons.keySet());
		getCategoryTabs().tabStream().forEach(tab -> tab.onResolveFailed(reasons));
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.RESOLV_FAILED), false);
	}

	public void onPositionsCannotResolve(List<RiskPositionITF> positions) {
		TabCategoryIndex.applyToTabs(this, null, positions, new RefreshPositionsCallback(this));
	}

	public void onContractRiskChanged(List<RiskPositionITF> positions) {
		TabCategoryIndex.applyToTabs(this, null, positions,
				(PositionVisitor<Object>) (tab, live, volTab, aux) -> tab.onContractRiskChanged(live));
	}

	/** The tabs take the new sizes into the database; the listeners hear of it once it holds them. */
	public void onPositionSizeChanged(List<RiskPositionITF> positions) {
		TabCategoryIndex.applyToTabs(this, null, positions,
				(PositionVisitor<Object>) (tab, live, volTab, aux) -> tab.onPositionSizeChanged(live));
		// Posted to the database dispatcher after the tabs' work. From there fireEvents queues the
		// event on the event thread, unless it is already running there.
		database.getDispatcher().post(() -> fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED), false));
	}

	public void onExtAttribsChanged(List<RiskPositionITF> positions, EADSeqSet changed) {
		// Rates are updated before the tabs see the changed attributes. OsaPortfolio uses them for
		// the conversion-rate update.
		noteRates(positions);
		TabCategoryIndex.applyToTabs(this, null, positions, (PositionVisitor<Object>) (tab, live, volTab, aux) -> {
			tab.onExtAttribsChanged(live, changed);
			return false;
		});
	}

	// ---- currency, rates, totals ---------------------------------------------------------------

	/** The session's data an exposure fee report is shown against: the base currency. */
	public Currency getSessionData() {
		return getBaseCurrency();
	}

	/** The base currency the user chose, else the account's currency: US dollars, in which the host reports the account. */
	public Currency getBaseCurrency() {
		RiskNavSettings settings = getSettings();
		Currency chosen = settings == null ? null : settings.getCurrency();
		// Never null: without settings or a chosen currency, it is US dollars.
		return chosen == null ? Currency.USD : chosen;
	}

	public Currency getCurrency() {
		return getBaseCurrency();
	}

	public Currency baseCurrency() {
		return getBaseCurrency();
	}

	public String getBaseCurrencyCode() {
		Currency baseCurrency = getBaseCurrency();
		return baseCurrency == null ? null : baseCurrency.getCode();
	}

	/** Rate from the currency into the base currency; 1 for the base currency, null when unknown. */
	public Double rateFor(Currency currency) {
		// The base currency always gives 1.0, whatever rates are stored.
		if (currency != null && currency.equals(getBaseCurrency())) {
			return 1.0;
		}
		Double rate = rates.get(currency);
		// A currency missing here is asked of the parent, which compares against its own base
		// currency. For example, a scenario session with no EUR rate returns its parent's EUR rate
		// of 1.1, and returns null when no session up the chain knows EUR.
		return rate == null && parent != null ? parent.rateFor(currency) : rate;
	}

	public Double getFxRate(Currency currency) {
		return rateFor(currency);
	}

	public Double getValue(Currency currency) {
		return rateFor(currency);
	}

	public double getConversionRate(Currency currency) {
		Double rate = rateFor(currency);
		// An unknown currency gives NaN, not null.
		return rate == null ? Double.NaN : rate;
	}

	public boolean hasRates() {
		return !rates.isEmpty();
	}

	/** The market price of a contract, as the price scans registered it; null when unknown. */
	public Double getContractPrice(ContractID conid) {
		return Messages.getSession().getPersonality().getPrice(conid);
	}

	public double getMarketPrice(ContractID conid) {
		return Messages.getSession().getPersonality().priceOf(conid);
	}

	/** The factor of each currency that takes the grid's figures (the pie's) into the base currency: 1, as the schema's Conv measures are in it already. */
	public Map<Currency, Double> getConversionMap() {
		Map<Currency, Double> map = new HashMap<>();
		rates.keySet().forEach(currency -> map.put(currency, 1.0));
		return map;
	}

	public Map<String, Double> getConversions() {
		// Keyed by currency code, with the feed's rates unchanged.
		Map<String, Double> map = new HashMap<>();
		rates.forEach((currency, rate) -> map.put(currency.getCode(), rate));
		return map;
	}

	public Map<String, Double> getCurrencyConversions() {
		return getConversions();
	}

	public Set<Currency> getCurrencies() {
		// Every currency with a rate, plus the base currency.
		Set<Currency> currencies = new HashSet<>(rates.keySet());
		Currency baseCurrency = getBaseCurrency();
		if (baseCurrency != null) {
			currencies.add(baseCurrency);
		}
		return currencies;
	}

	public ValueWithCurrencyITF getTotalValue(PortfolioTotalValueType type) {
		return values.getValue(type);
	}

	public ValueWithCurrencyITF getTotal(PortfolioTotalValueType type) {
		return values.getValue(type);
	}

	public PortfolioValues getTotalValues() {
		return values;
	}

	public PortfolioValues getValues() {
		return values;
	}

	public PortfolioValues getTotals() {
		return values;
	}

	public TotalsModel getTotalsModel() {
		return new TotalsModel();
	}

	/** The session's totals, as the window's top totals show them. */
	public class TotalsModel {

		public TotalsModel getTopTotals() {
			return this;
		}

		/** Runs the task once, when one of the totals next changes. */
		public void runOnNextUpdate(Runnable task) {
			addListener(new PortfolioListenerIf() {
				@Override
				public void onPortfolioEvents(Portfolio portfolio, Set<PortfolioListenerIf.PoEvent> events) {
					// Any event that belongs to some total type counts. The listener unregisters
					// before running the task, so the task runs once even if it fires further
					// events.
					if (Arrays.stream(PortfolioTotalValueType.values()).anyMatch(type -> events.contains(type.getEvent()))) {
						removeListener(this);
						task.run();
					}
				}
			});
		}
	}

	public PortfolioTotalValueType getTypeKey(PortfolioTotalValueType type) {
		return type;
	}

	public boolean hasNetValue() {
		return values.getValue(PortfolioTotalValueType.NET_VALUE) != null;
	}

	public boolean isValueUnavailable() {
		ValueWithCurrencyITF value = values.getValue(PortfolioTotalValueType.NET_VALUE);
		// Unavailable when there is no net value, its value is null, or it is NaN.
		return value == null || value.getValue() == null || Double.isNaN(value.getValue());
	}

	public boolean isNetValueLoaded() {
		return hasNetValue();
	}

	/** Whether the totals hold a margin (initial or maintenance). */
	public boolean isMarginAvailable() {
		return values.getValue(PortfolioTotalValueType.INITIAL_MARGIN) != null
				|| values.getValue(PortfolioTotalValueType.MAINTENANCE_MARGIN) != null;
	}

	// ---- reference contract, margin type, entity ----------------------------------------------

	/** The reference (beta benchmark) contract, kept in the session's settings. */
	public ContractID getReferenceConid() {
		RiskNavSettings settings = getSettings();
		// Read from the controller's settings, so the first call can build the controller.
		return settings == null ? null : settings.getContract();
	}

	public ContractID getReferenceContractId() {
		return getReferenceConid();
	}

	/** The reference contract the database's entries are related to. */
	public ContractID getContractId() {
		return getReferenceConid();
	}

	public ContractID getConId() {
		return getReferenceConid();
	}

	public ContractID getBenchmarkId() {
		return getReferenceConid();
	}

	public ContractID getUnderlyingConid() {
		return getReferenceConid();
	}

	public ContractID getDefaultContractId() {
		return getReferenceConid();
	}

	public TradingType getTradingType() {
		return tradingType;
	}

	public void setTradingType(String type, boolean now) {
		// A null type clears the trading type. Listeners hear SHOULD_REFRESH either way.
		this.tradingType = type == null ? null : TradingType.valueOf(type);
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.SHOULD_REFRESH), now);
	}

	/** The what-if portfolio's account takes the legal entity (IbEntityDialog reads it there). */
	public void setIbEntity(String entity, boolean now) {
		this.ibEntity = entity;
		// Only a what-if portfolio's customer account takes the entity; for a real one, only the
		// field changes.
		if (getPortfolio() instanceof VirtualPortfolioIf)
			((VirtualPortfolioIf) getPortfolio()).getCustomerAccount().setIbEntity(entity);
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.SHOULD_REFRESH), now);
	}

	/** The what-if portfolio's account takes the margin mode; the views hear of it (at once when now is set). */
	public void setMarginMode(int mode, boolean now) {
		PortfolioIf portfolio = getPortfolio();
		CustomerAccountIf account = portfolio instanceof VirtualPortfolioIf ? ((VirtualPortfolioIf) portfolio).getCustomerAccount() : null;
		// A real portfolio has no account to change, but MARGIN_MODE still fires.
		if (account != null) {
			account.setMarginMode(mode);
		}
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.MARGIN_MODE), now);
	}

	// ---- state ---------------------------------------------------------------------------------

	public boolean isClosed() {
		return closed;
	}

	/** The session's database writes run while it is open. */
	@Override
	public boolean test() {
		return !closed;
	}

	public boolean isDisposed() {
		return closed;
	}

	public boolean isOpen() {
		return !closed;
	}

	/**
	 * Live while the session follows the host's live orders (the check-risk context's order portfolio): its
	 * pending adds show as rows only and its equity tab keeps no scenario risk. Whether the feed runs is
	 * isOffline.
	 */
	public boolean isLive() {
		// Reads checkRiskContext.
		return checkRiskContext;
	}

	/** Whether closed (end of day) positions stay in the tables. */
	public boolean includesEod() {
		return includesEod;
	}

	/** A session kept alive or pinned keeps its subscriptions while the host hides the windows. */
	public boolean isKeepAlive() {
		return keepAlive;
	}

	public boolean isPinned() {
		return pinned;
	}

	/** A limited session keeps its positions in memory only, not in the database. */
	public boolean isLimited() {
		return limited;
	}

	/** Offline while the host's risk feed is missing or not started. */
	public boolean isOffline() {
		// Checked on every call, so it follows the feed being started.
		return feed == null || !feed.isStarted();
	}

	/** Hidden while its window is not showing. */
	public boolean isHidden() {
		// Hidden when there is no context, no window, or the window is not showing.
		return context == null || context.getWindow() == null || !context.getWindow().isShowing();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLoading() {
		return !loaded;
	}

	public boolean isBusy() {
		return isLoading();
	}

	public long getLastResolveTime() {
		return lastResolveTime;
	}

	/** Number of positions the session's tabs still wait for. */
	public int getPendingCount() {
		CategoryTabs tabs = getCategoryTabs();
		// Returns 0 while the tabs do not exist, for example during controller construction.
		return tabs == null ? 0 : tabs.tabStream().mapToInt(ProductPortfolio::getPendingCount).sum();
	}

	/** Pending until the feed's positions have been taken in. */
	public boolean isPending() {
		return !loaded;
	}

	/** Active once the first positions have been taken in: then changes go to whole tabs. */
	public boolean isActive() {
		return loaded;
	}

	/** A session without a window runs its view tasks on the message queue. */
	public boolean isHeadless() {
		return context == null;
	}

	public boolean isFullyLoaded() {
		return loaded;
	}

	public boolean isComplete() {
		return loaded;
	}

	public boolean isReady() {
		// Ready only after a load and before close.
		return loaded && !closed;
	}

	public static boolean isReady(Portfolio portfolio) {
		return portfolio != null && portfolio.isReady();
	}

	/**
	 * The feed has loaded the positions: the session is loaded, and the status bar shows the feed's load. Positions loaded in
	 * another base currency than the last ones make the totals obsolete: they are cleared, the views hear of the change, and the grid runs again.
	 */
	public void load() {
		loaded = true;
		// EnumSet.of returns a mutable set, so BASE_CURRENCY can be added to it below.
		Set<PortfolioListenerIf.PoEvent> events = EnumSet.of(PortfolioListenerIf.PoEvent.RESOLVED, PortfolioListenerIf.PoEvent.LOADING_IN_RISKFEEDER);
		Currency base = getBaseCurrency();
		// A first load has no previous currency, so the totals are not cleared. A later load in a
		// different base, for example USD then EUR, clears them and adds BASE_CURRENCY.
		if (loadedCurrency != null && !loadedCurrency.equals(base)) {
			values.clearValues();
			events.add(PortfolioListenerIf.PoEvent.BASE_CURRENCY);
		}
		// Also runs on the first load, because base.equals(null) is false. A reload in the same
		// base skips it.
		if (!base.equals(loadedCurrency)) // the tables' totals (Portfolio Beta) follow the base currency the positions came in
			database.changePortfolioCurrency(this, getPortfolioName(), base, null, 0);
		// Updated before the events fire, so listeners that call load again see the new base.
		loadedCurrency = base;
		fireEvents(events, false);
		if (events.contains(PortfolioListenerIf.PoEvent.BASE_CURRENCY)) {
			// The full refresh runs only after a change of base currency.
			refresh(false);
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isBetaWeighted() {
		return betaWeighted;
	}

	public boolean isBetaWeightedLead() {
		return betaWeighted;
	}

	public boolean isBetaWeightedOption() {
		return betaWeightedOption;
	}

	/** Options > Beta Weighted (the menu's ModeToggleListener): the session's risk is beta weighted; its views hear BETA_WEIGHTED_PORTFOLIO. */
	public void setMode(boolean betaWeighted) {
		// Beta weighting and dual plots are always set together here. The dependent events are
		// fired, queued unless already on the event thread.
		this.betaWeighted = dualPlots = betaWeighted; // the dual plots' second chart shows the beta-weighted curve
		fireEvents(PortfolioListenerIf.PoEvent.BETA_WEIGHTED_PORTFOLIO.getAllDependentEvents(), false); // with DUAL_PLOTS
	}

	/** Options > Beta Weighted Option (the menu's OptionToggleListener). */
	public void setOption(boolean option) {
		this.betaWeightedOption = option;
	}

	public boolean isDualPlots() {
		return dualPlots;
	}

	public boolean isDualPlotsLead() {
		return dualPlots;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	public boolean isReal() {
		return !virtual;
	}

	public boolean isVirtual() {
		return virtual;
	}

	/** What-if positions are shown for a what-if portfolio only. */
	public boolean isWhatIfEnabled() {
		return virtual;
	}

	/** The plot legend's two-colour layout (the real curve beside the what-if one) is a what-if portfolio's: PlotLegend asks isWhatIfEnabled there. */
	public boolean isRealOnly() {
		return virtual;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUpdatesPaused(boolean paused) {
		this.updatesPaused = paused;
	}

	public boolean isPaused() {
		return updatesPaused;
	}

	/** Frozen while its updates are paused: then settings changes are not applied. */
	public boolean isFrozen() {
		return updatesPaused;
	}

	/** The views hold their notifications while the subscriptions are suspended. */
	public int getSuspendCount() {
		// Reports 1 while the subscriptions are suspended, otherwise 0.
		return isSuspended() ? 1 : 0;
	}

	/** Stale while the host's feed has sent nothing for a while. */
	public boolean isStale() {
		return Messages.getSession().isStale();
	}

	public boolean isNew() {
		return newPortfolio;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public void setSelectedOption(boolean selected) {
		this.selectedOption = selected;
	}

	/** The report shows as a pivot unless the menu's option is selected. */
	public boolean isPivotMode() {
		// Inverts the menu's option.
		return !selectedOption;
	}

	/** The status bar's refresh state, copied onto the session before its display updates. */
	public void setRefreshState(boolean state) {
		this.refreshState = state;
	}

	/** A basket: a session of a chosen set of contracts, whose positions are not removed one by one. */
	public boolean isBasket() {
		return selection != null;
	}

	/** Precalculated VaR exists for the host's real portfolios only. */
	public boolean isPreCalcEnabled() {
		return !virtual;
	}

	/** A session limited to chosen contracts is calculated on demand only. */
	public boolean isOnDemandOnly() {
		return !isWholePortfolio();
	}

	/** The window's account selection scopes the session: its positions come from more than one account (one account: its rows are the current account's). */
	public boolean isCurrentAccountScoped() {
		// True when the positions come from more than one account.
		return !isAccountScoped();
	}

	/** A session centred on a reference contract; with beta weighting its deltas fall back to beta deltas. */
	public boolean isCentral() {
		return getReferenceConid() != null;
	}

	public boolean isCentralFallback() {
		return betaWeighted;
	}

	/** A scenario session is grouped with the real session it derives from. */
	public boolean isGrouped() {
		return hasSecondary();
	}

	public boolean isVolCoordinated() {
		OsaType type = getOsaType();
		// True only for the two coordinated OSA types; false for a real session.
		return type == OsaType.VolCoordinated || type == OsaType.ClsVolCoordinated;
	}

	/** A beta-weighted session hedges all its positions at once against the reference contract. */
	public boolean isSelectAllEnabled() {
		// Requires both beta weighting and a reference contract.
		return betaWeighted && getReferenceConid() != null;
	}

	public ContractID getSelectAllContractId() {
		return getReferenceConid();
	}

	/** The net value is loaded while the totals hold none. */
	public boolean isNetValueRequired() {
		return !hasNetValue();
	}

	// ---- window and closing --------------------------------------------------------------------

	/** The status bar of the session's window; null without a window. */
	public PortfolioStatusBar getStatusBar() {
		return context == null ? null : context.getPortfolioStatusBar();
	}

	/** The file of a what-if portfolio; the session's name for a portfolio without one. */
	public String getFilePath() {
		PortfolioIf portfolio = getPortfolio();
		File file = portfolio instanceof VirtualPortfolioIf ? ((VirtualPortfolioIf) portfolio).getFile() : null;
		// Falls back to the display name when the host portfolio has no file or is not a what-if
		// portfolio.
		return file == null ? getDisplayName() : file.getPath();
	}

	public ViewSettings getViewSettings() {
		return viewSettings;
	}

	/** The view settings the session keeps: which dashboard columns show. */
	public static class ViewSettings {

		private final ColumnSettings columns = new ColumnSettings();

		public ColumnSettings getColumnSettings() {
			return columns;
		}
	}

	public static class ColumnSettings {

		/**
		 * Shown until setGrossNetVisible hides it.
		 */
		private boolean grossNetVisible = true;

		public boolean isGrossNetVisible() {
			return grossNetVisible;
		}

		public void setGrossNetVisible(boolean visible) {
			this.grossNetVisible = visible;
		}
	}

	public static JFrame getFrame(Portfolio portfolio) {
		return portfolio.frame;
	}

	public static void setFrame(Portfolio portfolio, JFrame frame) {
		portfolio.frame = frame;
	}

	public JFrame getClosingDialog() {
		return closingDialog;
	}

	public void setClosingDialog(JFrame dialog) {
		this.closingDialog = dialog;
	}

	public static JFrame getClosingDialog(Portfolio portfolio) {
		return portfolio.closingDialog;
	}

	public static void setClosingDialog(Portfolio portfolio, JFrame dialog) {
		portfolio.closingDialog = dialog;
	}

	/** The text the closing dialog and the closing log lines show. */
	public String getStatus() {
		return getDisplayName();
	}

	public static String getClosingLabel(Portfolio portfolio) {
		return portfolio.getStatus();
	}

	/**
	 * Closes the session: listeners hear that the window closed, the closing dialog shows (with
	 * {@code proceed} run when it completes), then the database closes behind it.
	 */
	public void close(Runnable proceed) {
		// Set first, so test() turns false before any queued close task runs and the session's
		// database writes stop.
		closed = true;
		// Listeners hear GUI_CLOSED inline when close is called on the event thread, before the
		// two tasks below run.
		fireEvents(EnumSet.of(PortfolioListenerIf.PoEvent.GUI_CLOSED), false);
		// invokeLater runs tasks in submission order, so the closing dialog task always runs
		// before the database close.
		SwingUtilities.invokeLater(new ClosingDialogTask(this, proceed, context));
		SwingUtilities.invokeLater(new CloseDatabaseTask(this));
	}

	/** Last step of the close chain: logs why it ended and disposes the closing dialog. */
	public void logClosing(String reason, String message) {
		LogWriter.Info(this, new Object[] { reason, getStatus() });
		// The log line is written at once; the dialog disposal is queued on the event thread.
		SwingUtilities.invokeLater(new DisposeFrameTask(this, message));
	}

	public static void runClosingTask(Portfolio portfolio, String reason, String message) {
		portfolio.logClosing(reason, message);
	}
}
