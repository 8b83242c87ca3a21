/*
 * Builds and maintains the right-click popup menu for one OLAP report, covering row expansion,
 * alarms, contract tools, position trading, scenario drill-through and measure actions for each
 * column. The constructor adds every item once, and most start disabled or hidden. Before a
 * display, the static package accessors at the end give the mouse handler and popup listener
 * access to the shared MenuSelection, to updateMenus, which enables items from the selected cells,
 * and to resolveHeaderTarget and applyTarget, which show column-specific entries. Action handlers
 * read that selection and the selectedColumn and headerColumn fields captured during the updates,
 * so those updates must run first. refresh clears the whole menu later on the Swing event thread.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Iterables;
import com.ib.jolt.util.Lists;
import com.ib.jolt.util.MoreCollections;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.model.AxisModelIf;
import com.solvirix.pivot.model.AxisTableModel;
import com.solvirix.pivot.model.PivotGridModel;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.ColumnHeader;
import com.solvirix.pivot.view.PivotTableView;
import com.solvirix.pivot.view.PivotView;
import com.solvirix.pivot.view.View;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.alarm.AlarmHelper;
import com.solvirix.riskNav.model.olap.BondReport;
import com.solvirix.riskNav.model.olap.ColumnMenuActions;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.OlapViewDefaults;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.ReportId;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.ColumnMeasureModel;
import com.solvirix.riskNav.util.ComboTuple;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PivotSortUtils;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.analysis.PopupMouseAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.IaTraderIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;

/**
 * Popup menu for the olap page.
 */
public class ReportPopupMenu extends JPopupMenu implements Destroyable
{
   /**
    * Both alarm captions are localized once at class load, and updateAlarmItems switches
    * setAlarmItem between them depending on whether an alarm already exists at the selected level.
    */
   private static final String	setAlarmText					= Messages.getText("SetAlarm");
   private static final String	editAlarmText					= Messages.getText("EditAlarm");

   /**
    * These are message keys, not display text: applyTarget passes them to Messages.format together
    * with the clicked column's caption, stripped of HTML, to build the insert and delete captions.
    */
   private static final String	insertColumnText				= "InsertColumn";
   private static final String	deleteCertainColumnText			= "DeleteCertainColumn";

   /** The contract info sub menu */
   private JMenu					contractInfoMenu				= new JMenu(Messages.getText("ContractInfo"));
   /** Contract info item for "Contract Description" */
   private final TwsToolMenuItem	contractDescriptionItem			= new TwsToolMenuItem(this, IaAdapterIf.TWSTool.ContractDescription);
   /** Contract info item for "Contract Details" */
   private final TwsToolMenuItem	contractDetailsItem				= new TwsToolMenuItem(this, IaAdapterIf.TWSTool.ContractDetails);
   /** The analytical tools sub menu */
   private JMenu					analyticalToolsMenu				= new JMenu(Messages.getText("AnalyticalTools"));
   /** Analytical Tools item for "Price History" */
   private final TwsToolMenuItem	priceHistoryItem				= new TwsToolMenuItem(this, IaAdapterIf.TWSTool.PriceHistory, FeatureFlags.PRICE_HISTORY_FEATURE);
   /** Analytical Tools item for "IV Viewer" */
   private final TwsToolMenuItem	ivViewerItem					= new TwsToolMenuItem(this, IaAdapterIf.TWSTool.IVViewer, FeatureFlags.IV_FEATURE);
   /** Analytical Tools item for "Atm Option IV Term Structure" */
   private final TwsToolMenuItem	atmOptionIvTermStructItem		= new TwsToolMenuItem(this, IaAdapterIf.TWSTool.AtmOptionIVTermStruct, FeatureFlags.IV_FEATURE);
   /** Analytical Tools item for "IV V and TS" */
   private final TwsToolMenuItem	ivVandTsItem					= new TwsToolMenuItem(this, IaAdapterIf.TWSTool.IVVandTS, FeatureFlags.IV_FEATURE);
   /** Analytical Tools item for "Volatility Surface 3D" */
   private final TwsToolMenuItem	volatilitySurface3dItem			= new TwsToolMenuItem(this, IaAdapterIf.TWSTool.VolatilitySurface3D, FeatureFlags.SURFACE_3D_FEATURE);
   /** Expand Row item */
   private final JMenuItem			expandRowItem					= new JMenuItem(Messages.getText("ExpandRow"));
   /** Collapse Row item */
   private final JMenuItem			collapseRowItem					= new JMenuItem(Messages.getText("CollapseRow"));
   /** Expand All Rows item */
   private final JMenuItem			expandAllRowItem				= new JMenuItem(Messages.getText("ExpandAllRow"));
   /** Collapse All Rows item */
   private final JMenuItem			collapseAllRowItem				= new JMenuItem(Messages.getText("CollapseAllRow"));
   /** Expand the whole table */
   private final JMenuItem			expandAllTableItem				= new JMenuItem(Messages.getText("ExpandAllTable"));
   /** Collapse the whole table */
   private final JMenuItem			collapseAllTableItem			= new JMenuItem(Messages.getText("CollapseAllTable"));
   /** Create a new alarm */
   private final JMenuItem			setAlarmItem					= new JMenuItem(setAlarmText);
   /** Remove an alarm */
   private final JMenuItem			removeAlarmItem					= new JMenuItem(Messages.getText("RemoveAlarm"));
   /** Modify country preference */
   private final JMenuItem			changeCountryItem				= new JMenuItem(Messages.getText("ChangeCountry"));
   /** Apply scenarios */
   private JMenu					applyScenarioMenu				= new JMenu(Messages.getText("ApplyScenarioTo"));
   /** The risk matrix menu */
   private RiskMatrixMenu			riskMatrixMenu;
   /** The portfolio menu */
   private JMenu					portfolioMenu;
   /** Dummy separator for adjusting appearance */
   private final JSeparator		topSeparator					= new JSeparator();
   /** default row menu, if applicable */
   private AbstractReportMenu		defaultRowMenu;
   /** Equity menu, if applicable */
   private AbstractReportMenu		equityMenu;
   /** Bond Menu, if applicable */
   private AbstractReportMenu		bondMenu;
   /** Delete column */
   private ActionMenuItem			deleteColumnItem				= new ActionMenuItem(Messages.getText("DeleteColumn"));
   /** Sort column */
   private JMenu					sortColumnMenu					= new JMenu("");
   /** Sort column ascending */
   private final AxisMenuItem		sortAscItem						= new AxisMenuItem(this, AxisModelIf.OS.ASC, "SortColumnAsc");
   /** Sort column descending */
   private final AxisMenuItem		sortDescItem					= new AxisMenuItem(this, AxisModelIf.OS.DESC, "SortColumnDesc");
   /** No column sort */
   private final AxisMenuItem		sortNoneItem					= new AxisMenuItem(this, AxisModelIf.OS.NONE, "SortColumnNone");
   /** Separator before adding the manual beta remove option */
   private final JSeparator		manualBetaSeparator				= new JSeparator();
   /** Menu item to remove manual beta */
   private final JMenuItem			removeManualBetaItem			= new JMenuItem(Messages.getText("RemoveManualBeta"));
   /** Item to copy the contract id */
   private final JMenuItem			copyContractItem				= new JMenuItem(Messages.getText("CopyContract"));


