/*
 * Builds the menu bar of one portfolio window: a title menu, the View and Options menus, the
 * metrics menu, the Report menu and any extra menus the caller passes in. The constructor creates
 * every item and gives each its own listener object, which is handed this menu. Those listeners
 * reach back into the menu only through the package-private static accessors at the end, and they
 * store any dialog they open through the matching setters. refreshMenuState copies the current
 * report's settings into the View check items; it runs when the report model reports a change, on
 * a tab change, on refresh and on reset. close and dispose take down what the listeners opened. A
 * separate group of static helpers builds a bond country menu whose items are rebuilt each time it
 * is filled.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.AggregationDialogContent;
import com.solvirix.riskNav.view.ConfidenceSettingsContent;
import com.solvirix.riskNav.view.DrillingDialog;
import com.solvirix.riskNav.view.IbEntityDialog;
import com.solvirix.riskNav.view.MarginModeDialog;
import com.solvirix.riskNav.view.PercentSettingsDialog;
import com.solvirix.riskNav.view.ReferenceMarginTypeDialog;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.gui.components.DialogController;

import java.awt.Window;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuListener;

/**
 * The menus of a portfolio window: the view options of the current report, the position mode, the
 * forward and subscription switches and the settings dialogs. Its listeners reach its items and
 * dialogs through the static accessors.
 */
public class ReportMenu2 {

	/**
	 * Shared with every listener through getContext, getApplication and getTabContext, which all
	 * return this same context.
	 */
	private final RiskNavContext context;
	private final Portfolio portfolio;
	/**
	 * Top-level menus in display order: title, View, metrics, Options, Report, then the caller's
	 * extra menus. stop and resume switch all of them, and dispose empties the list.
	 */
	private final List<JMenu> menus = new ArrayList<JMenu>();

	/**
	 * Has no items here; its text is all it shows, set through setTitle.
	 */
	private final JMenu titleMenu = new JMenu();
	private final ReportMenu reportMenu;
	private final JMenu viewMenu = new JMenu(Messages.getString("View"));
	private final JMenu optionsMenu = new JMenu(Messages.getString("Options"));
	private final SyncedMnemonicMenu metricsMenu;
	/**
	 * Built on the window's view but added to no menu in this class; other code reaches it only
	 * through getRiskMatrixMenu.
	 */
	private final RiskMatrixMenu riskMatrixMenu;
	private final ExpiryStyleMenu expiryMenu;
	/**
	 * Both linked menus carry the same label and are placed in no menu here; they are handed out
	 * by getPrimaryLinkedMenu, getSecondaryLinkedMenu and the two mnemonic-target accessors.
	 */
	private final JMenu primaryLinkedMenu = new JMenu(Messages.getString("RiskMetrics"));
	private final JMenu secondaryLinkedMenu = new JMenu(Messages.getString("RiskMetrics"));

