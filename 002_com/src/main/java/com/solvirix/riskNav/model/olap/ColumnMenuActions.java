package com.solvirix.riskNav.model.olap;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.model.ColumnActionHandler;
import com.solvirix.pivot.model.PivotTableListener;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.AbstractReportMenu;
import com.solvirix.riskNav.view.menu.ColumnOrderUtils;
import com.solvirix.riskNav.view.menu.MoveAction;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuListener;

import riskenv.Directory;

/**
 * Actions that are carried out when working with column menus. One static entry point to this class 
 * prepares a column menu and creates a popup listener that restores the menu when it closes.
 * The instance methods insert a column through that menu, or offer to remove a column from the
 * report of the risk nav olap model.
 */
 
public class ColumnMenuActions implements ColumnActionHandler, PivotTableListener {

	// error message dialog keys
	private static final String insertColumnLineKey = "CannotInsertColumnLine";
	private static final String insertColumnDialogKey = "CannotInsertColumnDialog";

	private static final String findColumnLineKey = "CannotFindColumnLine";
	private static final String findColumnDialogKey = "CannotFindColumnDialog";

  	private Portfolio session  = null;
  	
  	private final static ColumnAction findColumnAction = new FindColumnAction();
  	private final static ColumnAction openMenuAction = new MenuOpenAction();
  	
  	/**
  	 * Prepares the menu for the column of the supplied measure and returns the listener that
  	 * restores the menu state. The returned listener is not attached to the menu.
  	 * @param model the risk nav olap model.
  	 * @param report the report object in which we are searching for the risk measure.
  	 * @param measure the risk measure object.
  	 * @param menu the column menu.
  	 */
  	  public static PopupMenuListener createPopupListener( final OlapModel model, final Report report, final RiskMeasure measure, final AbstractReportMenu menu) {
  		  // The public entry point never attaches the restoring listener; the caller must add it
  		  // to the menu's popup, or hidden items stay hidden after the menu closes.
  		  return ColumnMenuActions.buildPopupListener(model, report, measure, menu, false); 
	  }

	  /**
	   * Source text may be html (but may not be). Strip out the html and remove it to have some
	   * text that will work in, say, a message box.
	   * @param text source text itself.
	   * @return stripped text.
	   */	  
	  
	  public static String stripHtml(final String text) {
		  // A null source gives an empty string, so callers can pass it straight to a message box.
		  if ( text == null ) return "";
		  // Line breaks become spaces before other tags are dropped, so "a<br>b" reads "a b"
		  // rather than "ab".
		  String result = text.replace("<br>", " ");
		  // remove whatever else is in brackets.
		  result = result.replaceAll("<[^>]*>", "");
		  return result;
	  }
  	
  /**
   * Constructor.
   * @param session un-named portfolio.  
   */
  	public ColumnMenuActions(final Portfolio session) {
  		this.session = session;
  	}

  	/**
  	 * Insert a column into a report when the coordinates of the click indicating the invocation of the
  	 * menu are supplied.
  	 * @param riskMeasureFld the name of the RiskMeasure for the column.
  	 * @param columnKey text of the column.
  	 * @param coord position of mouse.
  	 */
  	public void insertColumn(final String riskMeasureFld, final String columnKey, final Point coord) {
  		activateCurrentPivot();
  		final ColumnActionResult result = runAction(riskMeasureFld, columnKey, coord, openMenuAction);

		// Both actions report handled once they run, so this dialog appears only when the model,
		// measure or report could not be found.
		if ( !ColumnActionResult.isSuccess(result) ) {
			LogWriter.Warn(this, new Object[] { DialogFactory.message(insertColumnLineKey, new String[] { riskMeasureFld }) });
	  		DialogFactory.showError(
	  				Directory.getInstance().getIaAdapter().getTopmostWindow(), 
	  				DialogFactory.message(insertColumnDialogKey, new String[] { ColumnActionResult.getMessage(result) }),
	  				new String[0]);
		}
	}

	/**
	 * Find a column of the report and offer to remove it, when the position of 
	 * the click indicating the invocation of the menu is supplied.
	 * @param riskMeasureStr the name of the RiskMeasure for the column.
	 * @param columnKey text of the column.
  	 * @param coord position of mouse.
	 */
	public void findColumn(final String riskMeasureStr, final String columnKey, final Point coord) {
		activateCurrentPivot();
		final ColumnActionResult result = runAction(riskMeasureStr, columnKey, coord, findColumnAction);
		if ( ColumnActionResult.isSuccess(result) ) return;
		LogWriter.Warn(this, new Object[] { DialogFactory.message(findColumnLineKey, new String[] { riskMeasureStr }) });
  		DialogFactory.showError(
  				Directory.getInstance().getIaAdapter().getTopmostWindow(), 
  				DialogFactory.message(findColumnDialogKey, new String[] { ColumnActionResult.getMessage(result) }),
  				new String[0]);
	}
	
	/** The grid's header menu asks to remove a column: find it and offer to remove it. */
	public void removeColumn(final String riskMeasureFld, final String columnKey, final Point coord) {
		findColumn(riskMeasureFld, columnKey, coord);
	}