   /** Item to set actual value flag for selected cells */
   private JRadioButtonMenuItem	displayValueItem				= MenuItemFactory.createRadioItem(Messages.getText("DisplayValue"));

   /** Item to set percent of NLV flag for selected cells */
   private JRadioButtonMenuItem	displayPercentageItem			= MenuItemFactory.createRadioItem(Messages.getText("DisplayPercentage"));
   /** Base report */
   private final OlapModel			reportModel;
   /** The action source of this popup menu */
   private PopupMouseAdapter		iaView							= null;

   /**
    * Receives the selected contract id and a refresh on every updateMenus call, and resetMenu
    * disposes its dialog.
    */
   private final ContractSensitivityMenu		menuHelper;
   /**
    * Stays null when the portfolio is real or when the constructor found no portfolio analysis, so
    * getDetailMenu callers and resetMenu must allow for null.
    */
   private AddPositionMenu	detailMenu;
	/**
	 * Created on the first country edit and then kept for later edits.
	 */
	private BasicDialog<CountryEditorPanel>	contractDialog;
	/** The tab name */
	private String			tabName;
   /** Current selected column */
   private int							selectedColumn;
   
   /**
    * Holds the cells and contracts picked for the current popup, and nearly every update method
    * and action handler reads from it. destroy resets it with -1L.
    */
   private final MenuSelection selectionContext = new MenuSelection();
   /**
    * Only read and written through getLastStamp and setLastStamp, and it defaults to 0 until set.
    */
   private long lastStamp;
   /**
    * A single listener instance is shared by every drill-through item, and onDrillThrough tells
    * the items apart by the component name, which holds the report key.
    */
   private final ActionListener drillThroughListener;
   
   /**
    * Each consumer recomputes one context item's enabled state from a MenuSelection. The list is
    * exposed through getContextActions and emptied by resetMenu.
    */
   private final List<Consumer<MenuSelection>> contextActions = new LinkedList<>();
   /** The header column under the mouse */
   private int headerColumn = -1;
   
   /**
    * The menu is populated only when the session has a portfolio analysis and the portfolio has a
    * name. Otherwise a warning is logged and the popup stays empty, although the item listeners
    * are still attached.
    */
   public ReportPopupMenu(OlapModel report) 
   {
      setName("RN-ReportPopupMenu");
      // The portfolio name is kept as the tab name and is later passed to the country editor
      // together with the selected contract.
      tabName	= report.getPortfolio().getName();
      reportModel		= report;

      addPopupMenuListener(new OnPopupHideAdapter(this));
      drillThroughListener = this::onDrillThrough;
      menuHelper = new ContractSensitivityMenu(report);
      expandRowItem.addActionListener(this::onExpandRow);
      collapseRowItem.addActionListener(this::onCollapseRow);
      expandAllRowItem.addActionListener(this::onExpandAllRows);
      collapseAllRowItem.addActionListener(this::onExpandAllTable);
      
      expandAllTableItem.addActionListener(this::onDisplayPercentage);
      collapseAllTableItem.addActionListener(this::onDisplayValue);
      riskMatrixMenu = new RiskMatrixMenu(report);
      // This menu is shown only for Bond tabs. updateMenus sets both its visibility and its
      // enabled state on each popup.
      portfolioMenu = ReportMenu2.createMenu(report.getSession());
      
      defaultRowMenu = new RiskMeasureMenu2(reportModel);
      equityMenu = RiskMeasureMenu2.varMenu(reportModel);
      bondMenu = RiskMeasureMenu2.marginSensitivityMenu(reportModel);
      
      removeManualBetaItem.addActionListener(this::onRemoveManualBeta);
      // Manual beta removal stays hidden unless updateRiskItems, under its feature flag, finds a
      // selected underlying that qualifies.
      manualBetaSeparator.setVisible(false);
      removeManualBetaItem.setVisible(false);
      
      setAlarmItem.addActionListener(this::onAlarmSet);
      removeAlarmItem.addActionListener(this::onAlarmRemove);
      changeCountryItem.addActionListener(this::onOpenContractDialog);
      
      // Both radio items share one handler, which reads only whether the percentage item is
      // selected. Choosing the value item therefore sends false.
      ActionListener percentageSelectorAction =  this::onToggleDisplay;
      
      displayPercentageItem.addActionListener(percentageSelectorAction);
      displayValueItem.addActionListener(percentageSelectorAction);
      
      // The ButtonGroup makes the two display modes mutually exclusive, so applyTarget only has to
      // select one of them.
      ButtonGroup bg = new ButtonGroup();
      bg.add(displayPercentageItem);
      bg.add(displayValueItem);
      
      displayPercentageItem.setVisible(false);
      displayValueItem.setVisible(false);
      
      // If the portfolio was closed before the menu got initialized there is no
      // portfolio analysis, so the menu is not built.
      PortfolioAnalysisIf pai = report.getSession().getPortfolioAnalysis();
      if(pai != null && (tabName != null))
      {
         
         copyContractItem.addActionListener(this::onCopyContracts);
         
         add(contractInfoMenu);
         contractInfoMenu.add(contractDescriptionItem);
         contractInfoMenu.add(contractDetailsItem);
         // Most entries start disabled. updateMenus and the context consumers turn them on once a
         // selection is known.
         contractInfoMenu.setEnabled(false);
         add(analyticalToolsMenu);
         analyticalToolsMenu.add(priceHistoryItem);
         analyticalToolsMenu.addSeparator();
         analyticalToolsMenu.add(ivViewerItem);
         analyticalToolsMenu.add(atmOptionIvTermStructItem);
         analyticalToolsMenu.add(ivVandTsItem);
         analyticalToolsMenu.addSeparator();
         analyticalToolsMenu.add(volatilitySurface3dItem);
         analyticalToolsMenu.setEnabled(false);
         add(menuHelper.getMenu());
         addSeparator();
         add(setAlarmItem);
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
         // A real portfolio gets close and trade-all items only. A virtual portfolio additionally
         // gets trade-difference, paste, remove, and add position or cash items from an
         // AddPositionMenu.
         boolean real = pai.getPortfolio().isReal();

         addPositionItems(real);
         addSeparator();
         add(copyContractItem);
         copyContractItem.setEnabled(false);
         if(real)
         {
            detailMenu = null;
         }
         else
         {
            detailMenu = new AddPositionMenu(reportModel);
            addPasteItems(detailMenu);
         }
         addSeparator();
         add(applyScenarioMenu);
         applyScenarioMenu.setEnabled(false);
         add(riskMatrixMenu);
         riskMatrixMenu.setEnabled(false);
         add(portfolioMenu);
         portfolioMenu.setVisible(false);
         // The risk view menu
         add(topSeparator);
         add(defaultRowMenu);     
         add(equityMenu);
         add(bondMenu);
         // The column-specific entries come last, after topSeparator, and hideMenuItems hides them
         // right away. applyTarget shows them again only when a measure column was clicked.
         add(deleteColumnItem.getMenuItem());  
         sortColumnMenu.add(sortAscItem);
         sortColumnMenu.add(sortDescItem);
         sortColumnMenu.add(sortNoneItem);
         add(sortColumnMenu);
         add(manualBetaSeparator);
         add(removeManualBetaItem);  

         hideMenuItems();
         return;
      }
      // Reached only when the menu could not be built, and detailMenu is set to null so accessors
      // see a consistent state.
      LogWriter.Warn(this, "Closed portfolio during init!");
      detailMenu = null;
   } // ctor
   