	private final JCheckBoxMenuItem hierarchyItem = new JCheckBoxMenuItem(Messages.getString("Hierarchy"));
	private final JCheckBoxMenuItem sortItem = new JCheckBoxMenuItem(Messages.getString("Sort"));
	private final JCheckBoxMenuItem visibleByDefaultItem = new JCheckBoxMenuItem(Messages.getString("VisibleByDefault"));
	private final JCheckBoxMenuItem longShortItem = new JCheckBoxMenuItem(Messages.getString("LongShort"));
	private final JCheckBoxMenuItem strategyItem = new JCheckBoxMenuItem(Messages.getString("Strategy"));
	private final JCheckBoxMenuItem expiryItem = new JCheckBoxMenuItem(Messages.getString("Expiry"));
	private final JCheckBoxMenuItem strikeItem = new JCheckBoxMenuItem(Messages.getString("Strike"));
	private final JCheckBoxMenuItem otherItem = new JCheckBoxMenuItem(Messages.getString("Other"));
	private final JCheckBoxMenuItem betaWeightedItem = new JCheckBoxMenuItem(Messages.getString("BetaWeighted"));
	private final JCheckBoxMenuItem betaWeightedOptionItem = new JCheckBoxMenuItem(Messages.getString("BetaWeightedOption"));
	private final JCheckBoxMenuItem applyAllItem = new JCheckBoxMenuItem(Messages.getString("ApplyToAllScenarios"));
	private final JCheckBoxMenuItem customScenarioItem = new JCheckBoxMenuItem(Messages.getString("CustomScenario"));
	private final JCheckBoxMenuItem layoutItem = new JCheckBoxMenuItem(Messages.getString("Layout"));
	private final JCheckBoxMenuItem toggleItem = new JCheckBoxMenuItem(Messages.getString("Charts"));
	private final JCheckBoxMenuItem selectionItem = new JCheckBoxMenuItem(Messages.getString("Selection"));
	private final JCheckBoxMenuItem indicativeItem = new JCheckBoxMenuItem(Messages.getString("Indicative"));
	private final JCheckBoxMenuItem forwardFirstItem = new JCheckBoxMenuItem(Messages.getString("Pause"));
	private final JCheckBoxMenuItem forwardSecondItem = new JCheckBoxMenuItem(Messages.getString("PauseUpdates"));
	private final JCheckBoxMenuItem loadingItem = new JCheckBoxMenuItem(Messages.getString("Loading"));
	private final JRadioButtonMenuItem pivotItem = new JRadioButtonMenuItem(Messages.getString("Pivot"));
	private final JRadioButtonMenuItem positionItem = new JRadioButtonMenuItem(Messages.getString("Positions"));
	private final JMenuItem refreshItem = new JMenuItem(Messages.getString("Refresh"));

	/**
	 * Each dialog field stays null until a listener stores its dialog through the setter below.
	 * close sets them all back to null, so the next open has to build the dialog again.
	 */
	private BasicDialog<AggregationDialogContent> aggregationDialog;
	private BasicDialog<ConfidenceSettingsContent> confidenceDialog;
	private DrillingDialog drillingDialog;
	private PercentSettingsDialog settingsDialog;
	private MarginModeDialog marginModeDialog;
	private ReferenceMarginTypeDialog referenceTypeDialog;
	private IbEntityDialog entityDialog;
	/**
	 * Filled by listeners through getDialogControllers. close destroys every entry and then clears
	 * the list.
	 */
	private final List<DialogController<?>> dialogControllers = new ArrayList<DialogController<?>>();

