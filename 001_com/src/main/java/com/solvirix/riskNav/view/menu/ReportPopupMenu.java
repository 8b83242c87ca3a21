/*
 * Builds and updates the right-click popup menu for a pivot-table report. The constructor creates
 * every item and wires all plain items to one shared action listener. When the session has a
 * portfolio analysis and the current tab has a key, it lays the items out, most of them disabled
 * or hidden. getHitInfo sorts a mouse event into a column-header hit, a plain grid hit or no hit.
 * updateForHit then shows or hides the insert/delete column menus, the value/percentage toggles
 * and the alarm items. The trading helpers keep only selected positions whose account allows
 * client trading and whose size is non-zero, then send each one to the trader.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.AxisTableModel;
import com.solvirix.pivot.model.DataTableModel;
import com.solvirix.pivot.view.PivotGrid;
import com.solvirix.pivot.view.PivotGridHeader;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.alarm.AlarmStoreKey;
import com.solvirix.riskNav.model.olap.ColumnInsertSupport;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.ComboContractPair;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.account.PopupMouseAdapter;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import ji18n.RiskNavLanguage;

import riskenv.Directory;
import riskenv.IaTraderIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;

/**
 * Popup menu for a report
 */
public class ReportPopupMenu extends JPopupMenu {

	/**
	 * Both alarm labels are looked up once, when the class loads, from the language bundle.
	 */
	private static final String SET_ALARM_TEXT = RiskNavLanguage.getInstance().getString("RiskNav.SetAlarm");
	private static final String EDIT_ALARM_TEXT = RiskNavLanguage.getInstance().getString("RiskNav.EditAlarm");
	/**
	 * Message keys for Messages.format; the clicked column's display name fills the placeholder.
	 */
	private static final String insertColumnKey = "InsertColumn";
	private static final String deleteCertainColumnKey = "DeleteCertainColumn";

	/**
	 * Model the menu acts on; it supplies the pivot table, tab category, current report and
	 * session.
	 */
	private final OlapModel context;
	private PopupMouseAdapter iaView = null;
	/**
	 * Row and column start at -1 and are only read by toString in this class.
	 */
	private int row = -1;
	private int column = -1;
	private String reportName;
	private Point clickPoint = null;
	private AlarmStoreKey alarm = null;
	private RiskMeasure riskMeasure = null;

	private PositionMenuBuilder portfolioMenu;
	/**
	 * Empty lists rather than null, so toString and filterTradablePositions can call isEmpty
	 * without a null check.
	 */
	private List<ComboContractPair> selectedPositions = Collections.emptyList();
	private List<ComboContractPair> tradablePositions = Collections.emptyList();
	private List<ContractID> selectedContracts = null;
	private List<ContractID> rowContracts = null;
	private ContractID selectedContract = null;
	private String selectedDescription = null;
	private Set<ContractID> selectedContractSet = null;
	/**
	 * A single listener instance handles the actions of nearly every item; it is built at field
	 * initialisation so the constructor can attach it.
	 */
	private ActionListener actionHandler = new MenuActionListener(this);
	private CountryEditorDialog popupHandler;

	private int activeCount;
	private final MarginReportAction menuBuilder;

	////////////////////////////////ITEMS///////////////////////////////////////////
	private JMenu contractInfoMenu = null;
	private JMenuItem descriptionItem = null;
	private JMenuItem detailsItem = null;
	private JMenuItem expandRowItem = null;
	private JMenuItem collapseRowItem = null;
	private JMenuItem expandAllRowItem = null;
	private JMenuItem collapseAllRowItem = null;
	private JMenuItem expandAllTableItem = null;
	private JMenuItem collapseAllTableItem = null;
	private JMenuItem setAlarmItem = null;
	private JMenuItem removeAlarmItem = null;
	private JMenuItem changeCountryItem = null;
	private JMenu applyScenarioMenu = null;
	private RiskMatrixMenu riskMatrixMenu = null;
	private JMenu riskMeasureMenu = null;

