/*
 * Builds the window's tabs, one for each category in the default tab order, and moves the window's
 * single pivot grid and the shared scenario, content and position-insert panels between them as
 * tabs are selected. onTabSelected saves the scroll position of the tab being left and clears the
 * grid's query. It then tells the window and tab model the new category and takes one of three
 * paths: product report tabs, the VaR and margin sensitivity tabs, or the remaining tabs whose
 * report comes from the settings. The portfolio listener is added on construction and in
 * setPortfolio, and removed in dispose or when the portfolio is replaced, so each view holds it on
 * at most one portfolio.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.TabSelectionListener;
import com.solvirix.riskNav.RiskNavWindowIf.PanelType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.margin.MarginView2;
import com.solvirix.riskNav.pie.PieChartController;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.RefreshButtonController;
import com.solvirix.riskNav.view.ExposureFeePanel;
import com.solvirix.riskNav.view.ScenarioPanel;
import com.solvirix.riskNav.view.account.VarSummaryPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * The window's main tabbed view: one tab per tab category, at the category's index. Selecting a tab
 * selects its category in the window; the report tabs hold the on-demand VaR panel, the margin
 * sensitivity container and the statistics of the report container.
 */
public class MainView extends JTabbedPane {

	private final RiskNavFrame frame;
	private Portfolio portfolio;
	/**
	 * Kept in a field so that the same listener instance can be removed from the old portfolio in
	 * setPortfolio and dispose.
	 */
	private final PortfolioListenerIf portfolioListener = new PortfolioChangeListener(this);

	private final ScenarioPanel scenarioPanel;
	private final PositionInsertPanel positionInsertPanel;
	private final VarReportPanel reportContainer;
	private final ContentPanel contentPanel;
	private final OnDemandVarPanel onDemandVarPanel;
	private final MarginSensContainer marginContainer;
	private final MarginView2 notesView;
	/** the pie of the grid's rows, made when first shown */
	private PieChartController pieChart;

	/** the pivot's scroll position per category, saved when its tab is left */
	private final Map<TabCategory, Integer> scrollPositions = new EnumMap<>(TabCategory.class);
	/**
	 * The category whose tab was shown last. onTabSelected compares against it to ignore a
	 * reselection of the same tab and to know under which category to save the scroll position.
	 */
	private TabCategory selectedCategory;

	/**
	 * The shared panels are built before the tabs because tabComponentOf hands them out while the
	 * tabs are added. notesView stays null without a portfolio, so the Margin Notes tab then falls
	 * back to an empty panel.
	 */
	public MainView(RiskNavFrame frame) {
		this.frame = frame;
		this.portfolio = frame.getQuickDatabase();
		this.scenarioPanel = new ScenarioPanel(frame.getOlapModel());
		// Revert To Real: its ResetActionListener resets the scenario only; the shown report is set up again with none (and hides the card) after it
		scenarioPanel.getRevertButton().addActionListener(e -> EventQueue.invokeLater(() -> frame.getOlapModel().setReport(frame.getOlapModel().getReport())));
		this.positionInsertPanel = new PositionInsertPanel(portfolio);
		this.reportContainer = new VarReportPanel(this);
		this.contentPanel = new ContentPanel(this);
		this.onDemandVarPanel = new OnDemandVarPanel(this, frame.getTimeoutMillis());
		this.marginContainer = new MarginSensContainer(this);
		this.notesView = portfolio == null ? null : new MarginView2(frame.getOlapModel(), portfolio, frame.getTimeoutMillis());
		contentPanel.onLoaded();

		// A tab's index equals its category's position in DEFAULT_TAB_ORDER; categoryAt and
		// getPanel rely on this mapping.
		for (TabCategory category : TabCategory.DEFAULT_TAB_ORDER)
			addTab(category.getCaption(), tabComponentOf(category));
		// Recorded before the change listener is added, so the first selection is compared against
		// the initially selected tab rather than null.
		selectedCategory = getSelectedTabCategory();
		addChangeListener(new TabSelectionListener(frame));
		// View > Charts: the pie of the grid's rows stands in front of the report while the charts are on
		frame.getPivotTable().addPropertyChangeListener("chartsVisible", e -> {
			// A true new value shows the pie. Any other value restores the report's view only
			// while the pie panel is actually showing, so turning charts off while another card is
			// in front changes nothing.
			if (Boolean.TRUE.equals(e.getNewValue()))
				showPanel(PanelType.PIE_CHART);
			else if (pieChart != null && pieChart.getPanel().isShowing()) // the report's own view comes back
				getTabView().getComponentFactory().showReportView(getTabView().getReport().getReportId());
		});
		if (portfolio != null)
			portfolio.addListener(portfolioListener);
	}

