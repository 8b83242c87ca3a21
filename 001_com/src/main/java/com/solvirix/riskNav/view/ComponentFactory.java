/*
 * Builds, on first request, the Swing components of one OlapModel window's filter bar and report
 * area, and keeps each in a field so later calls return the same instance. Choosing in the report
 * selector sets the report on the model, switches the main view's report container and records the
 * choice in the settings. The account, underlying, product type and currency combos are filled
 * from the portfolio's positions and write the user's choice into the window's TabModel. The
 * *Changed and recreateMeasures methods copy the TabModel's filter back into the combos, with the
 * syncing flag set so that copy is not written back. Static helpers make icon labels and buttons,
 * and static accessors give other classes of the package the popup combos and the model.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.gui.components.icons.ImageIconButton;
import com.ib.jolt.gui.components.icons.ImageIconLabel;
import com.solvirix.riskNav.ModelUpdateListener;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.model.ExpirySelector;
import com.solvirix.riskNav.model.IssuerSelector;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.UnderlyingComboController;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.model.olap.ProfileSlicer.SlicerMeasure;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.util.IconRegistry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.legend.PlotTypeSelector;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.ReportPanel;
import com.solvirix.riskNav.view.osa.OsaDialogLauncher;
import com.solvirix.riskNav.view.osa.OsaPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;

/**
 * The GUI components of an {@link OlapModel}'s window, each built once on first use: the OSA panel,
 * the filter bar's report selector and its popup combos (Enter closes a popup), the selectors and
 * the pane of the positions the report leaves out; and the icon labels and buttons of the panels.
 */
public class ComponentFactory {

	/** the information icon of explanations and hints */
	public static final ImageIcon infoIcon = IconRegistry.loadIcon(IconRegistry.INFO_ICON);
	/**
	 * EXPLANATION_ICON and SUMMARY_ICON_STYLE hold the same ImageIcon instance as infoIcon, so all
	 * three share one loaded image.
	 */
	public static final ImageIcon EXPLANATION_ICON = infoIcon;
	/** the icon marking a summary value */
	public static final ImageIcon SUMMARY_ICON_STYLE = infoIcon;

	/**
	 * Every component built lazily below reads its portfolio, window id or context from this model
	 * when it is first built, so the model must supply them before the first getter call.
	 */
	private final OlapModel model;

	private OsaPanel osaPanel;
	private JComboBox<ReportId> reportSelector;
	/**
	 * True only while reportShown or listReportsOf changes the selector from code; the selector's
	 * action listener then returns at once, so a refill or a programmatic selection sets no
	 * report, switches no view and writes no settings.
	 */
	private boolean listingReports;
	/**
	 * Set by getMenuComponent; once it is non-null, listReportsOf rebuilds this menu as well, so
	 * it lists the same reports as the selector.
	 */
	private JMenu reportMenu;
	/** the filter bar's popup combos, in the bar's order; the report selector is the first */
	private final JComboBox<?>[] combos = new JComboBox<?>[5];
	private IndustrySelector industrySelector;
	private PositionSelector positionSelector;
	private NotIncludedPane notIncludedPane;
	private FilterPanel filterPanel;
	/**
	 * One controller per category, made by getListFor on the first request for that category.
	 */
	private final Map<TabCategory, UnderlyingComboController> underlyingLists = new EnumMap<>(TabCategory.class);
	private ExpirySelector expirySelector;
	private IssuerSelector issuerSelector;
	private PlotTypeSelector plotTypeSelector;
	private JButton refreshButton;
	private JButton resetButton;
	private JComboBox<Account> accountCombo;
	private JComboBox<Underlying> issuerCombo;
	private JComboBox<String> categoryCombo;
	private JComboBox<String> currencyCombo;
	private JComboBox<SlicerMeasure> measureCombo;
	private FilterToolbar toolbar;
	private OsaDialogLauncher dateWrapper;
	/** set while the combos follow the tab model's filter: their selection then sets nothing */
	private boolean syncing;

	/**
	 * Only stores the model; no component exists until its getter is first called.
	 */
	public ComponentFactory(OlapModel model) {
		this.model = model;
	}

	// *** icon labels and buttons ***

	public static JLabel createIconLabel(ImageIcon icon) {
		// The one-argument helpers pass false, so the label or button cannot take the keyboard
		// focus.
		return createIconLabel(false, icon);
	}