   /**
    * Releases only the selection state. The menu items and dialogs are left alone.
    */
   @Override
   public void destroy()
   {
      selectionContext.reset(-1L);
   }
   
   /**
    * Adds an item that starts disabled and registers a consumer that later enables it whenever the
    * guard accepts the current MenuSelection. The name is set only when one is given, so items
    * with a null name keep the Swing default.
    */
   private void addContextItem(String title, 
                               String name,
		                         ActionListener listener, 
		                         Predicate<MenuSelection> guard)
   {
      JMenuItem item = new JMenuItem(Messages.getText(title));
      item.addActionListener(listener);
      item.setEnabled(false);
      contextActions.add(ctx -> setItemEnabled(item, guard, ctx));
      if(name != null)
      {
    	  item.setName(name);
      }
      add(item);
   }
   
   /**
    * Under the compact menu flag no trading items are added, so none of their guards are
    * registered either. The labels depend on the portfolio kind, for example ClosePosition for a
    * real one and AddPosition for a virtual one.
    */
   private void addPositionItems(boolean real)
   {
      if(FeatureFlags.isCompactMenu())
      {
         return;
      }
      addSeparator();
      addContextItem(real ? "ClosePosition" : "AddPosition", null,
            this::onTradeSelected,
            this::isTradeSelectedEnabled);
      if(!real)
      {
         addContextItem("TradePosition", "TradePosition", this::onTradeDifference, this::isTradeDifferenceEnabled);
      }
      addContextItem(real ? "ClosePortfolio" : "AddPortfolio", 
                     "RN-TradeAllItem",
                     this::onTradeAll,
                     ReportPopupMenu::isTradeAllEnabled);
   }
   
   /**
    * Paste is enabled only while the adapter reports a non-empty clipboard, and remove is enabled
    * only while the selection holds non-cash rows.
    */
   private void addPasteItems(AddPositionMenu detailMenu)
   {
      addContextItem("PastePosition", "RN-PastePosition", this::onOpenPortfolio, ReportPopupMenu::isClipboardNonEmpty);
      addContextItem("RemovePosition", null, this::onRemovePosition, this::isSelectionPresent);
      addSeparator();
      add(detailMenu.getAddPositionItem());
      add(detailMenu.getAddCashItem());
   }
   
   /**
    * Only Equity report ids that allow drill-through are added, and each item uses the base menu
    * font so that it matches the other entries.
    */
   private void addDrillThroughItems()
   {
      List<ReportId> items = OlapViewDefaults.getReports(TabCategory.Equity);
      for(ReportId item : items)
      {
         if(item.canDrillThrough())
         {
            JMenuItem ditem = new JMenuItem(item.toString());
            ditem.setFont(MenuItemFactory.baseItem.getFont());
            ditem.setName(item.getReportKey());
            ditem.addActionListener(drillThroughListener);
            applyScenarioMenu.add(ditem);
         }
      }
   }
   
   /**
    * The teardown is posted with invokeLater, so it runs on the event thread after the current
    * event finishes rather than during the caller's work.
    */
   public void refresh()
   {
      SwingUtilities.invokeLater(this::resetMenu);
   }
   
   private PivotTable getPivotTable()
   {
      return reportModel == null ? null 
                                 : reportModel.getPivotTable();
   }
   
   
   /**
    * The handler is created on first use and bound to this menu for both of its roles.
    */
   public PopupMouseAdapter getIaView()
   {
      if(iaView == null)
      {
         iaView = new OlapPopupMouseHandler(this, this);
      }
      return iaView;
   }
   
   /**
    * True only on a MarginNotes tab where the equity product portfolio is either missing or not
    * yet loaded.
    */
   private boolean isNotesAvailable()
   {
      if(!TabCategory.MarginNotes.equals(reportModel.getTabCategory()))
      {
         return false;
      }
      ProductPortfolio equity = reportModel.getPortfolio().getContexts().getProductPortfolio(TabCategory.Equity);
      return equity == null || !equity.isLoaded();
   }
   
