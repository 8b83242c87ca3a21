/*
 * Holds the state of one portfolio window's report view and drives the pivot table that runs the
 * shown report's query. setCurrentReport copies the filter bar's currency and accounts into the
 * report and stores it. It then calls reset, which clears the cell style, lets the current tab set
 * the grid up and swaps the cache connection when the scenario-risk need changes. Next, reload
 * pushes the report's query into the grid, and finally the tab colours it. refresh reruns the
 * grid's current query and is gated by refreshSuppressed and enabled, while reload rebuilds the
 * report's query and clears the suppression. The tabs, the listeners, the lazily made controller,
 * the component factory and the query manager all share this model, and static package accessors
 * hand its private state to the report tasks.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.PivotModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.util.PivotKey;
import com.ib.risknav.gui.VisibilityList;
import com.solvirix.riskNav.ReportListener;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.GreekPivotController;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.ondemand.OnDemandQueryManager2;
import com.solvirix.riskNav.db.PivotTableFactory;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.ComponentFactory;
import com.solvirix.riskNav.view.FilterToolbar;
import com.solvirix.riskNav.view.alarm.AlarmNotificationDialog;
import com.solvirix.riskNav.view.alarm.AlarmTreeDialog;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import riskenv.ia.PortfolioIf;

/**
 * The model of the report open in a portfolio window: the portfolio, the pivot table that runs
 * the report's MDX on the portfolio's cube, the report shown in it and the refresh tasks.
 */
public class OlapModel implements ReportView, ReportHolder {

	/** Delay of the deferred report resets and refreshes. */
	private static final long REFRESH_DELAY_MILLIS = 500L;

	/**
	 * The window's portfolio: its name keys the pivot table and the report store, and its context
	 * supplies the settings and the tab model.
	 */
	private final Portfolio portfolio;
	private final Long windowId;
	private final PivotTable pivotTable;
	private final PivotKey pivotKey = new PivotKey();
	/**
	 * Handed to the report tasks of this package through getPendingTask; being an AtomicReference
	 * lets them swap the waiting task in one step.
	 */
	private final AtomicReference<TimedTask> pendingTask = new AtomicReference<>();
	private final ReportNotifier reportNotifier = new ReportNotifier();
	/**
	 * Boxed once, so getTimeout, getDelay and the static getRefreshDelay all hand out the same 500
	 * ms Long.
	 */
	private final Long refreshDelay = Long.valueOf(REFRESH_DELAY_MILLIS);
	/**
	 * Copy of the set last given to setSelectedContracts, cleared and refilled on each call.
	 */
	private final Set<ContractID> selectedContracts = new HashSet<>();
	/**
	 * The shown report; while it is null isLoaded is false and reload falls back to refresh.
	 */
	private Report report;
	/**
	 * Starts at Equity and follows every report set; getCurrentTab returns null for a category
	 * that has no entry in tabs.
	 */
	private TabCategory category = TabCategory.Equity;
	/**
	 * Holds either dialog type; getAlarmHandler replaces it with a new AlarmNotificationDialog
	 * whenever it holds anything else, and the package's tasks set it through setAlarmDialog.
	 */
	private JDialog alarmDialog;
	/**
	 * While true, refresh returns at once; reload sets it back to false before doing its work.
	 */
	private boolean refreshSuppressed;
	/**
	 * The pair of tab and slicer ids last sent to a plot slicer, so selectPlotSlices sends only a
	 * changed pair.
	 */
	private List<Object> plotSlices;
	/**
	 * Kept in step with the pivot table's enabled state by setEnabled; while false, refresh is
	 * skipped.
	 */
	private boolean enabled = true;
	/**
	 * Told of report changes; tellListeners walks a copy, so a listener may add or remove
	 * listeners while it is being told.
	 */
	private final List<ReportListener> listeners = new ArrayList<>();
	/** The personality the user chose, as the settings keep it (OPTIONS until one is chosen). */
	private TraderPersonality traderPersonality = Messages.getContext().getConfigManager().getTraderPersonality();
	/**
	 * Made on the first getReportModel call, which is also the only place the settings are loaded
	 * into it.
	 */
	private GreekPivotController reportModel;
	private ComponentFactory componentFactory;
	private OnDemandQueryManager2 queryManager;
	private int tabIndex;
	/**
	 * Last level given to setGroupLevel: 0 after collapseAll and Integer.MAX_VALUE after
	 * expandAll.
	 */
	private int groupLevel;
	/** The set-up of the grid for each tab: reset on entering it, colours once the report shows. */
	private final Map<TabCategory, BaseTab> tabs = new EnumMap<>(TabCategory.class);

	/**
	 * Builds the pivot table for the portfolio's name, hooks a ReportEventListener to its queries
	 * and fills the tabs; no report shows until initialize or setCurrentReport runs.
	 */
	public OlapModel(Portfolio portfolio, Long windowId) {
		this.portfolio = portfolio;
		this.windowId = windowId;
		this.pivotTable = PivotTableFactory.createPivotTable(portfolio.getName(), true, portfolio);
		pivotTable.addQueryListener(new ReportEventListener(this));
		createTabs();
	}