	/**
	 * The focusable flag goes straight to setFocusable; the label is otherwise built the same way
	 * as the buttons below.
	 */
	public static ImageIconLabel createIconLabel(boolean focusable, ImageIcon icon) {
		ImageIconLabel label = new ImageIconLabel(MenuItemFactory.ICON, icon);
		label.setFocusable(focusable);
		return label;
	}

	public static JButton createIconButton(ImageIcon icon) {
		return createIconButton(false, icon);
	}

	public static ImageIconButton createIconButton(boolean focusable, ImageIcon icon) {
		ImageIconButton button = new ImageIconButton(MenuItemFactory.ICON, icon);
		button.setFocusable(focusable);
		return button;
	}

	/**
	 * createButton and createLabel (below) only forward to createIconButton and createHintIcon.
	 */
	public static ImageIconButton createButton(boolean focusable, ImageIcon icon) {
		return createIconButton(focusable, icon);
	}

	/** an information icon showing the hint as its tooltip */
	public static ImageIconLabel createHintIcon(boolean focusable, String hint) {
		ImageIconLabel label = createIconLabel(focusable, infoIcon);
		label.setToolTipText(hint);
		return label;
	}

	public static ImageIconLabel createLabel(boolean focusable, String hint) {
		return createHintIcon(focusable, hint);
	}

	// *** components of the window ***

	public OsaPanel getOsaPanel() {
		// Built with the portfolio and window id the model holds at the first call; later calls
		// return this same panel and pass nothing again.
		if (osaPanel == null)
			osaPanel = new OsaPanel(model.getPortfolio(), model.getWindowId());
		return osaPanel;
	}

	public OsaPanel getOsaView() {
		return getOsaPanel();
	}

	/** whether the OSA panel was built (listeners are taken off it only then) */
	public boolean isPresent() {
		// True once getOsaPanel or getOsaView has run at least once.
		return osaPanel != null;
	}

	/** the report selector of the filter bar: choosing a report shows it */
	public JComboBox<ReportId> getReportSelector() {
		if (reportSelector == null) {
			TabCategory category = model.getTabCategory();
			// With no tab category the selector lists every ReportId; otherwise it lists only the
			// category's reports from OlapViewDefaults, the same list listReportsOf uses.
			reportSelector = new JComboBox<>(category == null ? ReportId.values() : OlapViewDefaults.getReports(category).toArray(new ReportId[0]));
			reportSelector.setRenderer(new ReportIdCellRenderer(this, new DefaultListCellRenderer()));
			// The adapter is handed this factory; the package-private static accessors at the end
			// of the class give such listeners the combos and the model.
			reportSelector.addKeyListener(new FirstPopupEnterAdapter(this));
			reportSelector.addActionListener(e -> {
				if (listingReports)
					return;
				// The report is looked up by the tab category at the time of the choice. It is set
				// on the model before the view is switched, and the settings are written last.
				model.setReport(model.getReports().getReport(model.getTabCategory(), (ReportId) reportSelector.getSelectedItem()));
				showReportView((ReportId) reportSelector.getSelectedItem());
				if (model.getSettings() != null) // the settings keep one report per tab, which the tab shows again when it is selected
					model.getSettings().setReportIdFor(model.getTabCategory(), (ReportId) reportSelector.getSelectedItem());
			});
			// Slot 0 of combos, so setLoading disables this selector during loads and
			// getFirstCombo and getFilterPopup return it once it is built.
			combos[0] = reportSelector;
		}
		return reportSelector;
	}

	/** the selector names the report the window shows */
	public void reportShown(ReportId id) {
		listingReports = true;
		// Builds the selector first if it does not exist yet; the listener ignores this selection
		// because listingReports is true.
		getReportSelector().setSelectedItem(id);
		listingReports = false;
	}

	/** the window's report container shows the view of the report: the pie while View > Charts is ticked, else Pf Stats its statistics, Var Report the VaR summary, the others the grid */
	public void showReportView(ReportId id) {
		// Returns without effect when there is no context, no main view or no id.
		MainView view = model.getContext() == null ? null : model.getContext().getMainView();
		if (view == null || id == null)
			return;
		// Visible charts take precedence: the pie shows whatever the report is.
		if (model.getPivotTable().isChartsVisible())
			view.showPieChart();
		else switch (TabReportSwitchMap.reportIdMap[id.ordinal()]) {
		case 1:
			view.getReportContainer().showView(ReportPanel.ReportViewType.PortfolioStatistics);
			break;
		case 2:
			view.getReportContainer().showView(ReportPanel.ReportViewType.VarSummary);
			break;
		default:
			view.getReportContainer().showView(ReportPanel.ReportViewType.Olap);
		}
	}

