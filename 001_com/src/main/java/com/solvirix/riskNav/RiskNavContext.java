package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyables;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.ExpirySelectionModel;
import com.solvirix.riskNav.model.PriceScenario;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.ReportHolder;
import com.solvirix.riskNav.util.IssuerItem;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.PopupAnchor;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.util.UsageCounter;
import com.solvirix.riskNav.view.FilterPanel;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.ScenarioPanel;
import com.solvirix.riskNav.view.SingleDialogOpener;
import com.solvirix.riskNav.view.RefreshButtonController;
import com.solvirix.riskNav.view.account.VarSummaryPanel;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.StatusBarView;
import com.solvirix.riskNav.view.menu.ReportMenu2;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotsView;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import riskenv.ia.PortfolioAnalysisIf;

/**
 * Operations a risk navigator window exposes to its helpers.
 */
public interface RiskNavContext {
	
	public void setPanel(RiskNavWindowIf.PanelType panelType);
	public ReportView getView();
	public void setLoading(boolean b);
	public PortfolioAnalysisIf getPortfolioAnalysis();
	
	public PortfolioAnalysisIf getWhatIfAnalysis();
	
	public Portfolio getQuickDatabase();
	public Portfolio getRealDatabase();
	
	public ExpirySelectionModel getExpirySelectionModel();
	public ScanPlotsView getScanPlotsView();
	public void setTabCategory(RiskNavConstants.TabCategory aggregation);
	public void refresh();
	public PivotTable getPivotTable();
	public OlapModel getOlapModel();
	public ReportMenu2 getMenu();
	public ScenarioPanel getScenarioPanel();
	public VarSummaryPanel getVarSummaryPanel();
	public StatusBarView getStatusBarView();
	public void reload();
	public void setReadOnly(boolean b);
	public UsageCounter getUsageCounter();
	public RiskNavSettings getSettings();
	public TabModel getTabModel();
	public PortfolioStatusBar getPortfolioStatusBar();
	public PositionInsertPanel getPositionInsertPanel();
	public boolean isWhatIf();
	public boolean isRealPortfolio();
	public Window getWindow();
	public void close();
	public void attach();
	public boolean isReady();
	public boolean isVisibleNow();
	public void onShow();
	public SingleDialogOpener getDialogOpener();
	public void setTitle(String title);
	public void layoutWindow();
	public void updateView();
	public JComponent getContentComponent();
	/**
	 * Boxed, so callers that unbox it fail with a NullPointerException when no timeout is set.
	 */
	public Long getTimeoutMillis();
	/** Turns the model calculation of the window's analysis on or off. */
	public void setSessionActive(boolean active);
	/** Collects what is destroyed with the window. */
	public Destroyables.CollectorView getDestroyables();
	/** Checks the busy flag that setBusy keeps (hideBusy removes the busy display alone). */
	public boolean isBusy();
	/** The tabs of the window; null where it has none. */
	public MainView getMainView();

	// The names the program's other files give the same operations.

	default void setPanelType(RiskNavWindowIf.PanelType panelType) {
		setPanel(panelType);
	}

	default void setBusy(boolean busy) {
		setLoading(busy);
	}

	/** The host's analysis that takes the window's settings (confidence): the what-if one where the window has it, else the window's own. */
	default PortfolioAnalysisIf getWhatIfPortfolioAnalysis() {
		return getWhatIfAnalysis() != null ? getWhatIfAnalysis() : getPortfolioAnalysis();
	}

	/** The store the window's model works on (the other one may be null). */
	default Portfolio getRealDataStore() {
		return getQuickDatabase();
	}

	default Portfolio getQuickDataStore() {
		return getRealDatabase();
	}

	/** Selects the category's tab, which the window then follows (no tabs: the window lays itself out for it). */
	default void selectTab(RiskNavConstants.TabCategory tabCategory) {
		final MainView view = getMainView();
		if (view == null)
			setTabCategory(tabCategory);
		else
			view.setSelectedIndex(RiskNavConstants.TabCategory.DEFAULT_TAB_ORDER.indexOf(tabCategory));
	}

	default void reloadTabs() {
		refresh();
	}

	default ScenarioPanel getContentPanel() {
		return getScenarioPanel();
	}

	default void setFrozen(boolean frozen) {
		setReadOnly(frozen);
	}

	default JComponent getRootComponent() {
		return getContentComponent();
	}

	default Long getDelay() {
		return getTimeoutMillis();
	}

	default void layoutComponents() {
		layoutWindow();
	}

	default PopupAnchor getDisplayMode() {
		return PopupAnchor.supplierAnchor();
	}

	default TabModel getAccountModel() {
		return getTabModel();
	}

	default TabModel getActiveTab() {
		return getTabModel();
	}

	default Portfolio getPortfolio() {
		return getQuickDatabase();
	}

	default Portfolio getPortfolioSession() {
		return getQuickDatabase();
	}

	/** The window's second portfolio: the real one beside a what-if portfolio, else none. */
	default Portfolio getZeroNavPortfolio() {
		return getRealDatabase();
	}

	default Long getRefreshDelay() {
		return getTimeoutMillis();
	}

	/** The window's tabs show the Report menu's tab reports (margin notes, exposure fee). */
	default MainView getReportController() {
		return getMainView();
	}

	default ReportMenu2 getReportMenu() {
		return getMenu();
	}

	/** The window's menu bar (the report popup copies its risk matrix choice). */
	default ReportMenu2 getMenuHost() {
		return getMenu();
	}

	default ReportView getReportView() {
		return getView();
	}

	default TabModel getTrade() {
		return getTabModel();
	}

	default TabModel getFilterController() {
		return getTabModel();
	}