   /**
    * Row items are updated first because updateRowItems sets selectedColumn, which the expand and
    * collapse handlers then use. Every call recomputes the enabled and visible state from
    * selectionContext, so no result from an earlier popup is carried over.
    */
   private void updateMenus(final View view)
   {
      updateRowItems(view);
      updateViewMenuItem();
      // Contract tools are enabled when contract ids or combo names are selected.
      contractInfoMenu.setEnabled(selectionContext.getConIds() != null || selectionContext.hasComboNames());
      analyticalToolsMenu.setEnabled(selectionContext.getConIds() != null || selectionContext.hasComboNames());
      priceHistoryItem.refreshState();
      ivViewerItem.refreshState();
      atmOptionIvTermStructItem.refreshState();
      ivVandTsItem.refreshState();
      volatilitySurface3dItem.refreshState();
      menuHelper.setContractId(selectionContext.getContractId());
      copyContractItem.setEnabled(selectionContext.getConIds() != null);
      // Alarm items are evaluated against the selected row index, which serves as the alarm level.
      updateRiskMatrixMenu();
      updateAlarmItems(selectionContext.getRowIndex());
      portfolioMenu.setVisible(selectionContext.getTabCategory() == TabCategory.Bond);
      // The portfolio menu is enabled only when a bond report exists and its getCountry flag is
      // true. A missing bond report leaves it disabled.
      BondReport bondReport = reportModel.getBondModel().getBondReport();
      portfolioMenu.setEnabled(bondReport == null ? false : bondReport.getCountry());

      updateRiskItems();
      menuHelper.refresh();
   }
   
   /**
    * The scenario items are filled lazily: the first popup whose profile has a slicer adds them,
    * and that happens only while the scenario menu is still empty. Scenarios can be applied only
    * while the report state is active, and both menus are hidden when there is no profile.
    */
   private void updateRiskMatrixMenu()
   {
      ReportMenu2 host = reportModel.getSession().getMenuHost();
      if(host != null)
      {
         riskMatrixMenu.update(host.getRiskMatrixMenu());
      }
      Profile profile = reportModel.getReportState().getProfile();
      
      // Try again to generate the list
      boolean flag = (profile == null ? false : profile.hasSlicer());
      if(flag && (applyScenarioMenu.getItemCount() == 0)) 
      {
         addDrillThroughItems();
      }
      applyScenarioMenu.setEnabled(flag ? reportModel.getReportState().isActive() : false);
      riskMatrixMenu.setEnabled(flag);
      
      applyScenarioMenu.setVisible(profile != null);
      riskMatrixMenu.setVisible(profile != null);
   }
   
   /**
    * Visibility is recalculated only while the manual beta flag is on. The item needs a selected
    * underlying, a visible PerContractBeta measure and an underlying related to this report, and
    * once shown it is always enabled.
    */
   private void updateRiskItems()
   {
      if(FeatureFlags.isManualBetaEnabled())
      {
         boolean visible = (selectionContext.getUnderlyingId() == null)
                           ? 
                           false 
                           : 
                           (reportModel.getReport().isMeasureVisible(RiskMeasure.PerContractBeta) && 
                            MenuSelection.isRelatedTo(reportModel, selectionContext.getUnderlyingId()));
            
         manualBetaSeparator.setVisible(visible);
         removeManualBetaItem.setVisible(visible);
         removeManualBetaItem.setEnabled(true);
      }  
   }
   
   /**
    * Resets the column-specific entries before applyTarget decides which of them the current click
    * should show.
    */
   private void hideMenuItems()
   {
      defaultRowMenu.setVisible(false);
      equityMenu.setVisible(false);
      bondMenu.setVisible(false);
      deleteColumnItem.setVisible(false);
      sortColumnMenu.setVisible(false);
      topSeparator.setVisible(false);
   }
   
   /**
    * VAR tabs use the menu from varMenu, MarginSensitivity tabs use the margin sensitivity menu,
    * and every other category falls back to the default risk measure menu.
    */
   private AbstractReportMenu getSubMenuFor(TabCategory category)
   {
      switch(category)
      {
         case VAR:
            return equityMenu;
         case MarginSensitivity:
            return bondMenu;
         default:
            return defaultRowMenu;
      }
   }
   
   /**
    * The country change item exists only for Equity tabs, and on every other tab it is both hidden
    * and disabled.
    */
   private void updateViewMenuItem()
   {
      if(selectionContext.getTabCategory() == TabCategory.Equity)
      {
         changeCountryItem.setVisible(true);
         // A country change is offered only for exactly one selected contract, and only while the
         // equity country store holds no pending edit.
         changeCountryItem.setEnabled(ReferenceDataProvider.getInstance().getDbCache().getDirty() ? false : selectionContext.getSelectedContracts().size() == 1);
      }
      else
      {
         changeCountryItem.setVisible(false);
         changeCountryItem.setEnabled(false);
         
      }
   }
   
   /**
    * A row can take an alarm only when the report supports alarms, a row is selected (the level is
    * at least 0) and the grid reports the level as not visible. Existing alarms are looked up only
    * in that case, so hasAlarm is always false otherwise.
    */
   private void updateAlarmItems(int level)
   {
      final boolean alarmable = AlarmHelper.canAlarm(reportModel)
                                && 
                                (level > -1)
                                &&
                                !getPivotTable().getHost().getGrid().isVisible(level);
                             
      final boolean hasAlarm = alarmable 
                               ? 
                               AlarmHelper.hasAlarmAt(reportModel, selectionContext.getAlarmInfo(), selectionContext.getConIds(), selectionContext.getMemberConIds(), level) 
                               : 
                               false;

      // Shows the edit caption when an alarm already exists. Remove is enabled only for an
      // alarmable row that already has one.
      setAlarmItem.setText(hasAlarm ? editAlarmText : setAlarmText);
      setAlarmItem.setEnabled(alarmable);

      removeAlarmItem.setEnabled(!alarmable ? false : hasAlarm);
   }
   