	private JSeparator topSeparator = null;
	private ReportTabMenu firstColumnItem = null;
	private ReportTabMenu secondColumnItem = null;
	private ReportTabMenu thirdColumnItem = null;
	/**
	 * Wrapper whose Swing item is added through getMenuItem; updateForHit swaps its label and
	 * action for each column hit.
	 */
	private ActionMenuItem deleteColumnItem = new ActionMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.DeleteColumn"));

	private JSeparator manualBetaSeparator = null;
	private JMenuItem removeManualBetaItem = null;
	private JMenuItem positionItem;
	private JMenuItem portfolioItem;
	private JMenuItem removePositionItem;
	private JMenuItem pastePositionItem;
	private JMenuItem copyContractItem;
	/**
	 * The two radio items are grouped in the constructor, so selecting one deselects the other.
	 */
	private JRadioButtonMenuItem displayValueItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.DisplayValue"));
	private JRadioButtonMenuItem displayPercentageItem = new JRadioButtonMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.DisplayPercentage"));

	/**
	 * @return the pivotTable
	 */
	private PivotTable getPivotTable() {
		// Returns null when there is no model instead of failing.
		return context == null ? null : context.getPivotTable();
	}

	/** Creates new ReportPopupMenu */
	public ReportPopupMenu(OlapModel olapModel) {
		setName("RN-ReportPopupMenu");
		// The report name comes from the current tab's key; a null key later stops the menu from
		// laying out any items.
		reportName = olapModel.getCurrentTab().getKey();
		context = olapModel;

		// Built before the items because its menu is added near the top of the layout.
		menuBuilder = new MarginReportAction(context);
		contractInfoMenu = new JMenu(RiskNavLanguage.getInstance().getString("RiskNav.ContractInfo"));
		descriptionItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.Description"));
		detailsItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.Details"));
		expandRowItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ExpandRow"));
		collapseRowItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.CollapseRow"));
		expandAllRowItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ExpandAllRow"));
		collapseAllRowItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.CollapseAllRow"));
		expandAllTableItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ExpandAllTable"));
		collapseAllTableItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.CollapseAllTable"));
		applyScenarioMenu = new JMenu(RiskNavLanguage.getInstance().getString("RiskNav.ApplyScenarioTo"));
		riskMatrixMenu = new RiskMatrixMenu(olapModel);
		riskMeasureMenu = RiskMeasureMenuFactory.createMenu(olapModel.getSession());
		topSeparator = new JSeparator();
		firstColumnItem = new RiskMetricsMenu(context);
		secondColumnItem = RiskMetricsMenu.createVarMenu(context);
		thirdColumnItem = RiskMetricsMenu.createMarginMenu(context);
		manualBetaSeparator = new JSeparator();
		removeManualBetaItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RemoveManualBeta"));

		// The manual-beta separator and item start hidden in every branch, including when layout
		// is skipped.
		manualBetaSeparator.setVisible(false);
		removeManualBetaItem.setVisible(false);

		descriptionItem.addActionListener(actionHandler);
		detailsItem.addActionListener(actionHandler);
		expandRowItem.addActionListener(actionHandler);
		collapseRowItem.addActionListener(actionHandler);
		expandAllRowItem.addActionListener(actionHandler);
		collapseAllRowItem.addActionListener(actionHandler);
		expandAllTableItem.addActionListener(actionHandler);
		collapseAllTableItem.addActionListener(actionHandler);
		copyContractItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.CopyContract"));
		copyContractItem.addActionListener(actionHandler);

		setAlarmItem = new JMenuItem(SET_ALARM_TEXT);
		setAlarmItem.addActionListener(actionHandler);
		removeAlarmItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RemoveAlarm"));
		removeAlarmItem.addActionListener(actionHandler);
		changeCountryItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ChangeCountry"));
		changeCountryItem.addActionListener(actionHandler);
		removeManualBetaItem.addActionListener(actionHandler);

		displayPercentageItem.addActionListener(actionHandler);
		displayValueItem.addActionListener(actionHandler);
		// Both display radio items stay hidden until updateForHit sees a column hit on a measure
		// that supports percentages.
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(displayPercentageItem);
		radioGroup.add(displayValueItem);
		displayPercentageItem.setVisible(false);
		displayValueItem.setVisible(false);

		PortfolioAnalysisIf analysis = olapModel.getSession().getPortfolioAnalysis();
		// With no analysis or no report name, only a warning is logged: no item is added to the
		// popup, and positionItem and portfolioItem stay null.
		if (analysis == null || reportName == null) {
			LogWriter.Warn(this, "Closed portfolio during init!");
			portfolioMenu = null;
		} else {
			PortfolioIf portfolio = analysis.getPortfolio();
			// A real portfolio gets close-position and close-portfolio items and no position
			// builder. Any other portfolio gets add items, paste/remove items and a
			// PositionMenuBuilder.
			boolean production = portfolio.isReal();
			//init Portfolio Position menu
			if (production) {
				portfolioMenu = null;
				positionItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ClosePosition"));
				portfolioItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ClosePortfolio"));
			} else {
				portfolioMenu = new PositionMenuBuilder(context);
				positionItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.AddPosition"));
				portfolioItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.AddPortfolio"));
				portfolioItem.setName("RN-TradeAllItem");
				pastePositionItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.PastePosition"));
				pastePositionItem.addActionListener(actionHandler);
				pastePositionItem.setName("RN-PastePosition");
				removePositionItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RemovePosition"));
				removePositionItem.addActionListener(actionHandler);
			}
			// Both branches above assign positionItem and portfolioItem, so they are non-null
			// here.
			positionItem.addActionListener(actionHandler);
			portfolioItem.addActionListener(actionHandler);

			// The contract info submenu is added disabled; nothing in this constructor enables it.
			add(contractInfoMenu);
			contractInfoMenu.add(descriptionItem);
			contractInfoMenu.add(detailsItem);
			contractInfoMenu.setEnabled(false);

			add(menuBuilder.getMenu());

			addSeparator();
			add(setAlarmItem);
			// The alarm items and the expand/collapse items below are added disabled; this class
			// does not re-enable them in the code shown.
			setAlarmItem.setEnabled(false);
			add(removeAlarmItem);
			removeAlarmItem.setEnabled(false);
			add(displayValueItem);
			add(displayPercentageItem);

			addSeparator();
			add(changeCountryItem);
			addSeparator();
			add(expandRowItem);
			expandRowItem.setEnabled(false);
			add(collapseRowItem);
			collapseRowItem.setEnabled(false);
			add(expandAllRowItem);
			expandAllRowItem.setEnabled(false);
			add(collapseAllRowItem);
			collapseAllRowItem.setEnabled(false);
			add(expandAllTableItem);
			expandAllTableItem.setEnabled(false);
			add(collapseAllTableItem);
			collapseAllTableItem.setEnabled(false);
			// In offline mode the position and portfolio items are never added to the popup,
			// although they are still built and wired.
			boolean disconnected = DbUtils.isOfflineMode();

			if (!disconnected) {
				addSeparator();
				add(positionItem);
				positionItem.setEnabled(false);
				add(portfolioItem);
				portfolioItem.setEnabled(false);
			}
			addSeparator();
			add(copyContractItem);
			copyContractItem.setEnabled(false);

			// Paste and remove items exist only for non-real portfolios, so they are added only
			// under the same condition; setRemovePositionEnabled checks for null for this reason.
			if (!production) {
				add(pastePositionItem);
				pastePositionItem.setEnabled(false);
				add(removePositionItem);
				removePositionItem.setEnabled(false);
				if (portfolioMenu != null) {
					addSeparator();
					add(portfolioMenu.getAddPositionItem());
					add(portfolioMenu.getAddCashPositionItem());
				}
			}
			addSeparator();
			add(applyScenarioMenu);
			applyScenarioMenu.setEnabled(false);
			add(riskMatrixMenu);
			riskMatrixMenu.setEnabled(false);

			add(riskMeasureMenu);
			// The risk measure submenu is added hidden.
			riskMeasureMenu.setVisible(false);
			add(topSeparator);

			add(firstColumnItem);
			add(secondColumnItem);
			add(thirdColumnItem);
			add(deleteColumnItem.getMenuItem());

			add(manualBetaSeparator);
			add(removeManualBetaItem);

			// Hides the top separator, the three column menus and the delete item, so column
			// editing shows up only after updateForHit handles a column hit.
			hideAllItems();
		}
	}