	/**
	 * excelLinkControls may be null; when it is not, its menus go after the Report menu. The
	 * portfolio must not be null here, because the Dashboard item reads its subscription settings
	 * during construction.
	 */
	public ReportMenu2(RiskNavContext context, Portfolio portfolio, List<JMenu> excelLinkControls) {
		this.context = context;
		this.portfolio = portfolio;
		// Only the metrics menu is given this menu object; the risk matrix and expiry menus get
		// just the view.
		this.metricsMenu = new SyncedMnemonicMenu(this, context.getView());
		this.riskMatrixMenu = new RiskMatrixMenu(context.getView());
		this.expiryMenu = new ExpiryStyleMenu(context.getView());
		this.reportMenu = new ReportMenu(context.getOlapModel());

		// One listener instance serves all seven items, so it has to work out which item fired
		// from the event rather than from its own fields.
		ReportOptionsListener options = new ReportOptionsListener(this);
		for (JMenuItem item : new JMenuItem[] { hierarchyItem, sortItem, visibleByDefaultItem, strategyItem, expiryItem, strikeItem, otherItem }) {
			item.addActionListener(options);
		}
		// Long Short has its own listener, but refreshMenuState still enables it and sets its tick
		// along with the other report options.
		longShortItem.addActionListener(new ReportToggleListener(this));
		betaWeightedItem.addActionListener(new ModeToggleListener(this));
		betaWeightedOptionItem.addActionListener(new OptionToggleListener(this));
		applyAllItem.addActionListener(new ApplyToAllScenariosListener(this));
		customScenarioItem.addActionListener(new CustomScenarioToggleListener(this));
		// told first (last added): ticked on a tab with a custom scenario, the window shows its scenario panel, whose category panel then hears the scenario open
		customScenarioItem.addActionListener(e -> {
			// The panel is shown only when the item is ticked and the selected tab's category has
			// a scenario. Unticking does nothing in this listener, so the other listener handles
			// that case.
			if (customScenarioItem.isSelected() && context.getQuickDatabase().getOsaSet().getOsaFor(context.getTabModel().getSelectedCategory()) != null)
				context.getOlapModel().getComponentFactory().getOsaPanel().setVisible(true);
		});
		// the item follows the panel: its Close hides it (CustomScenarioClosed)
		context.getOlapModel().getComponentFactory().getOsaPanel().addOsaStateListener(customScenarioItem::setSelected);
		// the report options follow the report shown (a tab's report is set after the tab changed)
		context.getOlapModel().addListener((view, r) -> refreshMenuState());
		layoutItem.addActionListener(new ForwardLayoutCheckBoxListener(this));
		toggleItem.addActionListener(new ToggleIconListener(this));
		selectionItem.addActionListener(new ForwardSelectCheckBoxListener(this));
		indicativeItem.addActionListener(new PositionNode(this));
		forwardFirstItem.addActionListener(new ForwardFirstCheckBoxListener(this));
		forwardSecondItem.addActionListener(new ForwardSecondCheckBoxListener(this));
		loadingItem.addActionListener(new ForwardPivotCheckBoxListener(this)); // the window's loading state (RiskNavFrame.setLoading ticks it); unticked, the filter bar takes input again
		refreshItem.addActionListener(new RefreshActionListener(this));
		// Both radio items use the same listener class, but each instance gets its own item and
		// the portfolio, so a click knows which mode it selects.
		pivotItem.addActionListener(new RadioToggleListener(this, portfolio, pivotItem));
		positionItem.addActionListener(new RadioToggleListener(this, portfolio, positionItem));
		// The group makes Pivot and Positions mutually exclusive. The items are grouped and their
		// listeners are added before PositionAdapter runs once, synchronously.
		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(pivotItem);
		modeGroup.add(positionItem);
		new PositionAdapter(this, portfolio, pivotItem, positionItem).run();

		// The separators split the View menu into report options, column filters, display mode and
		// Refresh.
		viewMenu.add(hierarchyItem);
		viewMenu.add(sortItem);
		viewMenu.add(visibleByDefaultItem);
		viewMenu.add(longShortItem);
		viewMenu.add(strategyItem);
		viewMenu.addSeparator();
		viewMenu.add(expiryItem);
		viewMenu.add(strikeItem);
		viewMenu.add(otherItem);
		viewMenu.add(expiryMenu);
		viewMenu.add(new AssetTypeMenu(context.getView()));
		viewMenu.add(new RightFilterMenu(context.getView()));
		viewMenu.add(new ClearingMenu(context.getView()));
		viewMenu.add(new ContractMenu(context.getView()));
		// An anonymous subclass that changes only when the Greek columns menu is shown.
		viewMenu.add(new GreekColumnsMenu(context.getView()) {
			@Override // the measure of a slicer's (the risk matrix's) cells: a report without a slicer shows none (Profile.buildMeasureList)
			public void update(com.solvirix.riskNav.model.olap.Report r) {
				// For example, a Profile without a slicer hides the menu. A Profile with a slicer,
				// or any other kind of report, leaves the decision to the base update.
				if (r instanceof com.solvirix.riskNav.model.olap.Profile && !((com.solvirix.riskNav.model.olap.Profile) r).hasSlicer())
					setVisible(false);
				else
					super.update(r);
			}
		});
		viewMenu.addSeparator();
		viewMenu.add(pivotItem);
		viewMenu.add(positionItem);
		viewMenu.add(toggleItem);
		viewMenu.add(layoutItem);
		viewMenu.add(selectionItem);
		viewMenu.addSeparator();
		viewMenu.add(refreshItem);

		// The dialog-opening items are local variables; after construction, only their listeners
		// and the Options menu hold them.
		JMenuItem percentItem = new JMenuItem(Messages.getString("PercentSettings"));
		percentItem.addActionListener(new ShowPercentSettingsWindowListener(this));
		JMenuItem confidenceItem = new JMenuItem(Messages.getString("Confidence"));
		confidenceItem.addActionListener(new ShowConfidenceWindowListener(this));
		JMenuItem aggregationItem = new JMenuItem(Messages.getString("Aggregation"));
		aggregationItem.addActionListener(new ShowAggregationWindowListener(this));
		JMenuItem drillingItem = new JMenuItem(Messages.getString("Drilling"));
		drillingItem.addActionListener(new ShowDrillingWindowListener(this));
		JMenuItem marginModeItem = new JMenuItem(Messages.getString("MarginMode"));
		marginModeItem.addActionListener(new WhatIfPortfolioListener(this));
		JMenuItem alarmItem = new JMenuItem(Messages.getString("AlarmSummary"));
		alarmItem.addActionListener(new OpenAlarmSummaryListener(this));
		JMenuItem scaleItem = new JMenuItem(Messages.getString("ScaleDialog.ScaleTitle"));
		scaleItem.addActionListener(new BwWindowOpenListener(this));
		JMenuItem referenceTypeItem = new JMenuItem(Messages.getString("MarginTypeSettings"));
		referenceTypeItem.addActionListener(new BrWindowOpenListener(this));
		JMenuItem entityItem = new JMenuItem(Messages.getString("IBEntityDialogTitle"));
		entityItem.addActionListener(new BpWindowOpenListener(this));
		// The tick is read once, from the portfolio's subscription settings, and refreshMenuState
		// never resets it.
		JCheckBoxMenuItem dashboardItem = new JCheckBoxMenuItem(Messages.getString("Dashboard"), portfolio.getSubscriptions().getSettings().isShowLegend());
		dashboardItem.addActionListener(new DashboardVisibleListener(this));
		optionsMenu.add(betaWeightedItem);
		optionsMenu.add(betaWeightedOptionItem);
		// The listener is on the popup, so it runs every time the Options menu opens. The two
		// beta-weighted items can therefore show the current session's state.
		optionsMenu.getPopupMenu().addPopupMenuListener(new BetaWeightedPopupListener(this));
		optionsMenu.add(applyAllItem);
		optionsMenu.add(customScenarioItem);
		optionsMenu.add(indicativeItem);
		optionsMenu.add(forwardFirstItem);
		optionsMenu.add(forwardSecondItem);
		optionsMenu.addSeparator();
		optionsMenu.add(percentItem);
		optionsMenu.add(confidenceItem);
		optionsMenu.add(aggregationItem);
		optionsMenu.add(drillingItem);
		optionsMenu.add(marginModeItem);
		optionsMenu.add(scaleItem);
		optionsMenu.add(referenceTypeItem);
		if (context.isWhatIf()) // the legal entity of a what-if portfolio's account (IbEntityDialog edits a VirtualPortfolioIf's)
			optionsMenu.add(entityItem);
		optionsMenu.add(alarmItem);
		optionsMenu.add(dashboardItem);
		optionsMenu.add(loadingItem);

		// This order is the order the window shows the menus in.
		menus.add(titleMenu);
		menus.add(viewMenu);
		menus.add(metricsMenu);
		menus.add(optionsMenu);
		menus.add(reportMenu);
		if (excelLinkControls != null)
			menus.addAll(excelLinkControls);
	}