	/**
	 * One set-up per tab category, kept in enum order by the EnumMap, which is the order
	 * getTabModels returns. getEquityTab's unchecked cast holds because a
	 * ProfileTab<EquityProfile> is put under Equity here.
	 */
	private void createTabs() {
		tabs.put(TabCategory.Equity, new ProfileTab<EquityProfile>(this, TabCategory.Equity, EquityProfile.class));
		tabs.put(TabCategory.Bond, new BondTab(this));
		tabs.put(TabCategory.Commodity, new CommodityTab(this));
		tabs.put(TabCategory.Forex, new ForexTab(this));
		tabs.put(TabCategory.MoneyMarket, new MoneyMarketTab(this));
		tabs.put(TabCategory.VolatilityProducts, new ContractTab(this, this, TabCategory.VolatilityProducts, VolatilityProfile.class));
		tabs.put(TabCategory.StructuredProducts, new ProfileTab<StructuredProductProfile>(this, TabCategory.StructuredProducts, StructuredProductProfile.class));
		tabs.put(TabCategory.MarginNotes, new MarginScenarioTab(this, this));
		tabs.put(TabCategory.MarginSensitivity, new MarginSensitivityTab(this));
		tabs.put(TabCategory.VAR, new VarPivotTab(this));
		tabs.put(TabCategory.PnL, new PnLTab(this));
	}