	/**
	 * Adds one item to the scenario submenu for each equity report that allows drill-through. Each
	 * item is named with its report key so the shared listener can tell them apart.
	 */
	private void populateDrillThroughMenu() {
		for (ReportId rid : OlapViewDefaults.getReports(TabCategory.Equity)) {

			if (rid.canDrillThrough()) {
				JMenuItem mi = new JMenuItem(rid.toString());
				mi.setName(rid.getReportKey());
				mi.addActionListener(actionHandler);
				applyScenarioMenu.add(mi);
			}
		}
	}

	/**
	 * Schedules the update on the event dispatch thread
	 */
	public void refreshLater() {
		// MenuClearTask is queued on the event dispatch thread and runs after the current event
		// has been handled.
		SwingUtilities.invokeLater(new MenuClearTask(this));
	}

	public PopupMouseAdapter getIaView() {
		// Created on first request; every later call returns the same adapter.
		if (iaView == null) {
			iaView = new ReportPopupAdapter(this, this);
		}
		return iaView;
	}

	/**
	 * A PivotGrid whose model is an AxisTableModel gives a column hit only for a measure header on
	 * a horizontal axis; its topSize is the axis level count. Any other header position, or any
	 * other model that is not a DataTableModel, gives null. Events from other components, or from
	 * a grid with a DataTableModel, give a non-column hit with empty strings and zero.
	 */
	private static HitInfo getHitInfo(MouseEvent e) {
		HitInfo hi;
		if (e.getComponent() instanceof PivotGrid
				&& !(((PivotGrid) e.getComponent()).getModel() instanceof DataTableModel)) {
			PivotGrid view = (PivotGrid) e.getComponent();
			PivotGridHeader header = view.getPivotHeader();
			TableModel model = view.getModel();
			if (model instanceof AxisTableModel) {
				AxisTableModel pcm = (AxisTableModel) model;
				Object value = header.getItemAt(e.getPoint());
				// only measure headers on the horizontal axis count as a column hit
				if (value != null
						&& pcm.getDirection() == AxisModelIf.DIR.HORIZONTAL
						&& header.isMeasure(value)) {
					int topSize = pcm.getAxisModel().getLevelCount();
					hi = new HitInfo(true, value.toString(), header.getMeasureKey(value),
							topSize);
				} else {
					hi = null;
				}
			} else {
				hi = null;
			}
		} else {
			hi = new HitInfo(false, "", "", 0);
		}
		return hi;
	}