	/**
	 * Returns the live list, not a copy, so a change made by the caller shows up in stop, resume
	 * and dispose.
	 */
	public List<JMenu> getMenus() {
		return menus;
	}

	public void setTitle(String title) {
		titleMenu.setText(title);
	}

	/** The Report menu, on the window's report model. */
	public ReportMenu getReportMenu() {
		return reportMenu;
	}

	public JCheckBoxMenuItem getLoadingItem() {
		return loadingItem;
	}

	public AbstractReportMenu getMetricsMenu() {
		return metricsMenu;
	}

	public RiskMatrixMenu getRiskMatrixMenu() {
		return riskMatrixMenu;
	}

	public ExpiryStyleMenu getExpiryMenu() {
		return expiryMenu;
	}

	JMenu getPrimaryLinkedMenu() {
		return primaryLinkedMenu;
	}

	JMenu getSecondaryLinkedMenu() {
		return secondaryLinkedMenu;
	}

	/** Switches the custom scenario item on and applies it, as a click on it would. */
	public void switchOnCustomEditor() {
		// The guard stops doClick from unticking an item that is already ticked. doClick fires the
		// same listeners a user click would, including the one that shows the scenario panel.
		if (!customScenarioItem.isSelected())
			customScenarioItem.doClick();
	}