   /**
    * Finds the hierarchy member that owns the clicked cell and derives the four row expansion
    * states from it. selectedColumn is stored for the handlers and ends at -1 when no member lies
    * to the left of the clicked column.
    */
   private void updateRowItems(final View view)
   {
      final PivotTable pt = getPivotTable();
      final PivotGridModel grid = pt.getHost().getGrid();
      
      int lastQuantity = -1;
      boolean canExpand = false;
      boolean hasMember = false;
      boolean hasClosed = false;
      
      if(selectionContext.getRowIndex() > -1)
      {
         // Walk left to the nearest member cell of the row
         for(selectedColumn = selectionContext.getColumnIndex(); selectedColumn >= 0;)
         {
            final Object value = grid.getValueAt(selectionContext.getRowIndex(), selectedColumn);
            
            if((value instanceof MyMember) == false)
            {
               --selectedColumn;
               continue;
            }
            
            lastQuantity = ((MyMember)value).getDepth();
            break;
         }
         
         if(selectedColumn > -1)
         {
            final AxisModelIf.MS closeInfo = grid.getMemberState(selectionContext.getRowIndex(), selectedColumn);
            
            switch(closeInfo)
            {
               // For an opened member, the scan visits the rows below it for as long as they stay
               // deeper than the member. It stops at the first sibling or ancestor, and any
               // collapsed descendant found along the way enables expand-all-rows.
               case OPENED:
                  hasMember = true;
                  for(int row = selectionContext.getRowIndex() + 1, count = grid.getRowCount(); row < count; row++)
                  {
                     final Object value = grid.getValueAt(row, selectedColumn);

                     if((value instanceof MyMember) == false) break;
                     
                     final int quantity = ((MyMember)value).getDepth();
                     
                     if((quantity <= lastQuantity)) break;
                     
                     if(grid.getMemberState(row, selectedColumn) == AxisModelIf.MS.CLOSED)
                     {
                        hasClosed = true;
                        break;
                     }
                  }
                  break;
               // A collapsed member can be expanded, and it also counts as holding closed rows.
               case CLOSED:
                  canExpand = true;
                  hasClosed = true;
                  break;
               default:
               break;
            }
         }
      }
      
      expandRowItem.setEnabled(canExpand);
      collapseRowItem.setEnabled(hasMember);
      
      // Whole-table expand and collapse need a view, an active selection and a report that
      // supports customization.
      expandAllTableItem.setEnabled(view != null && selectionContext.isActive() && reportModel.getReport().supportsCustomization());
      collapseAllTableItem.setEnabled(view != null && selectionContext.isActive() && reportModel.getReport().supportsCustomization());
      expandAllRowItem.setEnabled(hasClosed);
      // Collapse-all-rows is available for an opened member and also for any member deeper than
      // the first level. For example, a closed member of depth 2 still enables it.
      collapseAllRowItem.setEnabled(hasMember ? true : lastQuantity > 1);
   }
   
   /**
    * Works out which column header or measure column the mouse event hit and records its index in
    * headerColumn. Returns NONE when nothing applies, and returns null for a click on a hidden
    * column header, so callers must handle a null target.
    */
   private MenuTarget resolveHeaderTarget(final MouseEvent me)
   {
      MenuTarget menuTarget = MenuTarget.NONE;
      final PivotTable pTable = getPivotTable();
      final Component c = me.getComponent();
      
      // Order is critical here
      if(c instanceof PivotTableView && !(((PivotTableView)c).getModel() instanceof PivotGridModel))
      {
         final PivotTableView pivotHeader = (PivotTableView)c;
         
         final ColumnHeader colHeader = pivotHeader.getColumnHeader();
         
         final TableModel model = pivotHeader.getModel();
         
         if(model instanceof AxisTableModel)
         {
            final AxisTableModel rhModel = (AxisTableModel)model;
            final Object objectAt = colHeader.getObjectAt(me.getPoint());
            
            // Only a horizontal axis whose object under the mouse is a measure produces a target,
            // and that target takes its position from the axis.
            if((objectAt != null) && (rhModel.getDirection() == AxisModelIf.DIR.HORIZONTAL) && colHeader.isMeasure(objectAt))
            {
               final int position = rhModel.getAxis().getPosition();
               menuTarget = new MenuTarget(true, objectAt.toString(), colHeader.getCaption(objectAt), position, true);
               headerColumn = pivotHeader.columnAtPoint(me.getPoint());
            }
         }
         return menuTarget;
      }
      
      if((pTable != null) && (c instanceof PivotView))
      {   
         final PivotView pv = (PivotView)c;
         
         headerColumn = pv.columnAtPoint(me.getPoint());
         
         RiskMeasure rm = MeasureRegistry.findMeasure(pTable, headerColumn);
         
         if(rm != null)
         {
            // Prefers the portfolio's caption text for the measure and falls back to the measure's
            // own caption when the map has no entry.
            String key = MeasureRegistry.getTextMap(reportModel.getPortfolio(), RiskMeasure.RiskMeasureTextAccessor.CAPTION).get(rm);
            
            if(key == null)
            {
               key = rm.getCaption();
            }
            
            menuTarget = new MenuTarget(true, rm.name(), key, pTable.getTableView().getColumnCount(), true);
         }
         return menuTarget;
      }
      
      // Plain Swing tables are handled through their header, which also covers clicks on the table
      // body. Only ColumnMeasureModel tables can yield a target.
      if((c instanceof JTableHeader) || (c instanceof JTable))
      {
         final boolean isHeader = (c instanceof JTableHeader);
         final JTableHeader jth = isHeader
                                  ? 
                                  (JTableHeader)c
                                  :
                                  ((JTable)c).getTableHeader();
         
         final TableModel model = jth.getTable().getModel();

         if(model instanceof ColumnMeasureModel)
         {
            final ColumnMeasureModel qm = (ColumnMeasureModel)model;
            final int index = jth.columnAtPoint(me.getPoint());
            
            if(isHeader && qm.isHiddenColumn(index))
            {
               return null;
            }
            
            final RiskMeasure msf = qm.getMeasureAt(index);
            
            if(msf != null)
            {
               menuTarget = new MenuTarget(true, msf.name(), msf.getCaption(), model.getColumnCount(), false);
            }
         }
      } // if
      
      return menuTarget;
   } // resolveHeaderTarget(MouseEvent me) 
   
