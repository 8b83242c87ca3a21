package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.menu.AbstractReportMenu;
import com.solvirix.riskNav.view.menu.ReportMenu2;

import java.awt.Point;

import javax.swing.JPopupMenu;

import riskenv.Directory;

final class MenuOpenAction implements ColumnAction {
	@Override
	public boolean evaluate(final RiskNavContext context, final String columnKey, final OlapModel model, final RiskMeasure measure, final Report report, final Point coord) {
	      
		final ReportMenu2 menu = context.getMenu();
		if ( menu != null ) {
			// The window menu's measure (metrics) menu, opened at the click to insert a column.
			final AbstractReportMenu popUp = menu.getMetricsMenu();

			// attach the listeners that restore and reset the menu when it closes.
			ColumnMenuActions.buildListener(model, report, measure, popUp, true); 
			// The click opens the menu first; the popup is then moved to the mouse position and
			// shown explicitly.
			popUp.doClick();
			final JPopupMenu thisMenu = popUp.getPopupMenu();

			thisMenu.setLocation(coord);
			thisMenu.setFocusable(true);
			thisMenu.setEnabled(true);
			thisMenu.setVisible(true);
			return true;
		} else {
      		// Returns true after its own dialog so the caller does not report a second error.
      		DialogFactory.showError(Directory.getInstance().getIaAdapter().getTopmostWindow(), RiskNavConstants.cannotInsertColumnDialog, new String[0]);
      		return true;
		}
	}
}