	default TabModel getPlotFilterController() {
		return getTabModel();
	}

	default Long getResetDelay() {
		return getTimeoutMillis();
	}

	default ScanPlotsView getTpsPanel() {
		return getScanPlotsView();
	}

	default ExpirySelectionModel getModel() {
		return getExpirySelectionModel();
	}

	/** The dashboard strip under the toolbar. */
	default StatusBarView getDashboard() {
		return getStatusBarView();
	}

	default ReportHolder getReportHolder() {
		return getOlapModel();
	}

	/** The scenario display of the window's report. */
	default ScenarioPanel getDimensions() {
		return getScenarioPanel();
	}

	default String getActivePortfolioName() {
		final Portfolio portfolio = getQuickDatabase();
		return portfolio == null ? null : portfolio.getPortfolioName();
	}

	/** No window of the program keeps its alarms under one key for all rows. */
	default boolean isAlarmCacheDisabled() {
		return false;
	}

	// What the tab model tells the window.

	/** The views that follow the tab model's filter, issuer and tab. */
	default ViewNotifier getViewNotifier() {
		return new ViewNotifier(this);
	}

	/** The window lays itself out for the tab the tab model switched to; its status bar counts the tab's positions. */
	default void fireTabChanged(RiskNavConstants.TabCategory tabCategory) {
		setTabCategory(tabCategory);
		final PortfolioStatusBar statusBar = getPortfolioStatusBar();
		if (statusBar != null) {
			statusBar.refresh();
		}
	}

	/** Contracts wait to be resolved: the status bar shows it. */
	default void setResolvPending(boolean pending) {
		final PortfolioStatusBar statusBar = getPortfolioStatusBar();
		if (statusBar != null) {
			statusBar.refresh();
		}
	}

	/** The positions panel and the plots follow the underlying the tab model switched to (the plots' x axis: its prices, All's percent changes). */
	default void refreshPositions() {
		final PositionInsertPanel positions = getPositionInsertPanel();
		if (positions != null) {
			positions.refreshModel();
		}
		getViewNotifier().filterChanged();
	}

	/** Hands an issuer picked in a view to the tab model. */
	default SelectionHandler getSelectionHandler() {
		return issuer -> getTabModel().setIssuer(issuer == null || issuer.isAll() ? IssuerWrapper.ALL : new IssuerWrapper(issuer));
	}

	interface SelectionHandler {
		void select(IssuerItem issuer);
	}

	// The names the 002 part's views give the same members.

	default Long getUpdateDelay() {
		return getTimeoutMillis();
	}

	default Window getFrame() {
		return getWindow();
	}

	default ReportView getVariant() {
		return getView();
	}

	default PortfolioStatusBar getToolbar() {
		return getPortfolioStatusBar();
	}

	/** The busy display is the loading state of the window's report. */
	default void hideBusy() {
		setLoading(false);
	}

	/** Names the window in the log: its portfolio. */
	default String getDescription() {
		return getActivePortfolioName();
	}

	/**
	 * Shows a drilled scenario (its price, volatility and rate changes) on the window's scenario display, with
	 * the id of the stored scenario of those changes; one that no stored scenario has is not applied (null).
	 */
	default PriceScenario applyScenario(PriceScenario scenario) {
		com.solvirix.riskNav.db.rdbms.ScenarioRiskUpdater store = com.solvirix.riskNav.util.Messages.getSession().getRiskService().getScenarioRiskStore();
		scenario = scenario == null || store == null ? null : store.resolveId(scenario);
		if (scenario == null || scenario.isEmpty()) {
			return null;
		}
		final ScenarioPanel dimensions = getDimensions();
		if (dimensions != null) {
			dimensions.setScenario(scenario);
		}
		return scenario;
	}

	default Window getOwner() {
		return getWindow();
	}

	default TabModel getPlotFilter() {
		return getTabModel();
	}

	default Long getTaskDelay() {
		return getTimeoutMillis();
	}

	default boolean isShowing() {
		return getContentComponent() != null && getContentComponent().isShowing();
	}

	default void update() {
		updateView();
	}

	/** The analysis of the real portfolio (getPortfolioAnalysis) and of the what-if one the trader fills. */
	default PortfolioAnalysisIf getAccount() {
		return getPortfolioAnalysis();
	}

	default PortfolioAnalysisIf getTrader() {
		return getWhatIfAnalysis();
	}

	default Portfolio getLinkedPortfolio() {
		return getZeroNavPortfolio();
	}

	default NavContext getNavContext() {
		final Portfolio portfolio = getPortfolio();
		return portfolio == null ? null : portfolio.getNavContext();
	}

	/** The filter bar of the window's report. */
	default FilterPanel getFilterPanel() {
		final OlapModel model = getOlapModel();
		return model == null ? null : model.getComponentFactory().getReportModel();
	}

	/** The session's reference contract, against which the manual betas are kept (the popup's Remove Manual Beta asks it). */
	default ContractID getUnderlyingId() {
		return getPortfolio() == null ? null : getPortfolio().getReferenceConid();
	}

	/** The window's refresh button: the VaR tab's; null without tabs. */
	default RefreshButtonController getRefreshHandler() {
		final MainView view = getMainView();
		return view == null ? null : view.getRefreshHandler();
	}

	/** The tabs its tab selection listener watches. */
	static JTabbedPane getTabPane(RiskNavContext owner) {
		return owner.getMainView();
	}

	/** The window follows the tab selected at the index (-1: none). */
	static void selectTab(RiskNavContext owner, int index) {
		owner.getMainView().onTabSelected(index);
	}

	static TabModel getFilterController(RiskNavContext owner) {
		return owner.getFilterController();
	}
}