   /**
    * React as indicated by the target passed in
    */
   private void applyTarget(MenuTarget target)
   {
      hideMenuItems();
      
      if(target.isActive())
      {
         boolean showDisplayMenu = false;
         final RiskMeasure msf = target.getMeasure();
         
         if(target.isMeasureTarget())
         {
            final String sColName = ColumnMenuActions.stripHtml(target.getCaption());
            
            // The insert and delete column entries appear only when Messages enables them for this
            // portfolio. Deletion is further limited to measures the report reports as removable.
            if(Messages.isEnabledFor(reportModel.getPortfolio()))
            {
               final Report report = reportModel.getReport();
               final AbstractReportMenu riskViewMenu = getSubMenuFor(reportModel.getTabCategory());
               riskViewMenu.setText(Messages.format(insertColumnText, sColName));
               riskViewMenu.setVisible(true);
               this.addPopupMenuListener(ColumnMenuActions.createPopupListener(reportModel, report, msf, riskViewMenu));
               deleteColumnItem.setText(Messages.format(deleteCertainColumnText, sColName));
               deleteColumnItem.setVisible(true);
               deleteColumnItem.setEnabled(report.isRemovable(msf));
               deleteColumnItem.setAction(new ReportMeasureAction(report, msf, reportModel));
               topSeparator.setVisible(true);
            }
            
            if(target.isSortable())
            {
               // The sort submenu appears only when a table view exists, a header column was
               // resolved and the view returns a sort state for row 0 and that column. Each sort
               // item then updates its enabled state from that state.
               final PivotTableView ptv = getTableView();
               final AxisModelIf.OS sortState = (ptv != null)
                                                &&
                                                (headerColumn >= 0)
                                                ? 
                                                ptv.getSortState(0, headerColumn)
                                                :
                                                null;
               
               if(sortState != null)
               {
                  sortAscItem.refreshEnabled(sortState);
                  sortDescItem.refreshEnabled(sortState);
                  sortNoneItem.refreshEnabled(sortState);
                  sortColumnMenu.setText(Messages.format("SortCertainColumn", sColName));
                  sortColumnMenu.setVisible(true);
                  topSeparator.setVisible(true);
               }
            }
            
            // Both branches apply the same editability test. Even for an editable measure, the
            // radio items appear only when Messages enables them for the portfolio.
            showDisplayMenu = MeasureRegistry.isEditable(msf);
         }
         else
         {
            showDisplayMenu = MeasureRegistry.isEditable(msf);
         }
         
         if(showDisplayMenu)
         {
            if(Messages.isEnabledFor(reportModel.getPortfolio()))
            {
               displayPercentageItem.setVisible(true);
               displayValueItem.setVisible(true);
               
               // Preselects the radio item that matches how the measure is displayed now, and the
               // button group clears the other one.
               if(MeasureRegistry.isValueDisplay(msf))
               {
                  displayValueItem.setSelected(true);
               }
               else
               {
                  displayPercentageItem.setSelected(true);
               }
            }
            else
            {
               displayPercentageItem.setVisible(false);
               displayValueItem.setVisible(false);
            }
         }
         else
         {
            displayPercentageItem.setVisible(false);
            displayValueItem.setVisible(false);
         }
         
         setAlarmItem.setVisible(false);
         removeAlarmItem.setVisible(false);
      
      }
      else
      {
         setAlarmItem.setVisible(true);
         removeAlarmItem.setVisible(true);
         displayPercentageItem.setVisible(false);
         displayValueItem.setVisible(false);

      }
   }
   
   /**
    * The dialog is created before the selection is checked, so it survives even a rejected call.
    * Editing needs exactly one selected contract; any other count logs a warning and does nothing.
    */
   private void openContractDialog()
   {
      if(contractDialog == null)
      {
         contractDialog = CountryEditorPanel.createDialog(reportModel.getSession());
      }
      Set<ContractID> ids = selectionContext.getSelectedContracts();
      if(ids.size() != 1)
      {
         LogWriter.Warn(this, "Popup context corrupted:", ids.size(), ids.toString());
         return;
      }
      contractDialog.getContentPanel().editCountry(ids.toArray(new ContractID[ids.size()])[0], tabName);
   }
   
   /**
    * Does nothing when no contract ids are selected. Otherwise the ids are logged and handed to
    * the adapter to be copied.
    */
   private void copyContracts()
   {
      List<ContractID> conIds = selectionContext.getConIds();
      if(conIds == null)
      {
         return;
      }
      ContractID[] ids = selectionContext.getConIds().toArray(new ContractID[0]);
      LogWriter.Info(this, "Copy contracts", Arrays.toString(ids));
      Directory.getInstance().getIaAdapter().copySelectedContracts(ids);
   }
   
   /**
    * Works only when both a host and a trader are available and the analysed portfolio is virtual.
    * An empty position selection does nothing, and every other tuple becomes one trader position.
    */
   private void tradeDifference()
   {
      RiskNavHost host = Messages.getHost();
      IaTraderIf trader = Messages.getTrader();
      if(host != null && trader != null)
      {
         PortfolioIf portfolio = reportModel.getSession().getPortfolioAnalysis().getPortfolio();
         if(!(portfolio instanceof VirtualPortfolioIf))
         {
            LogWriter.Warn(this, "Can't trade difference of real portfolio");
            return;
         }
         VirtualPortfolioIf vpi = (VirtualPortfolioIf)portfolio;
         List<ComboTuple> tuples = Lists.notNull(selectionContext.getPositions());
         if(tuples.isEmpty())
         {
            return;
         }
         List<IaTraderIf.Pos> positions = tuples.stream()
                                                .map(tuple -> createPosition(host, vpi, tuple))
                                                .collect(Collectors.toList());
         trader.tradeDifference(null, vpi, positions.toArray(new IaTraderIf.Pos[0]));
      }
   }
   
   /**
    * A tuple with a valid contract id takes its size straight from the virtual portfolio. A
    * combo-only tuple scales the position of its first leg by that leg's ratio: with a ratio of
    * 0.5 and a leg position of 10 the size is 5.0. When neither applies, the size stays 0.0.
    */
   private static IaTraderIf.Pos createPosition(RiskNavHost host, VirtualPortfolioIf vpi, ComboTuple tuple)
   {
      String cid = tuple.getComboKeyId();
      ComboKeyITF comboKey = cid == null ? null : host.getComboKey(cid);
      double size = 0.0;
      ContractID id = tuple.getContractId();
      if(ContractID.isValidConId(id))
      {
         size = vpi.getPositionSize(cid, tuple.getContractId().getConid());
      }
      else if(comboKey != null)
      {
         // Derive the size from the first leg scaled by its ratio
         Map.Entry entry = (Map.Entry)Iterables.first(comboKey.getLegRealRatios().entrySet());
         size = (Double)entry.getValue() * vpi.getPositionSize(cid, ((ContractID)entry.getKey()).getConid());
      }
      return new IaTraderIf.Pos(comboKey, id, size);
   }
   