	/**
	 * VaR and margin sensitivity always get their own panels; Margin Notes and Exposure Fee get
	 * theirs only when a portfolio exists. Every other category gets a BorderLayout panel, and
	 * only the report container's category receives the shared panels now; the other product tabs
	 * receive them when showReport runs for them.
	 */
	private Component tabComponentOf(TabCategory category) {
		if (category == TabCategory.VAR)
			return onDemandVarPanel;
		if (category == TabCategory.MarginSensitivity)
			return marginContainer;
		if (category == TabCategory.MarginNotes && notesView != null)
			return notesView;
		if (category == TabCategory.ExposureFee && portfolio != null)
			return new ExposureFeePanel(portfolio);
		JPanel panel = new JPanel(new BorderLayout());
		if (category == reportContainer.getCategory()) {
			panel.add(scenarioPanel, BorderLayout.NORTH);
			panel.add(contentPanel);
			if (isPositionInsertShown())
				panel.add(positionInsertPanel, BorderLayout.SOUTH);
		}
		return panel;
	}

	private boolean isPositionInsertShown() {
		return frame.isWhatIf(); // the host's what-if portfolio that is not an account's
	}

	/** the window's one grid moves to the selected product tab, which shows the report the settings keep for it */
	private void showReport(TabCategory category) {
		JPanel cards = reportContainer.getCardContainer();
		// In Swing, adding a component to a new parent removes it from its old one, so this moves
		// the grid off the VaR or margin sensitivity tab and shows its card.
		if (frame.getPivotTable().getParent() != cards) { // the grid comes back from the VaR or margin sensitivity tab
			cards.add(frame.getPivotTable(), ReportPanel.ReportViewType.Olap.name());
			((CardLayout) cards.getLayout()).show(cards, ReportPanel.ReportViewType.Olap.name());
		}
		// The shared panels move the same way: adding them to this tab's panel takes them off the
		// tab that held them, which is why revalidate follows.
		getPanel(category).add(scenarioPanel, BorderLayout.NORTH); // the scenario applied from the risk matrix stands above the report
		getPanel(category).add(contentPanel);
		if (isPositionInsertShown()) // a what-if portfolio's new-position row stands below the grid
			getPanel(category).add(positionInsertPanel, BorderLayout.SOUTH);
		getPanel(category).revalidate();
		OlapModel model = getTabView();
		model.setTabCategory(category);
		// listReportsOf runs before the combo is compared, so the combo holds this category's
		// reports when its selected item is checked against the kept id.
		ReportId id = model.getSettings().getReportIdFor(category);
		model.getComponentFactory().listReportsOf(category);
		// a stored report the selector does not list (the P&L tab's Pnl, which the tab shows as its Pnl Summary) is set as it is
		if (id.equals(model.getComponentFactory().getReportCombo().getSelectedItem()) || !OlapViewDefaults.getReports(category).contains(id)) {
			model.setReport(model.getReports().getReport(category, id));
			model.getComponentFactory().showReportView(id);
		} else
			model.getComponentFactory().getReportCombo().setSelectedItem(id);
	}

	/** the VaR and margin sensitivity tabs take the window's one grid, which shows the tab's report */
	private void showReport(PivotListener tab, TabCategory category) {
		// The tab receives the grid through onPivotUpdated. The report set is the first of the
		// category's default reports, not the one kept in the settings.
		tab.onPivotUpdated(frame.getPivotTable());
		frame.getPivotTable().setVisible(true); // the report container's card layout hid it when it left
		OlapModel model = getTabView();
		model.setTabCategory(category);
		model.getComponentFactory().listReportsOf(category);
		model.setReport(model.getReports().getReport(category, OlapViewDefaults.getReports(category).get(0)));
	}