	/** Brings the items in line with the report of the tab that became current; an open scenario panel shows that tab's card, its scenario open as a tick there opens it (a tab without one: the not-available card). */
	public void tabChanged() {
		// The item states are updated before the scenario panel is touched.
		refreshMenuState();
		com.solvirix.riskNav.view.osa.OsaPanel panel = context.getOlapModel().getComponentFactory().getOsaPanel();
		// An inactive panel is left alone; it catches up the next time the item is ticked.
		if (panel.isActive()) {
			com.solvirix.riskNav.util.RiskNavConstants.TabCategory category = context.getTabModel().getSelectedCategory();
			com.solvirix.riskNav.db.OsaPortfolio osa = context.getQuickDatabase().getOsaSet().getOsaFor(category);
			// Marking the scenario open comes first, so the card that showCategory shows already
			// has it open. With no scenario, null is passed to showCategory.
			if (osa != null)
				osa.getOsaModel().setCustomScenarioOpen(true);
			panel.showCategory(osa == null ? null : category);
		}
	}

	/** Sets each report option item from the current report. */
	void refreshMenuState() {
		// A missing report model is treated the same as a missing report: the five items are
		// disabled and keep whatever ticks they had.
		com.solvirix.riskNav.model.olap.Report report = context.getOlapModel() == null ? null : context.getOlapModel().getCurrentReport();
		boolean hasReport = report != null;
		// Expiry, Strike and Other are never disabled here; they are set only when the report is a
		// Profile.
		for (JMenuItem item : new JMenuItem[] { hierarchyItem, sortItem, visibleByDefaultItem, longShortItem, strategyItem }) {
			item.setEnabled(hasReport);
		}
		if (hasReport) {
			hierarchyItem.setSelected(report.isHierarchyEnabled());
			sortItem.setSelected(report.isSortEnabled());
			visibleByDefaultItem.setSelected(report.isVisibleByDefault());
			longShortItem.setSelected(report.isLongShortEnabled());
			strategyItem.setSelected(report.isStrategyEnabled());
		}
		// A null report fails the instanceof check, so the three filter items are skipped when
		// there is no report.
		if (report instanceof com.solvirix.riskNav.model.olap.Profile) { // Expiry, Strike and Other show the position filter their listener (ReportOptionsListener) sets
			com.solvirix.riskNav.model.olap.ColumnVisibility filter = ((com.solvirix.riskNav.model.olap.Profile) report).getExpiryStrikeFilter();
			expiryItem.setSelected(filter.isShowExpiry());
			strikeItem.setSelected(filter.isShowStrike());
			// Other is ticked only when both asset type and right are shown. For example, asset
			// type shown with right hidden leaves it unticked.
			otherItem.setSelected(filter.isShowAssetType() && filter.isShowRight());
		}
	}