	/**
	 * hi must be non-null, because getHitInfo returns null for header clicks that are not on a
	 * measure. A column hit sets up the column menus and display toggles and hides the alarm
	 * items; any other hit does the reverse.
	 */
	private void updateForHit(HitInfo hi) {
		TabCategory category = context.getTabCategory();
		if (hi.isColumn()) {
			// Example: an FxOption tab selects secondColumnItem, so the first and third menus are
			// hidden; whether the active one shows is decided further down.
			ReportTabMenu active = selectMenuForCategory(category);
			if (active != firstColumnItem) {
				firstColumnItem.setVisible(false);
			}
			if (active != secondColumnItem) {
				secondColumnItem.setVisible(false);
			}
			if (active != thirdColumnItem) {
				thirdColumnItem.setVisible(false);
			}
			// compute placeholders:
			String columnDisplayName = ColumnInsertSupport.columnDisplayName(hi.getHeaderText());
			active.setText(Messages.format(insertColumnKey, columnDisplayName));
			deleteColumnItem.setText(Messages.format(deleteCertainColumnKey, columnDisplayName));
			Report report = context.getReport();
			// The measure is looked up by the header's measure key and kept in riskMeasure for
			// later actions.
			RiskMeasure selecedMeasure = RiskMeasure.getRiskMeasure(hi.getMeasureIndex());
			riskMeasure = selecedMeasure;

			// 1. Insert Menu
			addPopupMenuListener(ColumnInsertSupport.createInsertListener(context, report, selecedMeasure, active));
			// When the current tab does not allow editing, the active menu, the delete item and
			// the separator are all hidden.
			if (Messages.isEnabledFor(context.getCurrentTab())) {
				showColumnItem(active);
				// 2. Delete Menu
				deleteColumnItem.setVisible(true);
				// Delete is shown but stays disabled when the report says the measure cannot be
				// removed; its action is replaced on every hit.
				deleteColumnItem.setEnabled(report.isRemovable(selecedMeasure));
				deleteColumnItem.setAction(new ReportAction(report, selecedMeasure, context));
			} else {
				active.setVisible(false);
				deleteColumnItem.setVisible(false);
				topSeparator.setVisible(false);
			}
			// 3. display percentage/value functionality
			if (!MeasureRegistry.supportsPercentage(selecedMeasure)) {
				displayPercentageItem.setVisible(false);
				displayValueItem.setVisible(false);
			} else if (Messages.isEnabledFor(context.getCurrentTab())) {
				displayPercentageItem.setVisible(true);
				displayValueItem.setVisible(true);
				// Selecting one radio item clears the other through their ButtonGroup, so the
				// selection always shows the measure's current mode.
				if (MeasureRegistry.isDisplayedAsValue(selecedMeasure)) {
					displayValueItem.setSelected(true);
				} else {
					displayPercentageItem.setSelected(true);
				}
			} else {
				displayPercentageItem.setVisible(false);
				displayValueItem.setVisible(false);
			}
			// The alarm items are hidden on column hits and shown on every other hit.
			setAlarmItem.setVisible(false);
			removeAlarmItem.setVisible(false);
		} else {
			// Clears the column measure so a later action cannot act on the measure from an
			// earlier hit.
			riskMeasure = null;
			setAlarmItem.setVisible(true);
			removeAlarmItem.setVisible(true);
			displayPercentageItem.setVisible(false);
			displayValueItem.setVisible(false);
			hideAllItems();
		}
	}