	/** the window follows the selected tab's category; the pivot's scroll position of the tab left is kept */
	public void onTabSelected(int index) {
		// An index outside the tab order (null) or the tab already recorded returns at once, so
		// one selection is not handled twice.
		TabCategory category = categoryAt(index);
		if (category == null || category == selectedCategory)
			return;
		if (selectedCategory != null)
			scrollPositions.put(selectedCategory, pivotScrollPosition());
		selectedCategory = category;
		// The container stays active only while its own category is selected.
		reportContainer.setActive(category == reportContainer.getCategory());
		// the report shown so far is not run on the selected tab's cube: the tab's report is shown once its cube is connected
		frame.getPivotTable().setQuery(null);
		if (category == TabCategory.MarginSensitivity)
			marginContainer.onShow();
		if (category == TabCategory.VAR) // the VaR panel asks its report when it is first shown
			onDemandVarPanel.onActivate();
		frame.setTabCategory(category);
		frame.getTabModel().setTab(category);
		if (frame.getFilterPanel() != null) // the filter bar shows the selectors of the tab's category
			frame.getFilterPanel().onCategoryChanged(category);
		if (category == TabCategory.Bond) // its issuer list holds the bond tab's issuers
			getTabView().getFilterBar().getIssuerWrapper().populateIssuers(frame.getQuickDatabase(), frame.getRealDatabase(),
					frame.getTabModel().getProduct(), frame.getTabModel().getIssuer());
		if (category.hasOLAPRelatedMenuItems())
			showReport(category);
		else if (category == TabCategory.VAR || category == TabCategory.MarginSensitivity)
			showReport(category == TabCategory.VAR ? onDemandVarPanel : marginContainer, category);
		else { // Margin Notes and Exposure Fee: the Report menu lists the tab's reports (Exposure Fee has none) and acts on none until one is picked; the pick, which the settings keep for the tab, comes back with it
			getTabView().setTabCategory(category);
			getTabView().getComponentFactory().listReportsOf(category);
			ReportId picked = getTabView().getSettings().getReportIdFor(category); // the tab's default report until one is picked (none it lists)
			// A kept id that the category's defaults do not list sets a null report, so the Report
			// menu acts on none. Exposure Fee, whose list is empty, always gets null.
			getTabView().setReport(OlapViewDefaults.getReports(category).contains(picked) ? getTabView().getReports().getReport(category, picked) : null);
			if (category == TabCategory.MarginNotes && notesView != null) { // its report (Margin Scenarios) shows beside the chart while Positions is ticked
				notesView.getPositionsView().onPivotUpdated(frame.getPivotTable());
				frame.getPivotTable().setVisible(true); // the report container's card layout hid it when it left
			}
		}
		// Runs last, after the category, filter bar and report have all been set for the new tab.
		frame.attach();
	}

	/**
	 * Returns the vertical view offset of the first JScrollPane directly inside the grid. For
	 * example, a viewport scrolled 240 pixels down yields 240. It returns -1 without a grid or
	 * without such a scroll pane.
	 */
	private int pivotScrollPosition() {
		PivotTable pivotTable = frame.getPivotTable();
		if (pivotTable == null)
			return -1;
		for (Component c : pivotTable.getComponents())
			if (c instanceof JScrollPane)
				return ((JScrollPane) c).getViewport().getViewPosition().y;
		return -1;
	}

	// no message is pending in this window: the views take their regular path
	static String pendingMessage() {
		return null;
	}

	// the views take their guarded path (a missing host or dialog is skipped; a request type applied from the
	// settings fires no refresh while they are applied)
	static int modeFlag() {
		return 1;
	}

	static int altModeFlag() {
		return 0;
	}

	public RiskNavContext getContext() {
		return frame;
	}

	public RiskNavContext getWindow() {
		return frame;
	}