	/** the selector lists the reports of the tab (OlapViewDefaults), showing none while it is filled */
	public void listReportsOf(TabCategory category) {
		listingReports = true;
		// A new model replaces the old list and its selection. The listener ignores events from
		// the swap, so the model keeps its current report until the user picks one.
		getReportSelector().setModel(new DefaultComboBoxModel<>(OlapViewDefaults.getReports(category).toArray(new ReportId[0])));
		listingReports = false;
		// The menu is rebuilt only if getMenuComponent has already been called.
		if (reportMenu != null)
			listReportsIn(reportMenu);
	}

	public JComboBox<ReportId> getReportCombo() {
		return getReportSelector();
	}

	/** the report selector as a menu of the Report menu, listing the selector's reports: choosing one selects it in the selector */
	public JMenu getMenuComponent() {
		// Each call makes a new menu and replaces reportMenu, so only the most recently returned
		// menu is kept in step by listReportsOf.
		reportMenu = new JMenu(Messages.getString("Report"));
		listReportsIn(reportMenu);
		return reportMenu;
	}

	private void listReportsIn(JMenu menu) {
		// Emptied first, so repeated listings do not add entries twice.
		menu.removeAll();
		// Reads from the selector's current model, so the menu shows the same reports in the same
		// order; each entry is labelled by its id's toString.
		ComboBoxModel<ReportId> reports = getReportSelector().getModel();
		for (int i = 0; i < reports.getSize(); i++)
			menu.add(new ReportSelectAction(this, reports.getElementAt(i).toString(), reports.getElementAt(i)));
	}

	public IndustrySelector getIndustrySelector() {
		if (industrySelector == null)
			industrySelector = new IndustrySelector(model.getContext());
		return industrySelector;
	}

	public PositionSelector getPositionSelector() {
		if (positionSelector == null)
			positionSelector = new PositionSelector(model.getContext());
		return positionSelector;
	}

	public NotIncludedPane getNotIncludedPane() {
		if (notIncludedPane == null)
			notIncludedPane = new NotIncludedPane(model.getPortfolio(), model.getWindowId());
		return notIncludedPane;
	}

	/** the underlying list of a product category's filter row: choosing one sets the window's underlying */
	public UnderlyingComboController getListFor(TabCategory category) {
		// For example, two calls with the same category return the same controller, and a
		// different category gets its own.
		return underlyingLists.computeIfAbsent(category, c -> new UnderlyingComboController(model.getContext(), c));
	}

	/** the expiry selector of the filter bar */
	public ExpirySelector getExpiryWrapper() {
		if (expirySelector == null)
			expirySelector = new ExpirySelector(model.getContext());
		return expirySelector;
	}

	/** the issuer list of the bond filter row: choosing an issuer sets it on the window's tabs */
	public IssuerSelector getIssuerWrapper() {
		// The context must be non-null at the first call; the usage counter and timeout are read
		// once here and are not read again.
		if (issuerSelector == null)
			issuerSelector = new IssuerSelector(model.getContext().getUsageCounter(),
				new ModelUpdateListener(model.getContext()), model.getContext().getTimeoutMillis());
		return issuerSelector;
	}

	/** the plot type combo of the filter bar: choosing a type sets it on the window's tab model */
	public PlotTypeSelector getPlotTypeCombo() {
		if (plotTypeSelector == null)
			plotTypeSelector = PlotTypeSelector.create(model.getContext(), false);
		return plotTypeSelector;
	}