	/** The tabs whose reports are profiles (filters by expiry, industry and underlying). */
	public List<ProfileTab<?>> getTabModels() {
		List<ProfileTab<?>> result = new ArrayList<>();
		// Keeps every tab that is a ProfileTab instance, subclasses included, in enum order.
		for (BaseTab tab : tabs.values()) {
			if (tab instanceof ProfileTab) {
				result.add((ProfileTab<?>) tab);
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public ProfileTab<EquityProfile> getEquityTab() {
		return (ProfileTab<EquityProfile>) tabs.get(TabCategory.Equity);
	}

	/**
	 * These casts hold only while createTabs puts a ForexTab and a CommodityTab under those keys;
	 * any other type there would throw ClassCastException.
	 */
	public ForexTab getFxTab() {
		return (ForexTab) tabs.get(TabCategory.Forex);
	}

	public CommodityTab getCommodityTab() {
		return (CommodityTab) tabs.get(TabCategory.Commodity);
	}

	/** The scan filter of the tab model changed: the current tab follows it, the report's rows its currency and its account selection (the report's slicer). */
	public void applyFilter(ScanFilter filter) {
		BaseTab tab = getCurrentTab();
		if (tab != null) {
			tab.onModelChange(filter);
		}
		// The report is reworked only when the filter's currency or account selection differs from
		// the report's own. For example, a change that leaves both equal runs no query. Even on
		// tabs without OLAP menu items, where takeFilter copies nothing, updateFilterQuery and
		// refresh still run.
		if (report != null && !(filter.matchesCurrency(report.getCurrency()) && filter.getSelection().equals(report.getDbSelection()))) {
			takeFilter(report, filter);
			report.updateFilterQuery();
			refresh();
		}
	}

	/** The equity tab, which holds the scenario selection helper. */
	public ProfileTab<EquityProfile> getSelectionHelper() {
		return getEquityTab();
	}

	/** The grid reads the scenario-risk table (readsScenarioRisk of the report shown) */
	private boolean scenarioRisk;

	/** Sets the grid up again for the current tab and report and shows the report. */
	public void reset() {
		BaseTab tab = getCurrentTab();
		// Runs before tab.reset, so a tab that sets no style of its own shows the default one.
		pivotTable.setCellStyle(null); // a tab's cell style is its own: the tab shown sets its own again (PnLTab, BondTab, MarginSensitivityTab)
		if (tab != null) {
			tab.reset();
		}
		// the grid's connection follows the table the report reads (RiskCacheManager.setupConnection asks the equity tab)
		if (scenarioRisk != readsScenarioRisk(report)) {
			scenarioRisk = !scenarioRisk;
			com.solvirix.riskNav.db.RiskCacheManager.getInstance().setupConnection(portfolio);
		}
		// Runs before applyColors, so the tab colours the grid after its new query is set.
		reload();
		if (tab != null) {
			tab.applyColors();
		}
	}

	/** Shows the report the settings keep for the tab unless one is shown; the settings work on this model (choosing it in the report selector loads it). */
	public void initialize() {
		// The snapshot is applied first, so the select task reads settings already applied to this
		// model. The task runs on the calling thread; it is not posted.
		RiskNavSettings settings = getSettings();
		settings.applyReportSnapshot(this);
		new ReportSelectTask(this, settings).run();
	}

	/** The tab shown now, null if it has no set-up of its own. */
	private BaseTab getCurrentTab() {
		return tabs.get(category);
	}

	@Override
	public Portfolio getPortfolio() {
		return portfolio;
	}

	public Long getWindowId() {
		return windowId;
	}

	public PivotTable getPivotTable() {
		return pivotTable;
	}

	public PivotTable getPivot() {
		return pivotTable;
	}

	public PivotTable getTable() {
		return pivotTable;
	}

	public PivotModel getPivotModel() {
		return pivotTable.getModel();
	}

	public PivotKey getPivotKey() {
		return pivotKey;
	}

	public RiskNavContext getContext() {
		return portfolio.getContext();
	}

	/** The window's session: its context. */
	public RiskNavContext getSession() {
		return getContext();
	}

	public RiskNavContext getRiskNavContext() {
		return getContext();
	}

	public RiskNavSettings getSettings() {
		// Null when the portfolio has no context; getReportModel and isLastRowIncluded check for
		// that.
		RiskNavContext context = getContext();
		return context == null ? null : context.getSettings();
	}

	@Override
	public TabCategory getTabCategory() {
		return category;
	}

	public TabCategory getCategory() {
		return category;
	}

	public void setTabCategory(TabCategory category) {
		this.category = category;
		// Listeners are told the unchanged report, so menus update for the new tab without a
		// report change.
		tellListeners(report); // the report menus read the tab (ReportTabMenu.isOtherAsset): a product tab's filters hide on a tab that sets no report (Exposure Fee)
	}

	@Override
	public Report getReport() {
		return report;
	}

	public Report getCurrentReport() {
		return report;
	}

	/** Shows <code>r</code> in the pivot table and keeps it in the portfolio's report store. */
	public void setCurrentReport(Report r) {
		// The order matters. The report is stored and given the filter before reset, because reset
		// reads the report field to decide the connection and reload pushes its query. category
		// follows the report, so getCurrentTab in reset picks the report's own tab. With null the
		// field clears, reset runs with no report (reload then only refreshes) and listeners are
		// told null.
		this.report = r;
		if (r != null) {
			category = r.getTabCategory();
			takeFilter(r, getContext().getTabModel().getFilter()); // the account and the currency chosen in the filter bar
			// The store keeps one report per tab and report id, which is how resetReport and
			// fallbackReport fetch reports back.
			getReports().update(r);
		}
		reset();
		if (r != null && componentFactory != null) // a report shown another way than by the selector (a scenario applied to it, Back To Risk Matrix)
			componentFactory.reportShown(r.getReportId());
		// ReportNotifier repaints only while r is still the shown report.
		reportNotifier.notifyChanged(r);
		tellListeners(r);
	}

	/** The report's rows follow the filter's currency and account selection (the report's slicer), on the tabs that show the filter bar. */
	private static void takeFilter(Report r, ScanFilter filter) {
		if (!r.getTabCategory().hasOLAPRelatedMenuItems()) // the VaR and margin tabs' cubes have neither dimension
			return;
		r.setCurrency(filter.getCurrency());
		r.setSelection(filter.getSelection());
	}

	private void tellListeners(Report r) {
		for (ReportListener l : new ArrayList<>(listeners)) {
			l.onReportChanged(this, r);
		}
	}

	/** @return true for the risk matrix and a report a scenario of it is applied to: the grid reads the scenario-risk table then */
	public static boolean readsScenarioRisk(Report r) {
		// A null report gives false. For example, a Profile whose risk scenario is empty reads the
		// normal table, while one holding a scenario reads the scenario-risk table, as the risk
		// matrix always does.
		return r != null && (r.getReportId() == ReportId.RISK_MATRIX
				|| r instanceof Profile && ((Profile) r).getRiskScenario() != null && !((Profile) r).getRiskScenario().isEmpty());
	}

	/**
	 * The rows of the saved position filter selections of the current profile (its default set, as
	 * the profiles build their rows when the position filter is on); null without a profile.
	 */
	public String getDefaultSet() {
		// Crossjoins the profile with its formatted filter, with null passed to formatFilter, and
		// Messages.toRowSet turns the result into the row set string that refreshFilters hands to
		// the grid.
		return report instanceof Profile ? Messages.toRowSet(((Profile) report).crossjoinWith(((Profile) report).formatFilter(null))) : null;
	}

	/** The reports of this window's portfolio, one per tab and report id. */
	public com.solvirix.riskNav.model.olap.Portfolio getReports() {
		// Fetched by portfolio name on every call rather than held, with this model passed to
		// getOrCreate.
		return com.solvirix.riskNav.model.olap.Portfolio.getOrCreate(portfolio.getName(), this);
	}

	public boolean isLoaded() {
		return report != null;
	}

	/** The window works on a what-if (virtual) portfolio rather than the real one. */
	public boolean isWhatIfMode() {
		return isWhatIfPortfolio();
	}

	/**
	 * The host's portfolio of the window is a what-if one (as RiskNavFrame.isWhatIf checks): the host hands every window a
	 * VirtualPortfolioIf, so the database's virtual flag holds for the real portfolio too.
	 */
	private boolean isWhatIfPortfolio() {
		PortfolioIf host = portfolio.getPortfolio();
		// Both flags count: a host that is not real but is account-specific is not a what-if
		// portfolio, and a null host counts as real.
		return host != null && !host.isReal() && !host.isAccountSpecific();
	}

	public long getRefreshDelay() {
		return refreshDelay.longValue();
	}

	public Long getTimeout() {
		return refreshDelay;
	}

	public Long getDelay() {
		return refreshDelay;
	}

	public long getDelayMillis() {
		return refreshDelay.longValue();
	}

	/** The database of the window's portfolio, which the grid's cube reads. */
	public Portfolio getDataSource() {
		return portfolio;
	}

	public void setRefreshSuppressed(boolean suppressed) {
		this.refreshSuppressed = suppressed;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		pivotTable.setEnabled(enabled);
	}

	/** Runs the shown report again, as its settings stand (a menu's column or filter), unless refreshes are suppressed. */
	@Override
	public void refresh() {
		// refreshQueries updates the report's query state and the grid reruns; only reload
		// replaces the grid's query itself.
		if (refreshSuppressed || !enabled) {
			return;
		}
		if (report != null)
			report.refreshQueries();
		pivotTable.refresh();
	}

	/** Runs the query again for the rows of <code>keys</code>: the grid runs its whole query. */
	public void refresh(Set<?> keys) {
		refresh();
	}

	/** The state of the shown report: this model, which holds its profile and whether its figures are live. */
	public OlapModel getReportState() {
		return this;
	}

	/** The shown report if it is a profile, else null. */
	public Profile getProfile() {
		return report instanceof Profile ? (Profile) report : null;
	}

	/** The portfolio keeps its scenario risk (its settings are enabled, as the equity tab's scenario risk asks), so the scenario figures of its profiles are live. */
	public boolean isActive() {
		return portfolio.getConfig().isEnabled();
	}

	/** An edit of the grid row of <code>members</code> was committed: runs the query again and selects that row. */
	public void updateRow(List<MyMember> members) {
		// refresh runs first, so the search sees the grid after the edit; when refresh is
		// suppressed or disabled the search runs on the old rows. A result of -1 leaves the
		// selection as it was.
		refresh();
		int row = findMembersRow(this, getPivotModel(), members);
		if (row >= 0) {
			pivotTable.setSelectedRow(row);
		}
	}

	/** Rebuilds the report's query and shows its new result. */
	@Override
	public void reload() {
		// Clearing suppression first means reload also works after setRefreshSuppressed(true), and
		// it turns refreshes back on for later calls.
		refreshSuppressed = false;
		if (report != null) {
			report.refreshQueries();
			selectPlotSlices(report);
			// the grid is on the selected tab's cube (TabModel.setTab): a tab with no report of its own (Exposure Fee) runs none
			if (portfolio.getContext() == null || report.getTabCategory() == portfolio.getContext().getPlotFilter().getTabCategory())
				pivotTable.setQuery(report.getQuery());
		} else {
			refresh();
		}
	}

	/** The plot slicer of the report's tab works out the values of the Plot Data columns the report shows (the chart marks them). */
	private void selectPlotSlices(Report r) {
		// Gathers every slicer id whose related measure the report orders; for example, a report
		// holding only one SlicerId's measure yields a one-element set. The pair [tab, ids] is
		// compared with the pair last sent, so reloads with unchanged measures keep the slicer's
		// selection. A null tab sends nothing and keeps the old pair.
		ProductPortfolio tab = portfolio.getTabbedData().findTab(r.getTabCategory());
		Set<SlicerId> ids = EnumSet.noneOf(SlicerId.class);
		for (SlicerId id : SlicerId.values()) {
			if (r.getOrderedMeasures().contains(id.getRelatedMeasure())) ids.add(id);
		}
		if (tab != null && !Arrays.asList(tab, ids).equals(plotSlices)) {
			plotSlices = Arrays.asList(tab, ids);
			tab.getPlotSlicer().setSelectedIds(ids);
		}
	}

	/** The figures changed underneath (settings, base currency): the report is worked out again. */
	public void recalculate() {
		// the measure formats (digits, scales) are kept in the settings and go into the schema, which the grid's new connection loads
		if (getSettings() != null)
			getSettings().saveMeasureFormat(getReportModel().getScaleRegistry());
		// The order is formats saved, schema updated, cache fully refreshed, and then reload
		// pushes the report's query onto the new data.
		getReportModel().getScaleRegistry().applyToSchema(this, portfolio.getName());
		com.solvirix.riskNav.db.RiskCacheManager.getInstance().forceFullRefresh(portfolio);
		reload();
	}

	public void reloadAll() {
		reload();
	}

	public void refreshAll() {
		reloadAll();
	}

	public void refreshModel() {
		reload();
	}

	/** Runs the query again after the slice filters of the current profile changed. */
	public void refreshFilters() {
		Profile p = getProfile(); // the rows the position filter shows (ProfileTab.applyColors) follow the changed filters
		// The default set is rebuilt only while the position filter is on and no slice filter is a
		// slicer measure; reload follows in every case.
		if (p != null && p.getPositionFilters().isEnabled() && !p.getSliceFilters().hasSlicerMeasure()) {
			p.refreshQueries();
			pivotTable.setDefaultSet(getDefaultSet());
		}
		reload();
	}

	/** Runs the query again after the slice filters of the current profile were cleared. */
	public void clearFilters() {
		reload();
	}

	/** The shown report's columns changed (moved): runs its query again. */
	public void notifyChanged() {
		refreshModel();
	}

	public void refreshPivot() {
		refresh();
	}

	/** A refresh tick: the current tab updates, then the grid runs its query again. */
	public void update() {
		// The tab updates before the grid reruns, so the rerun sees the tab's new state.
		BaseTab tab = getCurrentTab();
		if (tab != null) {
			tab.update();
		}
		refresh();
	}

	public void rebuild() {
		reload();
	}

	/** Drops the edit in progress in the grid. */
	public void cancelEdit() {
		// A null editor means no cell is being edited; cancelCellEditing drops the typed value
		// instead of committing it.
		TableCellEditor editor = pivotTable.getView().getCellEditor();
		if (editor != null) {
			editor.cancelCellEditing();
		}
	}

	/** Shows or hides the column of <code>measure</code> in <code>r</code> and reloads it. */
	public void setMeasureVisible(Report r, boolean visible, RiskMeasure measure) {
		// The measure changes on r even when r is not shown; only the shown report reloads, and a
		// stored report shows the change when it is next set.
		r.setMeasureEnabled(measure, visible);
		if (r == report) {
			reload();
		}
	}

	@Override
	public void setMeasureEnabled(Report r, boolean enabled, RiskMeasure measure) {
		setMeasureVisible(r, enabled, measure);
	}

	@Override
	public void setMeasuresEnabled(Report r, boolean enabled, Collection<RiskMeasure> measures) {
		// Listeners hear of the change only for the shown report, after it has reloaded.
		r.setMeasuresEnabled(enabled, measures);
		if (r == report) {
			reload();
			tellListeners(r); // a menu's All/None: its items follow the report's measures
		}
	}

	@Override
	public void setVisibleMeasures(Report r, VisibilityList<RiskMeasure> visibleMeasures) {
		r.setMeasureVisibility(visibleMeasures);
		if (r == report) {
			reload();
		}
	}

	// ===== ReportView =====

	@Override
	public void addListener(ReportListener listener) {
		// Duplicates are kept, so a listener added twice hears each change twice, and
		// removeListener drops one occurrence per call.
		listeners.add(listener);
	}

	@Override
	public void removeListener(ReportListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void setReport(Report r) {
		setCurrentReport(r);
	}

	/** A menu changed the shown report's settings (a filter, a display style): the rows selected go and the report runs again with them. */
	@Override
	public void clearSelection() {
		pivotTable.getView().clearSelection();
		refresh();
	}

	@Override
	public void expandAll() {
		// Integer.MAX_VALUE is passed so that every row level is at or above the requested level.
		setGroupLevel(Integer.MAX_VALUE);
	}

	@Override
	public void collapseAll() {
		setGroupLevel(0);
	}

	@Override
	public void showProgress() {
		pivotTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	@Override
	public void hideProgress() {
		pivotTable.setCursor(Cursor.getDefaultCursor());
	}

	@Override
	public TraderPersonality getTraderPersonality() {
		return traderPersonality;
	}

	@Override
	public void setTraderPersonality(TraderPersonality t, boolean reload) {
		// The choice is saved to the config manager before any reload. With reload set, the store
		// is cleared; if no report is shown only reload runs, otherwise resetReport shows the
		// report again for the new personality.
		this.traderPersonality = t;
		Messages.getContext().getConfigManager().setTraderPersonality(t);
		Messages.getContext().getConfigManager().saveAll();
		if (reload) { // the stored reports are the old personality's: the window shows the new one's, as Reset Report does
			getReports().clearReports();
			if (report == null)
				reload();
			else
				resetReport();
		}
	}

	/** The window shows the real portfolio (the store's reports carry REAL_PORTFOLIO). */
	@Override
	public boolean isLoading() {
		return !isWhatIfPortfolio();
	}

	/** The window shows a what-if portfolio (WHAT_IF). */
	@Override
	public boolean isEditable() {
		return isWhatIfPortfolio();
	}

	/** The portfolio spans several accounts (MULTI_ACCOUNT). */
	@Override
	public boolean isSaved() {
		return portfolio.isMultiAccount();
	}

	/** The portfolio spans several clearing firms (MULTI_CLEARING). */
	@Override
	public boolean isFiltered() {
		return portfolio.isMultiClearing();
	}

	/** The portfolio is beta weighted (BETA_WEIGHTED_PORTFOLIO). */
	@Override
	public boolean isVisible() {
		return portfolio.isBetaWeighted();
	}

	@Override
	public void setTabIndex(int index) {
		this.tabIndex = index;
	}

	/** The Drilling dialog's Underlying level (DrillingDialog calls it so): the grid's page size, as the settings give it (UserSettingsStore.setPivotTable). */
	@Override
	public void setSortColumn(int sortColumn) {
		pivotTable.setPageSize(sortColumn);
	}

	/** Opens the row members down to <code>level</code> and runs the query again. */
	@Override
	public void setGroupLevel(int level) {
		// refresh runs before setExpandLevel; a suppressed or disabled model still gets the level
		// set on the grid.
		this.groupLevel = level;
		refresh();
		pivotTable.setExpandLevel(level);
	}

	@Override
	public GreekPivotController getReportModel() {
		// Lazy: the settings snapshot is applied and loaded only on the first call, and with no
		// settings the controller keeps its own defaults. The bond country goes into the
		// portfolio's schema only when the settings hold one.
		if (reportModel == null) {
			reportModel = new GreekPivotController(this);
			RiskNavSettings settings = getSettings();
			if (settings != null) {
				settings.applyReportSnapshot(this);
				reportModel.loadSettings(settings);
				SchemaProcessor.BondCountry bondCountry = settings.getBondCountry(); // the Bonds popup's Country choice, kept by BondCountryListener
				if (bondCountry != null)
					SchemaProcessor.setBondCountry(portfolio.getSchema(), bondCountry);
			}
		}
		return reportModel;
	}

	/** The factory of the window's GUI components (created on first use). */
	public ComponentFactory getComponentFactory() {
		// Created lazily here; findOsaHolder and getSecondaryFactory return the field itself and
		// so give null until this has run.
		if (componentFactory == null) {
			componentFactory = new ComponentFactory(this);
		}
		return componentFactory;
	}

	/** The Report menu's report selector: the factory holding the report combo. */
	public ComponentFactory getReportSelector() {
		return getComponentFactory();
	}

	/** An account-management portfolio covers all the accounts of the host. */
	public boolean isAccountManagementEnabled() {
		return portfolio.isAllAccounts();
	}

	/** The window's frame, the owner of the Report menu's dialogs. */
	public RiskNavContext getView() {
		return getContext();
	}

	/** The Report menu's on-demand reports are run by this model. */
	public OlapModel getReportLauncher() {
		return this;
	}

	public void openMarginReport() {
		getQueryManager().queueMarginQuery();
	}

	public void openStockYieldEnhancement() {
		getQueryManager().requestYieldReport();
	}

	/** The Report menu's export and configuration actions are run by this model. */
	public OlapModel getController() {
		return this;
	}

	public OlapModel getPortfolioController() {
		return this;
	}

	public OlapModel getConfiguration() {
		return this;
	}

	public Portfolio.Exporter getExporter() {
		return portfolio.getExporter();
	}

	/** Keeps the shown report's layout in the settings and makes them those of every portfolio; the other open windows take them. */
	public void applyToAllPortfolios() {
		RiskNavSettings settings = getSettings();
		// The shown report's layout is copied into the settings, and save then writes them.
		settings.setReport(report);
		settings.save();
	}

	/** Shows the current report with its default layout: its kept layout is dropped. */
	public void resetReport() {
		if (report == null) {
			return;
		}
		// setDefaultReport drops the kept layout, and addReport hands the report and the current
		// personality to the store. The report the store then holds for that tab and id is shown
		// through setCurrentReport, which resets and reloads.
		getSettings().setDefaultReport(report);
		getReports().addReport(report, traderPersonality);
		setCurrentReport(getReports().getReport(report.getTabCategory(), report.getReportId()));
	}

	/** Drops every kept setting and report layout and shows the current report with its defaults. */
	public void resetSettings() {
		// The layout and the store are cleared before resetReport, so it finds nothing old to
		// show.
		getSettings().getLayout().resetAll();
		getReports().clearReports();
		resetReport();
	}

	/** The tab model's filter bar: the factory holding the filter combos. */
	public ComponentFactory getFilterBar() {
		return getComponentFactory();
	}

	/**
	 * The filter bar's parts as the tabs ask for them (expiry, slicer measure, position filter,
	 * sector and underlying selectors): the factory holding them.
	 */
	public ComponentFactory getTabs() {
		return getComponentFactory();
	}

	/** The filter bar's tool row parts (currency field, status row), which the factory holds. */
	public FilterToolbar getToolbar() {
		return getComponentFactory().getDelegate();
	}

	/** The plot side of the window: its context, whose tab model is the plots' filter controller. */
	public RiskNavContext getPlotModel() {
		return getContext();
	}

	/** The window's settings, which say whether the filter bar shows the account row. */
	public RiskNavSettings getPreferences() {
		return getSettings();
	}

	/** The grid's data: refreshing it runs the report's query again. */
	public PivotTable getData() {
		return pivotTable;
	}

	/** The component factory under the names the panels ask for it. */
	public ComponentFactory getFactory() {
		return getComponentFactory();
	}

	public ComponentFactory getIconLabelFactory() {
		return getComponentFactory();
	}

	public ComponentFactory getOsaHolder() {
		return getComponentFactory();
	}

	/** The component factory if one was created, else null (a release creates none). */
	public ComponentFactory findOsaHolder() {
		return componentFactory;
	}

	public ComponentFactory getSecondaryFactory() {
		return componentFactory;
	}

	/** The on-demand queries of this window (margin, yield, currency reports; created on first use). */
	public synchronized OnDemandQueryManager2 getQueryManager() {
		// synchronized, so two threads asking at once still get a single manager.
		if (queryManager == null) {
			queryManager = new OnDemandQueryManager2(this);
		}
		return queryManager;
	}

	/** The window's portfolio, which holds the category tabs and the alarm context. */
	public Portfolio getPortfolios() {
		return portfolio;
	}

	/** The window's context, which hands out the tab models. */
	public RiskNavContext getTabManager() {
		return getContext();
	}

	public RiskNavContext getNavigation() {
		return getContext();
	}

	/** The tab of the bond report. */
	public BondTab getBondModel() {
		return (BondTab) tabs.get(TabCategory.Bond);
	}

	/** The report tab shown now: this model, which holds its report and reloads it. */
	public OlapModel getReportTab() {
		return this;
	}

	public void applyReport(Report r) {
		setCurrentReport(r);
	}

	/** Shows or hides the column of <code>measure</code> in <code>r</code> (the column menu's delete). */
	public void applyReport(Report r, boolean visible, RiskMeasure measure) {
		setMeasureVisible(r, visible, measure);
	}

	/** The default report of <code>r</code>'s tab, shown when <code>r</code> cannot be loaded. */
	public Report fallbackReport(Report r) {
		TabCategory tab = r.getTabCategory();
		return getReports().getReport(tab, tab.getDefaultReportId());
	}

	public Report getFallbackReport(Report r) {
		return fallbackReport(r);
	}

	/** The window shows the real portfolio, not a what-if one. */
	public boolean isRealPortfolio() {
		return !isWhatIfPortfolio();
	}

	/** The stock lending yield of a real portfolio is its account's, shown on the host's web page; a what-if one is asked on demand. */
	public boolean isStkLendingEnabled() {
		return isRealPortfolio();
	}

	/** The grid's last row is a position row unless the totals row is shown (the pie chart skips that row). */
	public boolean isLastRowIncluded() {
		RiskNavSettings settings = getSettings();
		return settings == null || !settings.isShowTotals();
	}

	// ===== greek aggregation: delta and gamma by the primary method, vega by the secondary =====

	public OlapModel getAggregationSettings() {
		return this;
	}

	public GreekAggregationMethod getDeltaMethod() {
		return getReportModel().getPrimaryAggregation();
	}

	public GreekAggregationMethod getVegaMethod() {
		return getReportModel().getSecondaryAggregation();
	}

	/** Sets the delta and gamma aggregation and shows the report with it. */
	public void setDeltaMethod(GreekAggregationMethod method) {
		getReportModel().setPrimaryAggregation(method);
		reset();
	}

	/** Sets the vega aggregation and shows the report with it. */
	public void setVegaMethod(GreekAggregationMethod method) {
		getReportModel().setSecondaryAggregation(method);
		reset();
	}

	public void setDeltaGammaAggregation(GreekAggregationMethod method) {
		setDeltaMethod(method);
	}

	public void setVegaAggregation(GreekAggregationMethod method) {
		setVegaMethod(method);
	}

	// ===== currencies of the filter bar =====

	/** Adds the currencies the currency combo lacks. */
	public void addCurrencies(Currency[] currencies) {
		JComboBox<String> combo = getComponentFactory().getCurrencyCombo();
		// Each currency is searched against every combo item, so n currencies and m items cost up
		// to n·m comparisons. A repeated currency is added only once: with [USD, USD] and an empty
		// combo, the first adds USD and the second finds it.
		for (Currency currency : currencies) {
			String name = currency.toString();
			boolean found = false;
			for (int i = 0; i < combo.getItemCount() && !found; i++) {
				found = name.equals(combo.getItemAt(i));
			}
			if (!found) {
				combo.addItem(name);
			}
		}
	}

	/** Filters the report by the currency of <code>currencies</code> (all currencies if it is empty). */
	public void setCurrencies(Set<Currency> currencies) {
		// Only the first currency in the set's iteration order counts, so with several the choice
		// depends on the set's ordering. An empty set selects null, that is, no item.
		Currency currency = currencies.isEmpty() ? null : currencies.iterator().next();
		getComponentFactory().getCurrencyCombo().setSelectedItem(currency == null ? null : currency.toString());
	}

	// ===== alarms =====

	/** The dialog listing the active alarms (created on first use; dropped when the list is empty). */
	public AlarmNotificationDialog getAlarmHandler() {
		// instanceof is false for null as well, so the first call creates the dialog, and a dialog
		// of another type set through setAlarmDialog is replaced.
		if (!(alarmDialog instanceof AlarmNotificationDialog)) {
			alarmDialog = new AlarmNotificationDialog(Messages.text("AlarmNotificationHeader"), portfolio.getAlarmModel());
		}
		return (AlarmNotificationDialog) alarmDialog;
	}

	/** The summary of the portfolio's alarms, one tree per alarm store (a new one once the last was closed). */
	public AlarmTreeDialog getAlarmSummary() {
		// A hidden summary is replaced rather than shown again, so each opening after a close
		// builds a fresh tree from the alarm model.
		if (alarmSummary == null || !alarmSummary.isVisible()) {
			alarmSummary = new AlarmTreeDialog(Messages.text("AlarmSummary"), portfolio.getAlarmModel());
		}
		return alarmSummary;
	}

	private AlarmTreeDialog alarmSummary;

	/** The alarm dialog opens over the grid. */
	public PivotTable getDialogOwner() {
		return pivotTable;
	}

	/** Shows the alarms of <code>rows</code>, or closes the alarm dialog if there are none. */
	@SuppressWarnings("rawtypes")
	public void updateRows(List rows) {
		// The task is posted to the Swing event thread, so the dialog changes run there whatever
		// thread calls this.
		post(new ListUpdateTask(this, rows));
	}

	public void post(Runnable task) {
		SwingUtilities.invokeLater(task);
	}

	public void postDelayed(Runnable task, long delayMillis) {
		Messages.runLater(task, delayMillis);
	}

	public void setSelectedContracts(Set<ContractID> contracts) {
		// The field is cleared and refilled with the given set. The grid then selects the row of
		// the first contract, in the set's iteration order, that has one; for example, {A, B} with
		// only B in the grid selects B's row. With no match the selection stays as it was.
		selectedContracts.clear();
		selectedContracts.addAll(contracts);
		int row = -1;
		for (ContractID id : contracts) {
			row = findContractRow(this, getPivotModel(), String.valueOf(id));
			if (row >= 0) {
				break;
			}
		}
		if (row >= 0) {
			pivotTable.setSelectedRow(row);
		}
	}

	public boolean containsContract(ContractID contractId) {
		// Searches the rows the grid shows now, not selectedContracts.
		return findContractRow(this, getPivotModel(), String.valueOf(contractId)) >= 0;
	}

	// ===== accessors for the report tasks of this package =====

	static Report getReport(OlapModel model) {
		// These static accessors give the report tasks of this package the private state without
		// widening the fields.
		return model.report;
	}

	static Report getLoadedReport(OlapModel model) {
		return model.report;
	}

	static AtomicReference<TimedTask> getPendingTask(OlapModel model) {
		return model.pendingTask;
	}

	static Long getRefreshDelay(OlapModel model) {
		return model.refreshDelay;
	}

	static ReportNotifier getReportNotifier(OlapModel model) {
		return model.reportNotifier;
	}

	static com.solvirix.riskNav.model.olap.Portfolio getReportStore(OlapModel model) {
		return model.getReports();
	}

	static JDialog getAlarmDialog(OlapModel model) {
		return model.alarmDialog;
	}

	static JDialog setAlarmDialog(OlapModel model, JDialog dialog) {
		model.alarmDialog = dialog;
		return dialog;
	}

	/** Row of the grid whose row members name <code>contractId</code>, -1 if none. */
	static int findContractRow(OlapModel model, PivotModel pivot, String contractId) {
		// Compares contractId with the name of each header member, row by row and column by column
		// from the left, and returns the first hit; a null model or id gives -1.
		if (pivot == null || contractId == null) {
			return -1;
		}
		for (int row = 0; row < pivot.getRowCount(); row++) {
			for (int c = 0; c < pivot.getHeaderColumnCount(); c++) {
				MyMember m = pivot.getMemberAt(row, c);
				if (m != null && contractId.equals(m.getName())) {
					return row;
				}
			}
		}
		return -1;
	}

	/** Row of the grid whose row members have the unique names of <code>members</code>, -1 if none. */
	static int findMembersRow(OlapModel model, PivotModel pivot, List<MyMember> members) {
		// A row matches when every wanted member's unique name appears in some header column of
		// that row, in any column order; for example, wanted [A, B] matches a row whose headers
		// are [B, A]. A null or empty list gives -1, so no row is picked for it.
		if (pivot == null || members == null || members.isEmpty()) {
			return -1;
		}
		for (int row = 0; row < pivot.getRowCount(); row++) {
			boolean all = true;
			for (MyMember wanted : members) {
				boolean found = false;
				for (int c = 0; c < pivot.getHeaderColumnCount() && !found; c++) {
					MyMember m = pivot.getMemberAt(row, c);
					found = m != null && m.getUniqueName().equals(wanted.getUniqueName());
				}
				if (!found) {
					all = false;
					break;
				}
			}
			if (all) {
				return row;
			}
		}
		return -1;
	}

	static int findRow(OlapModel model, PivotModel pivot, List<MyMember> members) {
		return findMembersRow(model, pivot, members);
	}

	/** Tells the window that the shown report changed (status text, measures). */
	class ReportNotifier {
		void notifyChanged(Report r) {
			// The inner class reads the outer report field, so a notice for a report that has
			// since been replaced does nothing.
			if (r == report) {
				pivotTable.repaint();
			}
		}
	}
}