	/**
	 * FxOption maps to the second menu, FixedIncome to the third, and every other category, Equity
	 * included, to the first.
	 */
	private ReportTabMenu selectMenuForCategory(TabCategory category) {
		ReportTabMenu active;
		switch (category) {
			case FxOption:
				active = secondColumnItem;
				break;
			case FixedIncome:
				active = thirdColumnItem;
				break;
			default:
				active = firstColumnItem;
				break;
		}
		return active;
	}

	private void showColumnItem(ReportTabMenu item) {
		topSeparator.setVisible(true);
		item.setVisible(true);
	}

	private void hideAllItems() {
		topSeparator.setVisible(false);
		firstColumnItem.setVisible(false);
		secondColumnItem.setVisible(false);
		thirdColumnItem.setVisible(false);
		deleteColumnItem.setVisible(false);
	}

	/**
	 * Does nothing when the item was never created: a real portfolio, or a layout that was
	 * skipped.
	 */
	private void setRemovePositionEnabled(boolean enabled) {
		if (removePositionItem == null) {
			return;
		}
		removePositionItem.setEnabled(enabled);
	}

	private void showDescription() {
		// Uses the first selected contract when there is one. Otherwise it falls back to the
		// description text, but only when the feature flag is on; if neither applies, nothing is
		// shown.
		if (selectedContracts != null && selectedContracts.size() > 0) {
			Directory.getInstance().getIaAdapter().showContractDescription(selectedContracts.get(0));
		} else if (FeatureFlags.enabled && selectedDescription != null) {
			Directory.getInstance().getIaAdapter().showContractDescription(selectedDescription);
		}
	}