   /**
    * Contracts outside any combo are traded one at a time against their account. Combo positions
    * are traded only when combo names are selected, a host exists and the tab has a context, and
    * only for accounts that allow client trading.
    */
   private void tradeSelectedPositions()
   {
      IaTraderIf trader = Messages.getTrader();
      boolean realPortfolio = reportModel.isRealPortfolio();
      for(ComboTuple tuple : selectionContext.getTradablePositions())
      {
         AccountScope scope = tuple.getAccount();
         String cid = tuple.getComboKeyId();
         if(cid == null)
         {
            trader.tradeSelectedPosition(reportModel.getSession().getPortfolioAnalysis().getPortfolio(), tuple.getContractId(), scope.getAccount().account());
         }
      }
      if(!selectionContext.getComboNames().isEmpty())
      {
         RiskNavHost host = Messages.getHost();
         if(host == null)
         {
            return;
         }
         Portfolio portfolio = reportModel.getPortfolio();
         NavContext context = portfolio == null ? null : portfolio.getContexts().getContextFor(selectionContext.getTabCategory());
         if(context == null)
         {
            return;
         }
         TabDataSource source = context.getTabDataSource();
         selectionContext.getPositions().stream()
                         .filter(ReportPopupMenu::isClientTradable)
                         .forEach(tuple -> tradeCombo(host, source, realPortfolio, trader, tuple));
      }
   }
   
   /**
    * Produces text such as ReportPopup[name...], using "?" when no portfolio is known, followed by
    * the selection's own string form.
    */
   @Override
   public String toString()
   {
      Portfolio portfolio = reportModel == null ? null : reportModel.getPortfolio();
      String name = portfolio == null ? "?" : portfolio.getName();
      return "ReportPopup[" + name + selectionContext.toString() + "]";
   }
   
   private PivotTableView getTableView()
   {
      PivotTable table = getPivotTable();
      return table == null ? null : table.getTableView();
   }
   
   /**
    * The quantity is the tab data source's value for the combo in the tuple's account scope. Combo
    * ids that the host cannot resolve are skipped.
    */
   private void tradeCombo(RiskNavHost host, TabDataSource source, boolean realPortfolio, IaTraderIf trader, ComboTuple tuple)
   {
      AccountScope scope = tuple.getAccount();
      String cid = tuple.getComboKeyId();
      ComboKeyITF comboKey = host.getComboKey(cid);
      if(comboKey != null)
      {
         double quantity = source.getComboValue(scope, comboKey);
         LogWriter.Info(this, "Trade combo", cid, quantity, scope, realPortfolio);
         trader.tradeComboPosition(scope.getAccount().account(), scope.getAccountFilter().getModel(), cid, quantity, realPortfolio);
      }
   }
   
   /**
    * Requires a combo id, so single-contract tuples are never traded through the combo path.
    */
   private static boolean isClientTradable(ComboTuple tuple)
   {
      return tuple.getComboKeyId() != null && tuple.getAccount().getAccount().allowClientTrading();
   }
   
   /**
    * Closes any open dialogs, drops the submenus and the context consumers, and removes every
    * child item. Fields set to null here are not rebuilt in the code shown.
    */
   private void resetMenu()
   {
      if(detailMenu != null)
         detailMenu.closeDialogs();
      menuHelper.disposeDialog();
      ReportMenu2.disposeMenu(portfolioMenu);
      portfolioMenu = null;
      riskMatrixMenu = null;
      contractInfoMenu = null;
      analyticalToolsMenu = null;
      applyScenarioMenu = null;
      contextActions.clear();
      removeAll();
   }
	
   /**
    * The passed selection is ignored, and the check reads the menu's own selectionContext.
    */
   private boolean isSelectionPresent(MenuSelection __unused)
   {
      return selectionContext.isNonCash();
   }   
   
   private void onRemovePosition(ActionEvent __unused)
   {
      Messages.removePositions(reportModel, selectionContext.getPositions());
   }
   private static boolean isClipboardNonEmpty(MenuSelection __unused)
   {
      return Directory.getInstance().getIaAdapter().isClipBoardNonEmpty();
   }
   
   /**
    * The paste item reloads the whole session rather than adding a single position.
    */
   private void onOpenPortfolio(ActionEvent __unused)
   {
      reportModel.getSession().reload();
   }

   private static boolean isTradeAllEnabled(MenuSelection selection)
   {
      return selection.isViewSet() && selection.isActive();
   }
   private void onTradeAll(ActionEvent __unused)
   {
      Messages.getTrader().tradeAllPositions(reportModel.getSession().getPortfolioAnalysis().getPortfolio());
   }

   /**
    * Exactly one tradable position is enough. Otherwise the selected positions are searched for a
    * combo with a non-zero value in the tab's data source, and an empty or null list leaves the
    * result false.
    */
   private boolean isTradeDifferenceEnabled(MenuSelection selection)
   {
      boolean canTrade = (selection.getTradablePositions().size() == 1);
      List<ComboTuple> tuples = canTrade ? null : selection.getPositions();
      
      if (MoreCollections.isNonEmpty(tuples))
      {
         RiskNavHost host  = Messages.getHost();
         TabDataSource source = reportModel.getPortfolio().getContexts().getContextFor(selectionContext.getTabCategory()).getTabDataSource();
         canTrade = tuples.stream().anyMatch(t -> hasNonZeroPosition(host, source, t));
      }
      
      return canTrade;
   }
   
   /**
    * Only combo tuples can pass. A tuple without a combo id always counts as zero.
    */
   private static boolean hasNonZeroPosition(RiskNavHost host, TabDataSource source, ComboTuple tuple)
   {
      AccountScope scope = tuple.getAccount();
      String cid = tuple.getComboKeyId();
      
      if (cid != null)
      {
         double val = source.getComboValue(scope, host.getComboKey(cid));
         return val != 0.0;
      }
      
      return false;
   }
   
   private void onTradeDifference(ActionEvent __unused)
   {
      tradeDifference();
   }

   /**
    * Any tradable position enables the item. Without one, the item is enabled only when some
    * selected combo holds a non-zero value, so a selection made only of single contracts that are
    * not tradable keeps it disabled.
    */
   private boolean isTradeSelectedEnabled(MenuSelection selection)
   {
      boolean canTrade = !selection.getTradablePositions().isEmpty();
      List<ComboTuple> tuples = canTrade ? null : selection.getPositions();
      
      if (MoreCollections.isNonEmpty(tuples))
      {
         RiskNavHost host = Messages.getHost();             
         TabDataSource source = reportModel.getPortfolio().getContexts().getContextFor(selectionContext.getTabCategory()).getTabDataSource();
         canTrade = tuples.stream().anyMatch(t -> hasNonZeroValue(host, source, t));
      }
      return canTrade;
   }
   