	public TabCategory getSelectedTabCategory() {
		return categoryAt(getSelectedIndex());
	}

	/**
	 * Bounds-checked, so the -1 that getSelectedIndex gives with no selection, or an index past
	 * the order, yields null instead of throwing.
	 */
	private static TabCategory categoryAt(int index) {
		return index < 0 || index >= TabCategory.DEFAULT_TAB_ORDER.size() ? null : TabCategory.DEFAULT_TAB_ORDER.get(index);
	}

	public TabCategory getTabCategory() {
		return getSelectedTabCategory();
	}

	/** the pivot's scroll position saved for the category, -1 when none is */
	public int getScrollPosition(TabCategory category) {
		// A category with nothing saved maps to -1, the same value pivotScrollPosition uses when
		// no position could be read.
		Integer position = scrollPositions.get(category);
		return position == null ? -1 : position.intValue();
	}

	/**
	 * PIE_CHART selects the report container's tab before the pie card is put in front in its card
	 * container. Other panel types change nothing.
	 */
	public void showPanel(PanelType panelType) {
		switch (panelType) {
		case VAR_RISK:
			setSelectedIndex(TabCategory.VAR.ordinal());
			break;
		case PORTFOLIO_RISK:
			setSelectedIndex(reportContainer.getCategory().ordinal());
			break;
		case PIE_CHART:
			setSelectedIndex(reportContainer.getCategory().ordinal());
			showPieChart();
			break;
		default:
			break;
		}
	}