	/**
	 * Enable the current olap model, if there is one.
	 */
	
	private void activateCurrentPivot() {
		// A missing session, context or model leaves everything unchanged rather than failing.
		final RiskNavContext context = session == null? null: session.getContext();
		final OlapModel model =  context == null? null: context.getOlapModel();
		if ( model == null ) return;
		model.setEnabled(true);
	}
	
	
	/**
	 * Looks up the olap model, the risk measure and the report and, when all are there,
	 * runs the supplied action on them.
	 * @param riskMeasureFld name of the risk measure of the column.
	 * @param key text of the column that we are adding or finding.
	 * @param coord position of mouse.
	 * @param action the action to run.
	 * @return the outcome, with the column text for error messages.
	 */
	private ColumnActionResult runAction(final String riskMeasureFld, final String key, final Point coord, final ColumnAction action) {
		// some or all of these could be null.
		boolean ok = false;
		// Unlike activateCurrentPivot, this assumes a session was supplied; a null session throws
		// here.
		final RiskNavContext context = session.getContext();
		final OlapModel model =  context == null? null: context.getOlapModel();
		if ( model != null ) {
			final RiskMeasure measure = RiskMeasure.getRiskMeasure(riskMeasureFld);
			if ( measure != null ) {
				final Report report = model.getReport();
		  		  // The action runs only when model, measure and report are all present; any
		  		  // missing one yields a failed result without calling it.
		  		  ok = report != null && action.evaluate(context, key, model, measure, report, coord);	
			}
		}
		// The column text, not the measure name, is carried as the message so the error dialog can
		// show it.
		return new ColumnActionResult(ok,  key);
	}
  	
  	public boolean isEnabled() {
  		return Messages.isEnabledFor(session);
  	}
  	
  	public boolean hasReport(final String riskMeasureFld) {
		boolean exists = false;
		// Any exception from the lookup counts as "no report", so this method only ever answers
		// false on failure.
		try {
  		final RiskNavContext context = session.getContext();
		final OlapModel model =  context == null? null: context.getOlapModel();
		Report report = null;
		if ( model != null ) report = model.getReport();
		if ( report != null ) {
			// An unknown measure name passes null to isRemovable.
			exists = report.isRemovable(RiskMeasure.getRiskMeasure(riskMeasureFld));
		}
		} catch (final Exception ex) {
		}
		return exists;
	}
  	
  	/**
  	 * Hides the selected and "None" items of the menu and its submenus, then hides the leading
  	 * and trailing separators and disables a menu whose only visible item is "All".
  	 * @param menu the menu to prepare.
  	 * @param hidden collects the hidden components.
  	 * @param disabled collects the disabled menus.
  	 */
  	private static void collectMenus(final AbstractReportMenu menu, final List<JComponent> hidden, final List<JMenu> disabled) {
  		  // Only the popup's direct children are scanned here; submenus are handled by the
  		  // recursive call, and each menu's separators are tidied after its own items are hidden.
  		  JPopupMenu thisMenu = menu.getPopupMenu();
  		  for (int ii = 0; ii < thisMenu.getComponentCount(); ii++) {
  			  final Component thisComponent = thisMenu.getComponent(ii);
  			  // hide selected and "None" items
  			  if ( thisComponent instanceof JMenuItem  ) {
  				  final JMenuItem item = (JMenuItem)thisComponent;
  				  if ( isItemSelected(item) || isNoneItem(item) ) {
  					  hideComponent(item, hidden);
  				  }
  			  }
  			  // A submenu is itself a JMenuItem, so a selected or "None" submenu is hidden and
  			  // still recursed into.
  			  if ( thisComponent instanceof AbstractReportMenu ) {
  				collectMenus(((AbstractReportMenu)thisComponent), hidden, disabled);
  			  }
  		  
  		  }
  		  
  		  // This runs after the loop, so separators and the lone "All" check see the items hidden
  		  // above.
  		  hideAll(menu, hidden, disabled);
  	}
  	
	  
	  
  	private static boolean isItemSelected(final JMenuItem item) {
		  return item.isSelected();
	  }
  
  	private static boolean isNoneItem(final JMenuItem item) {
  		return "None".equals(item.getText());
  	}
  	
  	private static void hideComponent(final JComponent comp, final List<JComponent> hidden) {
		  comp.setVisible(false);
		  hidden.add(comp);
	  }
  	private static void hideAll(final AbstractReportMenu menu, final List<JComponent> hidden, final List<JMenu> disabled) {
		  
		  hideSeparators(menu, hidden);
		  disableSingleAll(menu, disabled);
	  }
  	
	  
	  