	private void showDetails() {
		if (selectedContracts != null && selectedContracts.size() > 0) {
			Directory.getInstance().getIaAdapter().showContractDetails(selectedContracts.get(0));
		} else if (FeatureFlags.enabled && selectedDescription != null) {
			Directory.getInstance().getIaAdapter().showContractDetails(selectedDescription);
		}
	}

	/**
	 * Positions with a combo key are logged and skipped. Every other position is traded by
	 * contract and account number, with the portfolio read again on each pass.
	 */
	private void tradeSelectedPositions() {
		for (ComboContractPair pair : tradablePositions) {
			AccountKey account = pair.getAccount();
			String comboId2 = pair.getComboKeyId();
			if (comboId2 != null) {
				LogWriter.Warn(this, "Trade for combo positions is still not supported!");
			} else {
				IaTraderIf trader = Messages.getTrader();
				PortfolioIf portfolio = context.getSession().getPortfolioAnalysis().getPortfolio();
				trader.tradeSelectedPosition(portfolio, pair.getContractId(), account.getAccount().account());
			}
		}
	}

	/**
	 * Sends the whole current portfolio to the trader in one call.
	 */
	private void tradeAllPositions2() {
		Messages.getTrader().tradeAllPositions(context.getSession().getPortfolioAnalysis().getPortfolio());
	}

	/**
	 * Keeps the positions that allow client trading and have a non-zero size in the portfolio.
	 * Returns an empty list when there are no positions or no trader.
	 */
	private static List<ComboContractPair> filterTradablePositions(List<ComboContractPair> selectedPositions2, PortfolioIf portfolio) {
		// The empty check comes first, so an empty selection returns at once. The account filter
		// runs before the size filter, so the trader is only asked about positions whose account
		// allows trading. Example: of three pairs, one with a non-trading account and one of zero
		// size, only the third is kept.
		IaTraderIf trader = Messages.getTrader();
		return selectedPositions2.isEmpty() || trader == null
				? Collections.emptyList()
				: selectedPositions2.stream()
				.filter(ReportPopupMenu::allowsClientTrading) // do not trade if isClientTradeAllowed==false
				.filter(p -> hasNonZeroPosition(trader, portfolio, p)) // do not trade for zero positions or positions not on portfolio
				.collect(Collectors.toList());
	}

	@Override
	public String toString() {
		// Prints "?" for the tab when there is no model, then the row and column, then the
		// selection or "no selection".
		return "ReportPopup["
				+ (context == null ? "?" : context.getCurrentTab().getKey()) + "; ("
				+ row + "," + column + "); "
				+ (selectedPositions.isEmpty() ? "no selection" : selectedPositions) + "]";
	}

	/**
	 * Predicate to filter positions that do not have position size in the portfolio
	 */
	private static boolean hasNonZeroPosition(IaTraderIf trader, PortfolioIf portfolio, ComboContractPair pair) {
		// Asks the trader whether this contract has a non-zero size for the pair's account in the
		// portfolio.
		return trader.positionWithNonZeroSize(portfolio, pair.getContractId(), pair.getAccount().getAccount().account());
	}

	/**
	 * Predicate to filter positions that do not allow trading
	 */
	private static boolean allowsClientTrading(ComboContractPair pair) {
		// Reads the client-trading flag from the pair's account.
		return pair.getAccount().getAccount().allowClientTrading();
	}

}