	/** Reloads the report and the item states; the session's views refresh too (SHOULD_REFRESH: its totals, such as the P&L MTD/YTD ones its shown columns divide by, load again). */
	void refreshAll() {
		// The order is portfolio refresh, then report reload, then item states, so the ticks
		// reflect the reloaded report. Each step is skipped when its object is null.
		if (portfolio != null)
			portfolio.refresh(false);
		if (context.getOlapModel() != null)
			context.getOlapModel().reload();
		refreshMenuState();
	}

	/** Resets the options after the confidence levels changed. */
	public void reset() {
		// Does only what refreshMenuState does; refreshItems is another name for the same call.
		refreshMenuState();
	}

	public void refreshItems() {
		reset();
	}

	public void stop() {
		// Only the top-level menus are disabled, including the extra link menus. The items inside
		// keep their own enabled state, so resume brings back exactly what was there before.
		for (JMenu m : menus)
			m.setEnabled(false);
	}

	public void resume() {
		for (JMenu m : menus)
			m.setEnabled(true);
	}

	/** Closes the dialogs the menu opened. */
	public void close() {
		// The aggregation and confidence dialogs are not in this array; they are only set to null
		// below, after their controllers have been destroyed.
		for (Window w : new Window[] { drillingDialog, settingsDialog, marginModeDialog, referenceTypeDialog, entityDialog }) {
			if (w != null)
				w.dispose();
		}
		// Destroying first and then clearing means a second close call does not destroy any
		// controller twice.
		for (DialogController<?> c : dialogControllers)
			c.destroy();
		dialogControllers.clear();
		drillingDialog = null;
		settingsDialog = null;
		marginModeDialog = null;
		referenceTypeDialog = null;
		entityDialog = null;
		aggregationDialog = null;
		confidenceDialog = null;
	}

	public void dispose() {
		// After dispose, getMenus returns an empty list and stop and resume do nothing.
		close();
		reportMenu.destroy();
		menus.clear();
	}

	/** Adds one item per bond country to the menu, named after its BondCountry (which the menu's BondCountryListener reads). */
	static void populateMenu(JMenu menu, String[] countries) {
		// Clearing the menu first means filling it again does not duplicate items.
		menu.removeAll();
		for (int i = 0; i < countries.length; i++) {
			JMenuItem item = new JMenuItem(countries[i]);
			// Items are matched to BondCountry constants by position: countries[0] gets the first
			// constant's name, and so on. An array longer than the enum throws
			// ArrayIndexOutOfBoundsException.
			item.setName(com.solvirix.riskNav.mondrian.SchemaProcessor.BondCountry.values()[i].name());
			// Every item shares the one listener that createMenu stored under the
			// BondCountryListener class key.
			item.addActionListener((java.awt.event.ActionListener) menu.getClientProperty(BondCountryListener.class));
			menu.add(item);
		}
	}

	static void updateMenu(JMenu menu, String[] countries) {
		// Refilling is simply a full rebuild through populateMenu.
		populateMenu(menu, countries);
	}

	/** The bond country menu of a window's popup, filled from the schema each time it opens. */
	public static JMenu createMenu(RiskNavContext context) {
		JMenu menu = new JMenu(Messages.getString("Country"));
		// Both listeners hold the context only through weak references, so the menu does not keep
		// the context reachable by itself.
		menu.addMenuListener(new WeakMenuListener(new WeakReference<RiskNavContext>(context)));
		// The listener is stored as a client property so that populateMenu can attach it to the
		// items it creates later.
		menu.putClientProperty(BondCountryListener.class, new BondCountryListener(new WeakReference<RiskNavContext>(context)));
		return menu;
	}