	/** the filter bar's refresh button: the window's tab model reloads its plots */
	public JButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = createIconButton(IconRegistry.loadIcon(IconRegistry.REFRESH16_ICON));
			// The tab model is fetched on each click, so the button acts on whatever tab model the
			// context holds then, not the one present when it was built.
			refreshButton.addActionListener(e -> model.getContext().getTabModel().reload());
		}
		return refreshButton;
	}

	/** the filter bar's reset button: the window's tab model drops its filters */
	public JButton getResetButton() {
		if (resetButton == null) {
			resetButton = createIconButton(IconRegistry.loadIcon(IconRegistry.UNDO_ICON));
			resetButton.addActionListener(e -> model.getContext().getTabModel().reset());
		}
		return resetButton;
	}

	/** the margin view's drill row borrows the buttons of the filter bar's drill row (FilterPanel.refresh puts them back) */
	public JButton getLeadingLabel() {
		return getRefreshButton();
	}

	public JButton getTrailingLabel() {
		return getResetButton();
	}

	/** the account combo of the filter bar: the accounts of the portfolio's positions; choosing one filters the plots and the grid by it */
	public JComboBox<Account> getAccountCombo() {
		if (accountCombo == null) {
			accountCombo = new JComboBox<>();
			// Filled before the listener is added. setItems also sets syncing, so the first fill
			// never reaches the tab model.
			fillAccounts();
			accountCombo.addActionListener(e -> {
				// A null selection, which can occur while the items are being replaced, sets
				// nothing.
				if (!syncing && accountCombo.getSelectedItem() != null)
					tabModel().setProduct((Account) accountCombo.getSelectedItem());
			});
		}
		return accountCombo;
	}

	/** the forex row's primary combo: the forex tab's underlyings; choosing one filters the plots by it */
	public JComboBox<Underlying> getIssuerCombo() {
		if (issuerCombo == null) {
			issuerCombo = new JComboBox<>();
			fillPrimaryUnderlyings();
			issuerCombo.addActionListener(e -> {
				// The All item becomes a null primary underlying, meaning no underlying filter.
				if (!syncing && issuerCombo.getSelectedItem() != null)
					tabModel().setPrimaryUnderlying(((Underlying) issuerCombo.getSelectedItem()).isAll() ? null : (Underlying) issuerCombo.getSelectedItem());
			});
		}
		return issuerCombo;
	}

	/** the product type combo of the commodity and volatility rows: the product types of the tab's positions, null for all */
	public JComboBox<String> getCategoryCombo() {
		if (categoryCombo == null) {
			categoryCombo = new JComboBox<>();
			categoryCombo.setRenderer(new AllItemRenderer(RiskNavConstants.allLabel));
			fillProductTypes(model.getTabCategory());
			categoryCombo.addActionListener(e -> {
				// No null check here: the null item stands for all product types and is passed on
				// as null.
				if (!syncing)
					tabModel().setProductType((String) categoryCombo.getSelectedItem());
			});
		}
		return categoryCombo;
	}

	/** the currency combo of the filter bar: the currencies of the portfolio's positions, null for all */
	public JComboBox<String> getCurrencyCombo() {
		if (currencyCombo == null) {
			currencyCombo = new JComboBox<>();
			currencyCombo.setRenderer(new AllItemRenderer(RiskNavConstants.allCurrenciesLabel));
			fillCurrencies();
			currencyCombo.addActionListener(e -> {
				if (!syncing)
					tabModel().setCurrency((String) currencyCombo.getSelectedItem());
			});
		}
		return currencyCombo;
	}

	/** the combo of the filter bar's currency row */
	public JComboBox<String> getDrillCombo() {
		return getCurrencyCombo();
	}

	/** the currency field beside the filter bar's buttons and the status row under the bar */
	public FilterToolbar getDelegate() {
		if (toolbar == null)
			toolbar = new FilterToolbar();
		return toolbar;
	}

	/** the date curve chooser of the filter bar: which OSA models the window's portfolio (and the real one) subscribed */
	public OsaDialogLauncher getDateWrapper() {
		if (dateWrapper == null)
			dateWrapper = new OsaDialogLauncher(model.getPortfolio(), model.getContext().getRealDatabase());
		return dateWrapper;
	}

	// *** the tab model tells the filter bar its filter changed ***

	public void productTypeChanged() {
		if (categoryCombo != null)
			select(categoryCombo, tabModel().getFilter().getProductType());
	}

	public void currencyChanged() {
		if (currencyCombo != null)
			select(currencyCombo, tabModel().getFilter().getCurrency());
	}

	public void primaryUnderlyingChanged() {
		if (issuerCombo != null) { // the filter answers NONE for no primary: the combo's All item
			Underlying primary = tabModel().getFilter().getSecondaryFilter();
			select(issuerCombo, primary.isAll() ? Underlying.ALL : primary);
		}
	}

	/** a new tab: the combos take the items of the portfolio's positions again, and the filter's selections; the plot types are the tab's */
	public void recreateMeasures(TabCategory category) {
		// Only combos already built are refreshed; one not built yet is filled from the current
		// portfolio when its getter is first called.
		if (accountCombo != null) {
			fillAccounts();
			select(accountCombo, Account.nullToAll(tabModel().getFilter().getDefinition()));
		}
		if (issuerCombo != null) {
			fillPrimaryUnderlyings();
			// setItems keeps the old selection when it is still listed, otherwise the first item;
			// the filter's own value is then selected over it.
			primaryUnderlyingChanged();
		}
		if (categoryCombo != null) {
			fillProductTypes(category);
			productTypeChanged();
		}
		if (currencyCombo != null) {
			fillCurrencies();
			currencyChanged();
		}
		if (plotTypeSelector != null)
			plotTypeSelector.refresh();
	}

	private TabModel tabModel() {
		return model.getContext().getTabModel();
	}

	/**
	 * syncing is reset in finally, so an exception thrown by a listener cannot leave the combos
	 * ignoring the user.
	 */
	private <E> void select(JComboBox<E> combo, E item) {
		syncing = true;
		try {
			combo.setSelectedItem(item);
		} finally {
			syncing = false;
		}
	}

	/**
	 * Needs a non-empty list: every fill method puts an All entry first (ALL_ACCOUNTS,
	 * Underlying.ALL or null), so items.get(0) always exists. For example, with "USD" selected and
	 * new items [null, EUR, USD], USD stays selected; with [null, EUR] the selection falls back to
	 * null (All). The tab model is not told of that fallback.
	 */
	private <E> void setItems(JComboBox<E> combo, List<E> items) {
		syncing = true;
		try {
			Object selected = combo.getSelectedItem();
			combo.removeAllItems();
			for (E item : items)
				combo.addItem(item);
			combo.setSelectedItem(items.contains(selected) ? selected : items.get(0));
		} finally {
			syncing = false;
		}
	}

	private void fillAccounts() {
		List<Account> items = new ArrayList<>();
		items.add(Account.ALL_ACCOUNTS);
		Portfolio pf = model.getPortfolio();
		if (pf != null) {
			// TreeSet sorts the accounts by their natural order and drops duplicates.
			TreeSet<Account> accounts = new TreeSet<>();
			for (ContractKey key : pf.getTabbedData().getContractKeys())
				accounts.add(Account.ofAccount(key.getName()));
			items.addAll(accounts);
		}
		setItems(accountCombo, items);
	}

	private void fillPrimaryUnderlyings() {
		List<Underlying> items = new ArrayList<>();
		items.add(Underlying.ALL);
		Portfolio pf = model.getPortfolio();
		// Without a forex tab the combo holds only the All item.
		if (pf != null && pf.getTabbedData().getForexTab() != null)
			for (Underlying row : pf.getTabbedData().getForexTab().getRows(Account.ALL_ACCOUNTS, ModelSelection.ALL))
				if (row != null && !row.isAll() && !items.contains(row))
					items.add(row);
		setItems(issuerCombo, items);
	}

	private void fillProductTypes(TabCategory category) {
		List<String> items = new ArrayList<>();
		// The null entry is the All item, which AllItemRenderer shows under its label.
		items.add(null);
		Portfolio pf = model.getPortfolio();
		// With no portfolio, or no tab for the category, the list holds only the null item.
		ProductPortfolio tab = pf == null ? null : pf.getTabbedData().findTab(category);
		if (tab != null) {
			TreeSet<String> types = new TreeSet<>();
			for (ScenarioPosition position : tab.getPortfolioStore().getAllPositions())
				if (position.getContract().getProductType() != null)
					types.add(position.getContract().getProductType());
			items.addAll(types);
		}
		setItems(categoryCombo, items);
	}

	private void fillCurrencies() {
		List<String> items = new ArrayList<>();
		items.add(null);
		Portfolio pf = model.getPortfolio();
		if (pf != null) {
			CategoryTabs tabs = pf.getTabbedData();
			TreeSet<String> currencies = new TreeSet<>();
			// Takes the positions of all tabs and stores each currency as its toString, so the tab
			// model's currency filter receives strings.
			for (ScenarioPosition position : tabs.getAllPositions2())
				if (position.getContract().getCurrency() != null)
					currencies.add(position.getContract().getCurrency().toString());
			items.addAll(currencies);
		}
		setItems(currencyCombo, items);
	}

	/** shows the null item of a combo (no filter) under its label */
	private static class AllItemRenderer extends DefaultListCellRenderer {
		private final String allLabel;

		AllItemRenderer(String allLabel) {
			this.allLabel = allLabel;
		}

		@Override
		public Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			// Only the shown text is replaced; the combo's item stays null, so its listener still
			// passes null to the tab model.
			return super.getListCellRendererComponent(list, value == null ? allLabel : value, index, isSelected, cellHasFocus);
		}
	}

	/** the tab model's names of the filter bar's parts */
	public IssuerSelector getIssuerSelector() {
		// These getters, and the profile-tab names further down, only forward to the getters
		// above.
		return getIssuerWrapper();
	}

	public UnderlyingComboController getUnderlyingSelector(TabCategory category) {
		return getListFor(category);
	}

	public NotIncludedPane getResolvControl() {
		return getNotIncludedPane();
	}

	/** the slicer measure combo of the filter bar: the profile tab shows the profile's slicer measure in it; choosing one shows it in the cells, as View > Greek Columns does */
	public JComboBox<SlicerMeasure> getMeasureCombo() {
		if (measureCombo == null) {
			measureCombo = new JComboBox<>(SlicerMeasure.values());
			measureCombo.addActionListener(e -> {
				com.solvirix.riskNav.model.olap.Profile p = model.getProfile();
				// The tab model is not involved here: the measure goes into the profile's slice
				// filters. Enum values are compared by identity, so choosing the measure the
				// profile already has does not reload the model.
				if (p != null && measureCombo.getSelectedItem() != null && measureCombo.getSelectedItem() != p.getSliceFilters().getSlicerMeasure()) {
					p.getSliceFilters().setSlicerMeasure((SlicerMeasure) measureCombo.getSelectedItem());
					model.reload();
				}
			});
		}
		return measureCombo;
	}

	/** the profile tabs' names of the filter bar's parts */
	public ExpirySelector getExpiryTab() {
		return getExpiryWrapper();
	}

	public JComboBox<SlicerMeasure> getSlicerTab() {
		return getMeasureCombo();
	}

	public PositionSelector getFilterTab() {
		return getPositionSelector();
	}

	public IndustrySelector getSectorTab() {
		return getIndustrySelector();
	}

	public UnderlyingComboController getUnderlyingTab() {
		// Uses the model's tab category at the time of the call, so the controller returned
		// follows the current tab.
		return getListFor(model.getTabCategory());
	}

	/** the filter bar beside the plots, with the pane of the positions the report leaves out */
	public FilterPanel getReportModel() {
		// Unlike the other parts, the panel is given the whole model rather than its context or
		// portfolio.
		if (filterPanel == null)
			filterPanel = new FilterPanel(model);
		return filterPanel;
	}

	/** while the model loads, the filter bar's combos take no input */
	public void setLoading(boolean loading) {
		// Slots still null belong to combos not built yet and are skipped.
		for (JComboBox<?> combo : combos)
			if (combo != null)
				combo.setEnabled(!loading);
	}

	// *** accessors of the listeners ***

	static JComboBox<?> getFirstCombo(ComponentFactory factory) {
		// Package-private and static so that other classes of the package can read the slots; each
		// returns null until its combo is stored.
		return factory.combos[0];
	}

	static JComboBox<?> getSecondCombo(ComponentFactory factory) {
		return factory.combos[1];
	}

	static JComboBox<?> getThirdCombo(ComponentFactory factory) {
		return factory.combos[2];
	}

	static JComboBox<?> getFourthCombo(ComponentFactory factory) {
		return factory.combos[3];
	}

	static JComboBox<?> getFifthCombo(ComponentFactory factory) {
		return factory.combos[4];
	}

	static JComboBox<?> getFilterPopup(ComponentFactory factory) {
		return getFirstCombo(factory);
	}

	static JComboBox<?> getListPopup(ComponentFactory factory) {
		return getSecondCombo(factory);
	}

	static JComboBox<?> getSearchPopup(ComponentFactory factory) {
		return getThirdCombo(factory);
	}

	static JComboBox<?> getTextPopup(ComponentFactory factory) {
		return getFourthCombo(factory);
	}

	static JComboBox<?> getPopupComponent(ComponentFactory factory) {
		return getFifthCombo(factory);
	}

	/** a closed popup gives the focus back to the window's table */
	static void onPopupHidden(ComponentFactory factory) {
		// Focus is requested only when the model has a pivot table.
		Component table = factory.model.getPivotTable();
		if (table != null)
			table.requestFocusInWindow();
	}

	static OlapModel activeModel(ComponentFactory factory) {
		return factory.model;
	}
}