   private static boolean hasNonZeroValue(RiskNavHost host, TabDataSource source, ComboTuple tuple)
   {
      AccountScope scope = tuple.getAccount();
      String cid = tuple.getComboKeyId(); 
      
      if (cid != null)
      {
         double val = source.getComboValue(scope, host.getComboKey(cid));
         return val != 0.0;
      }
      return false;
   }

   private void onTradeSelected(ActionEvent __unused)
   {
      tradeSelectedPositions();
   }

   /**
    * Static so that the consumers built in addContextItem capture just the item and its guard, and
    * evaluate them against whichever selection they are given.
    */
   private static void setItemEnabled(JMenuItem itm,
		                             Predicate<MenuSelection> guard,
		                             MenuSelection selection)
   {
      itm.setEnabled(guard.test(selection));
   }
   
   private void onCopyContracts(ActionEvent __unused)
   {
      copyContracts();
   }
   
   private void onToggleDisplay(ActionEvent __unused)
   {
      PivotSortUtils.setDisplayPercentage(reportModel, selectionContext.getMeasure(), displayPercentageItem.isSelected());
   }

   private void onOpenContractDialog(ActionEvent __unused)
   {
      openContractDialog();
   }

   private void onAlarmRemove(ActionEvent __unused)
   {
      AlarmHelper.removeAlarm(reportModel, selectionContext.getAlarmInfo(), selectionContext.getConIds(), selectionContext.getMemberConIds(), selectionContext.getRowIndex());
   }

   private void onAlarmSet(ActionEvent __unused)
   {
      AlarmHelper.updateAlarm(reportModel, 
    		  					     selectionContext.getAlarmInfo(), 
    		  					     selectionContext.getConIds(),  						     
    		  					     selectionContext.getMemberConIds(), 
    		  					     selectionContext.getRowIndex(), 
    		  					     selectionContext.getColumnIndex(), 
    		  					     selectionContext.getLevel());
   }

   private void onRemoveManualBeta(ActionEvent __unused)
   {
      DbUtils.removeManualBeta(reportModel, selectionContext.getUnderlyingId());
   }

   /**
    * Collapses every row of the report. The constructor attaches this handler to
    * collapseAllTableItem.
    */
   private void onDisplayValue(ActionEvent __unused)
   {
      reportModel.collapseAll();
   }
   
   /**
    * Expands every row of the report. The constructor attaches this handler to expandAllTableItem.
    */
   private void onDisplayPercentage(ActionEvent __unused)
   {
      reportModel.expandAll();
   }
   
   
   /**
    * Uses the member column that updateRowItems found, so it is meaningful only after updateMenus
    * has run for the current selection.
    */
   private void onExpandRow(ActionEvent __unused)
   {
     PivotSortUtils.expandRow(getPivotTable(), selectionContext.getRowIndex(), selectedColumn);
   }

   private void onCollapseRow(ActionEvent __unused)
   {
     // Passes -1 as the expansion direction, with the same row and member column as expand.
     PivotSortUtils.setExpansion(-1, getPivotTable(), selectionContext.getRowIndex(), selectedColumn);
   }
   
   
   private void onExpandAllRows(ActionEvent __unused)
   {
      PivotSortUtils.expandAllRows(getPivotTable(), selectionContext.getRowIndex(), selectedColumn);
   }
   
   /**
    * Passes 1 as the expansion direction for the selected row and the member column found in
    * updateRowItems.
    */
   private void onExpandAllTable(ActionEvent __unused)
   {
      PivotSortUtils.setExpansion(1, getPivotTable(), selectionContext.getRowIndex(), selectedColumn);
   }
   
   
   /**
    * The source component's name holds the report key that addDrillThroughItems assigned. It is
    * passed on with the clicked row and column.
    */
   private void onDrillThrough(ActionEvent ae)
   {
      JComponent jc = (JComponent)ae.getSource();
      PivotSortUtils.drillThrough(reportModel, 
                                  selectionContext.getRowIndex(), 
                                  selectionContext.getColumnIndex(), 
                                  jc.getName());

   }
   
   // Accessors used by the popup listener and the mouse handler
   
   static long getLastStamp(ReportPopupMenu menu)
   {
      return menu.lastStamp;
   }
   
   static MenuSelection getSelectionContext(ReportPopupMenu menu)
   {
      return menu.selectionContext;
   }
   
   /**
    * Returns the stored value so that callers can assign and use it in a single expression.
    */
   static int setHeaderColumn(ReportPopupMenu menu, int column)
   {
      menu.headerColumn = column;
      return column;
   }
   
   static MenuTarget resolveHeaderTarget(ReportPopupMenu menu, MouseEvent event)
   {
      return menu.resolveHeaderTarget(event);
   }
   
   static void applyTarget(ReportPopupMenu menu, MenuTarget target)
   {
      menu.applyTarget(target);
   }
   
   static boolean isNotesAvailable(ReportPopupMenu menu)
   {
      return menu.isNotesAvailable();
   }
   
   /**
    * Returns the stamp it stored, matching setHeaderColumn.
    */
   static long setLastStamp(ReportPopupMenu menu, long stamp)
   {
      menu.lastStamp = stamp;
      return stamp;
   }
   
   static OlapModel getReportModel(ReportPopupMenu menu)
   {
      return menu.reportModel;
   }
   
   /**
    * May return null, either for real portfolios or when construction found no portfolio analysis.
    */
   static AddPositionMenu getDetailMenu(ReportPopupMenu menu)
   {
      return menu.detailMenu;
   }
   
   /**
    * Returns the live list rather than a copy, so the caller sees later additions and the clear
    * performed by resetMenu.
    */
   static List<Consumer<MenuSelection>> getContextActions(ReportPopupMenu menu)
   {
      return menu.contextActions;
   }
   
   static void updateMenus(ReportPopupMenu menu, View view)
   {
      menu.updateMenus(view);
   }
   
   static int getHeaderColumn(ReportPopupMenu menu)
   {
      return menu.headerColumn;
   }
   
   static PivotTableView getTableView(ReportPopupMenu menu)
   {
      return menu.getTableView();
   }
   
} // ReportPopupMenu
