/*
 * Answers pivot-table requests to insert or remove a measure column, and prepares the report tab
 * popup menu used for inserting. Each request first suppresses OLAP refresh. It then resolves the
 * portfolio's context, OLAP model, risk measure and report and hands them to a shared
 * ColumnAction. Refresh is restored, a warning logged and a dialog shown only when no action
 * applied. Menu preparation walks the nested ReportTabMenu tree and gives each submenu a callback
 * state. It hides selected and 'None' items and edge separators, disables submenus left with only
 * 'All', and registers listeners that undo this and reset state when the menu closes.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.PivotTableListener;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.Callback;
import com.solvirix.riskNav.view.menu.MeasureMenuUtil;
import com.solvirix.riskNav.view.menu.ReportTabMenu;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuListener;

import riskenv.Directory;

public class ColumnMenuActions implements PivotTableListener
   {
   /**
    * Message keys passed to Messages.format: the LINE keys feed the log line, the DIALOG keys the
    * user dialog.
    */
   private static final String CANNOT_INSERT_COLUMN_LINE  = "CannotInsertColumnLine";
   private static final String CANNOT_INSERT_COLUMN_DIALOG  = "CannotInsertColumnDialog";
   private static final String CANNOT_FIND_COLUMN_LINE  = "CannotFindColumnLine";
   private static final String CANNOT_FIND_COLUMN_DIALOG = "CannotFindColumnDialog";
   
   /**
    * Source of the context for every request; the refresh helpers tolerate null here, but
    * applyColumnAction dereferences it directly.
    */
   private Portfolio portfolio = null;
   private static final ColumnAction REMOVE_COLUMN_ACTION = new RemoveColumnAction();
   private static final ColumnAction SHOW_MENU_ACTION = new ShowMenuAction();
   
   /**
    * Prepares the menu without registering the restore listener; the returned listener is what
    * unhides items and re-enables submenus, so the caller must register it to get them back.
    */
   public static PopupMenuListener attachMenu(OlapModel model, Report report, RiskMeasure measure, ReportTabMenu menu)
      {
      return buildMenu(model, report, measure, menu, false);
      }
   
   /**
    * Turns a header label into plain text: each exact lowercase '<br>' becomes a space, then every
    * other tag is dropped, and null gives an empty result. Example: 'Gross<br><b>Value</b>'
    * becomes 'Gross <b>Value</b>', then 'Gross Value'; '<BR>' or '<br/>' are removed by the regex
    * with no space.
    */
   public static String stripHtml(String label)
      {
      if (label == null)
         return "";
      
      String noHtml = label.replace("<br>", " ");
      
      return noHtml.replaceAll("<[^>]*>", "");
      }
   
   public ColumnMenuActions(Portfolio portfolio)
      {
      this.portfolio = portfolio;
      }
   
   @Override
   public void insertColumn(String measureName, String headerValue, Point location) 
      {
      // Refresh is suppressed before the action runs; it stays suppressed when the action applies,
      // and only the failure branch below turns it back on.
      suppressRefresh();
      
      ActionResult result = applyColumnAction(measureName, headerValue, location, SHOW_MENU_ACTION);
      
      // Not applied happens only when the context, OLAP model, measure or report was null, since
      // both shared actions return true whenever they run.
      if (ActionResult.isApplied(result) == false) 
         {
         restoreRefresh();
         
         LogWriter.Warn(this, Messages.format(CANNOT_INSERT_COLUMN_LINE, measureName));
         
         JOptionPane.showMessageDialog(Directory.getInstance().getIaAdapter().getTopmostWindow(), 
             Messages.format(CANNOT_INSERT_COLUMN_DIALOG, ActionResult.getHeaderValue(result)));
         }
      }
   
   @Override
   public void removeColumn(String measureName, String headerValue, Point location) 
      {
      suppressRefresh();
      
      ActionResult result = applyColumnAction(measureName, headerValue, location, REMOVE_COLUMN_ACTION);
      
      if (ActionResult.isApplied(result) == false) 
         {
         restoreRefresh();
         
         LogWriter.Warn(this, Messages.format(CANNOT_FIND_COLUMN_LINE, measureName));
         
         JOptionPane.showMessageDialog(Directory.getInstance().getIaAdapter().getTopmostWindow(), 
             Messages.format(CANNOT_FIND_COLUMN_DIALOG, ActionResult.getHeaderValue(result)));
         }
      }
   
   private void suppressRefresh()
      {
      // Any null among portfolio, context and model makes this a no-op.
      RiskNavContext context = portfolio == null ? null : portfolio.getContext();
      OlapModel olapModel = context == null ? null : context.getOlapModel();
      
      if (olapModel != null)
         olapModel.setRefreshSuppressed(true);
      }
   
   /**
    * Lets the grid rebuild again when no action ran. Every link may be null.
    */
   private void restoreRefresh()
      {
      RiskNavContext context = portfolio == null ? null : portfolio.getContext();
      OlapModel olapModel = context == null ? null : context.getOlapModel();
      
      if (olapModel != null)
         olapModel.setRefreshSuppressed(false);
      }
   
   /**
    * Returns false without calling the action when the context, OLAP model, measure lookup or
    * report is null; the header value is carried through unchanged for the caller's dialog.
    */
   private ActionResult applyColumnAction(String measureName, String headerValue, Point location, ColumnAction action) 
      {
      boolean actionApplied = false;
      RiskNavContext context = portfolio.getContext();
      OlapModel olapModel = context == null ? null : context.getOlapModel();
      
      if (olapModel != null) 
         {
         RiskMeasure measure = RiskMeasure.getRiskMeasure(measureName);
         
         if (measure != null) 
            {
            Report report = olapModel.getReport();
            
            if (report != null) 
               actionApplied = action.apply(context, headerValue, olapModel, measure, report, location);
            }
         }
      
      return new ActionResult(actionApplied, headerValue);
      }

   public boolean isAvailable() 
      {
      return Messages.isAvailable(portfolio);
      }
   
   /**
    * True only when every link resolves and the report contains the named measure; null links give
    * false, and any exception on the way, including one from a null portfolio, is swallowed as
    * false.
    */
   public boolean hasColumn(String measureName) 
      {
      boolean result = false;
      
      try 
         {
         RiskNavContext context = portfolio.getContext();
         OlapModel olapModel = context == null ? null : context.getOlapModel();
         Report report = olapModel == null ? null : olapModel.getReport();
         
         result = report == null ? false : report.containsMeasure(RiskMeasure.getRiskMeasure(measureName));
         } 
      catch (Exception e) 
         {
         result = false;
         }
      
      return result;
      }
   
   /**
    * Depth-first walk: it hides selected and 'None' items into hidden and recurses into each
    * nested ReportTabMenu as it is met. It then tidies this menu last, so the separator and 'All'
    * checks see only the items left visible.
    */
   private static void hideMenuItems(ReportTabMenu menu, List<JComponent> hidden, List<JMenu> disabled) 
      {
      JComponent popupMenu = menu.getPopupMenu();
      
      for (int indx = 0; indx < popupMenu.getComponentCount(); indx++) 
         {
         Component component = popupMenu.getComponent(indx);
         
         // Hide selected items and the 'None' item; sub menus are visited as well.
         if (component instanceof JMenuItem) 
            {
            JMenuItem menuItem = (JMenuItem) component;
            
            if (isSelected(menuItem) || isNoneItem(menuItem)) 
               hideComponent(menuItem, hidden);
            }
         
         // A ReportTabMenu is also a JMenuItem (it goes into a List<JMenu>), so it can be hidden
         // by the check above and still be recursed into.
         if (component instanceof ReportTabMenu) 
            hideMenuItems((ReportTabMenu) component, hidden, disabled);
         }
      
      hideMenuContents(menu, hidden, disabled);
      }
   
   private static boolean isSelected(JMenuItem menuItem) 
      {
      return menuItem.isSelected();
      }
   
   private static boolean isNoneItem(JMenuItem menuItem) 
      {
      // Exact, case-sensitive match; an item with other text or case is not treated as None.
      return "None".equals(menuItem.getText());
      }

   private static void hideComponent(JComponent component, List<JComponent> hidden) 
      {
      component.setVisible(false);
      hidden.add(component);
      }

   private static void hideMenuContents(ReportTabMenu menu, List<JComponent> hidden, List<JMenu> disabled) 
      {
      hideEdgeSeparators(menu, hidden);
      disableAllOption(menu, disabled);
      }

   /**
    * Hides separators at either end of the visible items. Example: visible [sep, A, sep, B, sep,
    * sep] hides the first and the last two and keeps the middle one. If every visible item is a
    * separator, the first loop hides them all and empties the list, so the second loop does
    * nothing.
    */
   private static void hideEdgeSeparators(ReportTabMenu menu, List<JComponent> hidden) 
      {
      List<JComponent> children = visibleChildren(menu.getPopupMenu());
      
      // remove separators from the start of the list of items
      while (children.isEmpty() == false && children.get(0) instanceof JSeparator)
         {
         hideComponent(children.get(0), hidden);
         
         children.remove(0);
         }
      
      // now do the same for the end of the menu items - work backwards from end of list
      for (int indx  = children.size() - 1; indx >= 0; --indx) 
         {
         JComponent child = children.get(indx);
         
         if (child instanceof JSeparator == false) 
            break;
         
         hideComponent(child, hidden);
         }
      }

   /**
    * Disables this menu when exactly one item remains visible and its text is exactly 'All'; zero
    * or several visible items leave it enabled. The menu is recorded so the restore listener can
    * re-enable it.
    */
   private static void disableAllOption(ReportTabMenu menu, List<JMenu> disabled) 
      {
      JPopupMenu popupMenu = menu.getPopupMenu();
      List<JComponent> visibleChildren = visibleChildren(popupMenu);
      
      if (visibleChildren.size() == 1) 
         {
         JComponent component = visibleChildren.get(0);
         
         // If the "All" menu item
         if (component instanceof JMenuItem && isAllItem((JMenuItem)component)) 
            {
            menu.setEnabled(false);
            
            disabled.add(menu);
            }
         }
      }
   
   private static boolean isAllItem(JMenuItem menuItem) 
      {
      return "All".equals(menuItem.getText());
      }
   
   /**
    * Returns visible children in popup order; each must be a JComponent, because any other visible
    * Component makes the cast throw ClassCastException.
    */
   private static List<JComponent> visibleChildren(JComponent menu) 
      {
      List<JComponent> children = new ArrayList<>();
      
      for(int indx = 0; indx < menu.getComponentCount(); ++indx)
         {
         Component child = menu.getComponent(indx);
         
         if (child.isVisible()) 
            children.add((JComponent) child);
         }
      
      return children;
      }
   
   /**
    * Pre-order walk that lists this menu and every nested ReportTabMenu and sets the same callback
    * state on each; it follows only ReportTabMenus sitting directly in each popup.
    */
   private static void collectMenus(ReportTabMenu menu, Callback callback, List<ReportTabMenu> menus)
      {
      menus.add(menu);
      
      menu.setState(callback);
      
      JPopupMenu popupMenu = menu.getPopupMenu();
      
      for (int indx = 0; indx < popupMenu.getComponentCount(); ++indx) 
         {
         Component component = popupMenu.getComponent(indx);
         
         if (component instanceof ReportTabMenu) 
            collectMenus((ReportTabMenu) component, callback, menus);
         }
      }
   
   /**
    * Order matters: the tracker must exist before the callback that captures it, and it receives
    * the menu list only after collectMenus has filled it. The restore listener captures the same
    * lists that hiding filled; it is registered only when remember is true but is returned either
    * way.
    */
   private static PopupMenuListener buildMenu(OlapModel model, Report report, RiskMeasure measure, ReportTabMenu menu, boolean remember) 
      {
      List breakdowns = report.getBreakdowns();
      
      List<ReportTabMenu> menus = new ArrayList<>();
      
      MenuStateTracker state = new MenuStateTracker();
      
      collectMenus(menu, MeasureMenuUtil.createCallback(model, breakdowns, measure, report, state), menus);
      
      MenuStateTracker.assignMenus(state, menus);
      
      JPopupMenu root = menu.getPopupMenu();
      
      List<JComponent> hiddenComponents = new ArrayList<>();
      List<JMenu> disabledMenus = new ArrayList<>();
      
      hideMenuItems(menu, hiddenComponents, disabledMenus);
      
      MenuRestoreListener restore = new MenuRestoreListener(hiddenComponents, disabledMenus);
      
      // Without remember, hidden items stay hidden until the caller registers the returned
      // listener.
      if (remember)
         root.addPopupMenuListener(restore);
      
      MenuDismissListener listener = new MenuDismissListener(state);
      
      root.addPopupMenuListener(listener);
      menu.addFocusListener(listener);
      
      return restore;
      }   
   
   /**
    * Package-level entry used by ShowMenuAction, which passes remember true so the menu is
    * restored on close.
    */
   static PopupMenuListener attachMenuListeners(OlapModel model, Report report, RiskMeasure measure, ReportTabMenu menu, boolean remember)
      {
      return buildMenu(model, report, measure, menu, remember);
      }
   }