	public static void disposeMenu(JMenu menu) {
		// A null menu is ignored. The stored client property is not removed, only the menu
		// listeners and items.
		if (menu == null)
			return;
		for (MenuListener l : menu.getMenuListeners())
			menu.removeMenuListener(l);
		menu.removeAll();
	}

	/** The View items change the report's rows (Long Short, Strategy, Hierarchy): the rows the position filter shows are taken anew. */
	static void refreshReport(ReportMenu2 menu) {
		// With no report model loaded, there are no filters to refresh.
		if (menu.context.getOlapModel() != null)
			menu.context.getOlapModel().refreshFilters();
	}

	static RiskNavContext getContext(ReportMenu2 menu) {
		return menu.context;
	}

	static RiskNavContext getApplication(ReportMenu2 menu) {
		return menu.context;
	}

	static Portfolio getTarget(ReportMenu2 menu) {
		return menu.portfolio;
	}

	static JMenu getPrimaryMnemonicTarget(ReportMenu2 menu) { return menu.primaryLinkedMenu; }
	static JMenu getSecondaryMnemonicTarget(ReportMenu2 menu) { return menu.secondaryLinkedMenu; }
	static JCheckBoxMenuItem getSingleSymbolItem(ReportMenu2 menu) { return menu.betaWeightedOptionItem; }
	static JCheckBoxMenuItem getOsaItem(ReportMenu2 menu) { return menu.customScenarioItem; }
	static List<DialogController<?>> getDialogControllers(ReportMenu2 menu) { return menu.dialogControllers; }

	/**
	 * Returns the first ReferenceContractController among the open controllers, or null if none is
	 * open.
	 */
	static ReferenceContractController getReferenceContractController(ReportMenu2 menu) {
		for (DialogController<?> c : menu.dialogControllers)
			if (c instanceof ReferenceContractController)
				return (ReferenceContractController) c;
		return null;
	}

	static ReportView getTabContext(ReportMenu2 menu) {
		return menu.context.getView();
	}

	/**
	 * Uses the portfolio given to the constructor, not the view's portfolio that getSettings
	 * returns.
	 */
	static RiskSubscriptionController getSubscriptionManager(ReportMenu2 menu) {
		return menu.portfolio.getSubscriptions();
	}

	static JCheckBoxMenuItem getHierarchyItem(ReportMenu2 menu) { return menu.hierarchyItem; }
	static JCheckBoxMenuItem getSortItem(ReportMenu2 menu) { return menu.sortItem; }
	static JCheckBoxMenuItem getVisibleByDefaultItem(ReportMenu2 menu) { return menu.visibleByDefaultItem; }
	static JCheckBoxMenuItem getLongShortItem(ReportMenu2 menu) { return menu.longShortItem; }
	static JCheckBoxMenuItem getStrategyItem(ReportMenu2 menu) { return menu.strategyItem; }
	static JCheckBoxMenuItem getExpiryItem(ReportMenu2 menu) { return menu.expiryItem; }
	static JCheckBoxMenuItem getStrikeItem(ReportMenu2 menu) { return menu.strikeItem; }
	static JCheckBoxMenuItem getOtherItem(ReportMenu2 menu) { return menu.otherItem; }
	static JCheckBoxMenuItem getBetaWeightedItem(ReportMenu2 menu) { return menu.betaWeightedItem; }
	static JCheckBoxMenuItem getBetaWeightedOptionItem(ReportMenu2 menu) { return menu.betaWeightedOptionItem; }
	/**
	 * getModeItem and getOptionItem are second names for the two beta-weighted items.
	 */
	static JCheckBoxMenuItem getModeItem(ReportMenu2 menu) { return menu.betaWeightedItem; }
	static JCheckBoxMenuItem getOptionItem(ReportMenu2 menu) { return menu.betaWeightedOptionItem; }
	/** The session the beta-weighted items show (BetaWeightedPopupListener reads it). */
	static Portfolio getSettings(ReportMenu2 menu) { return menu.context.getView().getPortfolio(); }
	static JCheckBoxMenuItem getApplyAllItem(ReportMenu2 menu) { return menu.applyAllItem; }
	static JCheckBoxMenuItem getCustomScenarioItem(ReportMenu2 menu) { return menu.customScenarioItem; }
	static JCheckBoxMenuItem getLayoutItem(ReportMenu2 menu) { return menu.layoutItem; }
	static JCheckBoxMenuItem getToggleItem(ReportMenu2 menu) { return menu.toggleItem; }
	static JCheckBoxMenuItem getSelectionItem(ReportMenu2 menu) { return menu.selectionItem; }
	static JCheckBoxMenuItem getIndicativeItem(ReportMenu2 menu) { return menu.indicativeItem; }
	static JCheckBoxMenuItem getForwardFirstItem(ReportMenu2 menu) { return menu.forwardFirstItem; }
	static JCheckBoxMenuItem getForwardSecondItem(ReportMenu2 menu) { return menu.forwardSecondItem; }
	/**
	 * Returns the Loading item, whose listener is a ForwardPivotCheckBoxListener.
	 */
	static JCheckBoxMenuItem getForwardPivotItem(ReportMenu2 menu) { return menu.loadingItem; }
	static JRadioButtonMenuItem getPivotItem(ReportMenu2 menu) { return menu.pivotItem; }