	/** the Report menu's Margin Notes item: the Margin Notes tab shows its report */
	public void showMarginNotesReport() {
		// The tab index is looked up in the default order, matching how the tabs were added.
		setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.MarginNotes));
	}

	/** the Report menu's On-Demand Exposure Fee item: the Exposure Fee tab shows the on-demand fee */
	public void showOnDemandExposureFeeReport() {
		setSelectedIndex(TabCategory.DEFAULT_TAB_ORDER.indexOf(TabCategory.ExposureFee));
	}

	/** the report container shows the pie of the window's grid in front of it, built on the grid's rows and following them */
	public void showPieChart() {
		// The controller is created once and listens from then on; only dispose turns its
		// listening off.
		if (pieChart == null) {
			pieChart = new PieChartController(frame.getOlapModel());
			pieChart.setListening(true);
		}
		JPanel cards = reportContainer.getCardContainer();
		// The pie panel is added as a card only when it is not already there, so repeated calls do
		// not stack it. tableChanged(null) then updates it before its card is shown.
		if (pieChart.getPanel().getParent() != cards)
			cards.add(pieChart.getPanel(), ReportPanel.ReportViewType.PieChart.name());
		pieChart.tableChanged(null);
		reportContainer.showView(ReportPanel.ReportViewType.PieChart);
	}

	/** the report tab of the window, which holds the selected tab's report */
	public OlapModel getTabView() {
		return frame.getOlapModel();
	}

	public ScenarioPanel getScenarioPanel() {
		return scenarioPanel;
	}

	public VarSummaryPanel getVarSummaryPanel() {
		return reportContainer.getVarPanel();
	}

	public ReportContainerPanel getReportContainer() {
		return reportContainer;
	}

	public PositionInsertPanel getPositionInsertPanel() {
		return positionInsertPanel;
	}

	public OnDemandVarPanel getOnDemandVarPanel() {
		return onDemandVarPanel;
	}

	public Refreshable getTree() {
		return onDemandVarPanel;
	}

	/** the margin notes view, none without a portfolio */
	public MarginView2 getNotesView() {
		return notesView;
	}

	public MarginSensContainer getMarginContainer() {
		return marginContainer;
	}

	public MarginSensContainer getMarginSensitivityPanel() {
		return marginContainer;
	}

	public Refreshable getRefreshable() {
		return getTree();
	}

	/** the refresh button of the VaR tab */
	public RefreshButtonController getRefreshHandler() {
		return OnDemandVarPanel.refresherOf(onDemandVarPanel);
	}

	/** the report is worked out again on the refreshed cache and every view is redrawn */
	public void refreshAll() {
		// The model is refreshed before the container is laid out again, so the redraw uses the
		// refreshed report.
		frame.getOlapModel().refresh();
		reportContainer.refresh();
		repaint();
	}

	/** the panel of the category's tab is laid out and drawn again */
	public void refreshTab(TabCategory category) {
		JPanel panel = getPanel(category);
		if (panel != null) {
			panel.revalidate();
			panel.repaint();
		}
	}

	public MarginSensContainer getMarginSensContainer() {
		return marginContainer;
	}

	/** the panel of the category's tab, null when the tab holds none */
	public JPanel getPanel(TabCategory category) {
		// A category missing from the order or beyond the added tabs, or a tab whose component is
		// not a JPanel, yields null.
		int index = TabCategory.DEFAULT_TAB_ORDER.indexOf(category);
		Component c = index < 0 || index >= getTabCount() ? null : getComponentAt(index);
		return c instanceof JPanel ? (JPanel) c : null;
	}

	public void applyFonts() {
		scenarioPanel.refreshFonts();
		onDemandVarPanel.updateFonts();
		marginContainer.updateFonts();
		reportContainer.refresh();
		Messages.applyFont(this, getFont());
	}

	/** the views built on the portfolio's positions are closed; they are built again when shown */
	public void close() {
		closeViews();
	}

	/**
	 * Closes the VaR panel's session and releases the container, which empties its cards, the grid
	 * included.
	 */
	public void closeViews() {
		onDemandVarPanel.closeSession();
		reportContainer.release();
	}

	/** the report follows a changed portfolio */
	public void reloadReport() {
		// The reload is queued through Messages.invokeLater rather than run on the calling thread.
		Messages.invokeLater(new ReloadTask2(this));
	}

	/**
	 * Views are closed first; then the listener leaves the portfolio, the insert panel is disposed
	 * and the pie stops listening before the tabs are removed.
	 */
	public void dispose() {
		closeViews();
		if (portfolio != null)
			portfolio.removeListener(portfolioListener);
		positionInsertPanel.dispose();
		if (pieChart != null)
			pieChart.setListening(false);
		removeAll();
	}

	static ReportContainerPanel contentOf(MainView view) {
		return view.reportContainer;
	}

	/**
	 * Moves the one listener from the old portfolio to the new one; a null portfolio only detaches
	 * it.
	 */
	static void setPortfolio(MainView view, Portfolio portfolio) {
		if (view.portfolio != null)
			view.portfolio.removeListener(view.portfolioListener);
		view.portfolio = portfolio;
		if (portfolio != null)
			portfolio.addListener(view.portfolioListener);
	}

	/**
	 * Out-of-range indices are ignored instead of reaching setSelectedIndex.
	 */
	static void selectTab(MainView view, int index) {
		if (index >= 0 && index < view.getTabCount())
			view.setSelectedIndex(index);
	}

	/** refreshes the views of the selected tab; the VaR and the margin sensitivity shown are marked obsolete whatever tab shows */
	static void update(MainView view) {
		// The VaR panel refreshes on every call. The report statistics refresh only when the
		// selected tab is neither VaR nor margin sensitivity.
		TabCategory category = view.getSelectedTabCategory();
		view.onDemandVarPanel.refresh();
		if (view.marginContainer.getTitle() != null) // its grid stays until Refresh
			MarginSensPanel.getRequestState(view.marginContainer.getMarginPanel()).markObsolete();
		if (category != TabCategory.VAR && category != TabCategory.MarginSensitivity)
			view.reportContainer.refreshStatistics();
	}

	/**
	 * Without a portfolio nothing happens. Otherwise the container's active flag is recomputed
	 * from the selected tab, the margin container reloads only while its tab is selected, and
	 * update follows.
	 */
	static void reload(MainView view) {
		if (view.portfolio == null)
			return;
		view.reportContainer.setActive(view.getSelectedTabCategory() == view.reportContainer.getCategory());
		if (view.getSelectedTabCategory() == TabCategory.MarginSensitivity)
			view.marginContainer.reloadPortfolio();
		update(view);
	}
}