	  private static void hideSeparators(final AbstractReportMenu menu, final List<JComponent> hidden) {
		  // Hide leading separator
		  final JPopupMenu thisMenu = menu.getPopupMenu();
		  final List<JComponent> visible = visibleChildren(thisMenu);
		  // Leading separators are removed from the working list too, so the trailing pass never
		  // rehides one; a menu of only separators hides them all here.
		  while (!visible.isEmpty() && (visible.get(0) instanceof JSeparator)) {
			  hideComponent(visible.get(0), hidden);
			  visible.remove(0);
		  }
		  // Hide trailing separator
		  for (int ii = visible.size() - 1; ii >= 0 && visible.get(ii) instanceof JSeparator; ii--) {
			  hideComponent(visible.get(ii), hidden);
		  }
	  }
	  
	  
	  private static void disableSingleAll(final AbstractReportMenu menu, final List<JMenu> disabled) {
		// If there is only a single visible item in the menu:
		  final JPopupMenu thisMenu = menu.getPopupMenu();
		  final List<JComponent> visible = visibleChildren(thisMenu);
		  // Exactly one visible child is required; an empty menu or one with two items stays
		  // enabled.
		  if (visible.size() != 1) return;
		  final JComponent first = visible.get(0);
		  // and it is an "All" item
		  if (!(first instanceof JMenuItem)) return;
		  final boolean isAll = isAllItem((JMenuItem)first);
		  if (!isAll ) return;
		  // Disable the menu
		  menu.setEnabled(false);
		  disabled.add(menu);
	  }
	  
  	private static boolean isAllItem(final JMenuItem item) {
  		return "All".equals(item.getText());
  	}
	  private static List<JComponent> visibleChildren(final JComponent menu) {
		  List<JComponent> result = new ArrayList<JComponent>();
		  for (int ii = 0; ii < menu.getComponentCount(); ii++) {
			  Component child = menu.getComponent(ii);
			  if ( child.isVisible() ) {
				  // The cast assumes every visible popup child is a JComponent.
				  result.add((JComponent)child);
			  }
		  }
		  return result;
	  }
  	
  	private static void collectSubmenus(final AbstractReportMenu menu, final MoveAction action, final List<AbstractReportMenu> menuItems ) {
  		// The top menu is added first, then submenus depth first, so reset order follows the menu
  		// tree.
  		menuItems.add(menu); 
  		menu.setState(action);
  		JPopupMenu thisMenu = menu.getPopupMenu();
  		for (int ii = 0; ii < thisMenu.getComponentCount(); ii++) {
  			final Component thisComponent = thisMenu.getComponent(ii);
  			if ((thisComponent instanceof AbstractReportMenu) ) {
  				collectSubmenus(((AbstractReportMenu)thisComponent), action, menuItems);
  			}
  		}
  	}
  	
  	
  	
  	/**
  	 * Sets the move action on the menu and its submenus, prepares the visible items and attaches
  	 * the listeners that reset the menu when it closes.
  	 * @param model the risk nav olap model.
  	 * @param report the report being edited.
  	 * @param measure risk measure of the column.
  	 * @param menu top-level menu.
  	 * @param useTheListener whether the state restoring listener is attached to the popup.
  	 * @return the listener that restores hidden items and disabled menus.
  	 */
  	
  	private static PopupMenuListener buildPopupListener(final OlapModel model, final Report report, final RiskMeasure measure, final AbstractReportMenu menu, final boolean useTheListener) {
	  	
		// The visible column order is read once, when the menu is prepared, and passed to the move
		// action.
		final List columns = report.getVisibleOrder();

		final List<AbstractReportMenu> menuItems= new ArrayList<AbstractReportMenu>();
		// The handler is created before the move action so the action can call it when done; its
		// item list is filled afterwards.
		final MenuStateHandler closeListener = new MenuStateHandler();
		final MoveAction moveAction = ColumnOrderUtils.createMoveAction(model, columns, measure, report, closeListener);

		collectSubmenus(menu, moveAction, menuItems);
		MenuStateHandler.setItems(closeListener, menuItems);

		// Hidden items and disabled menus are restored when the menu closes.
		final JPopupMenu thisMenu = menu.getPopupMenu();
		final List<JComponent> hidden = new ArrayList<JComponent>();
		final List<JMenu> disabledMenus = new ArrayList<JMenu>();
		// Hiding must follow collectSubmenus so the restorer captures exactly what this call
		// changed.
		collectMenus(menu, hidden, disabledMenus);
		final PopupMenuListener stateListener =  new PopupStateRestorer(hidden, disabledMenus);
		if ( useTheListener ) thisMenu.addPopupMenuListener(stateListener);
		
		
		// The close listener resets the menu states when the popup is cancelled or the menu loses focus.
  		// It is attached to the pop-up menu, and to the menu.
  		final PopupCloseListener closeListener2 =  new PopupCloseListener(closeListener);
		// A new close listener is added on every call and never removed, so repeated openings add
		// more listeners.
		thisMenu.addPopupMenuListener(closeListener2);
		menu.addFocusListener(closeListener2);
  		return stateListener;
  	}
  	
  	/**
  	 * Package-level access lets MenuOpenAction ask for the restoring listener to be attached,
  	 * which the public entry point does not.
  	 */
  	static PopupMenuListener buildListener(final OlapModel model, final Report report, final RiskMeasure measure, final AbstractReportMenu menu, final boolean useTheListener) {
  		return buildPopupListener(model, report, measure, menu, useTheListener);
  	}
  	
  	private static Exception unwrap(final Exception ex) {
		  return ex;
	  	}
  	
}