	/**
	 * Each getter returns null until its setter has been called, and again after close.
	 */
	static BasicDialog<AggregationDialogContent> getAggregationDialog(ReportMenu2 menu) { return menu.aggregationDialog; }
	static void setAggregationDialog(ReportMenu2 menu, BasicDialog<AggregationDialogContent> dialog) { menu.aggregationDialog = dialog; }
	static BasicDialog<ConfidenceSettingsContent> getConfidenceDialog(ReportMenu2 menu) { return menu.confidenceDialog; }
	static void setConfidenceDialog(ReportMenu2 menu, BasicDialog<ConfidenceSettingsContent> dialog) { menu.confidenceDialog = dialog; }
	static DrillingDialog getDrillingDialog(ReportMenu2 menu) { return menu.drillingDialog; }
	static void setDrillingDialog(ReportMenu2 menu, DrillingDialog dialog) { menu.drillingDialog = dialog; }
	static PercentSettingsDialog getSettingsDialog(ReportMenu2 menu) { return menu.settingsDialog; }
	static void setSettingsDialog(ReportMenu2 menu, PercentSettingsDialog dialog) { menu.settingsDialog = dialog; }
	static MarginModeDialog getMarginModeDialog(ReportMenu2 menu) { return menu.marginModeDialog; }
	static void setMarginModeDialog(ReportMenu2 menu, MarginModeDialog dialog) { menu.marginModeDialog = dialog; }
	static ReferenceMarginTypeDialog getReferenceTypeDialog(ReportMenu2 menu) { return menu.referenceTypeDialog; }
	static void setReferenceTypeDialog(ReportMenu2 menu, ReferenceMarginTypeDialog dialog) { menu.referenceTypeDialog = dialog; }
	/**
	 * setReferenceMarginTypeDialog and setIbEntityDialog write the same fields as
	 * setReferenceTypeDialog and setEntityDialog.
	 */
	static void setReferenceMarginTypeDialog(ReportMenu2 menu, ReferenceMarginTypeDialog dialog) { menu.referenceTypeDialog = dialog; }
	static IbEntityDialog getEntityDialog(ReportMenu2 menu) { return menu.entityDialog; }
	static void setEntityDialog(ReportMenu2 menu, IbEntityDialog dialog) { menu.entityDialog = dialog; }
	static void setIbEntityDialog(ReportMenu2 menu, IbEntityDialog dialog) { menu.entityDialog = dialog; }
}
