package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.PopupMenuAdapter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.PopupMenuEvent;

class BetaWeightedMenuAdapter extends PopupMenuAdapter {
	final ReportMenu2 menu;


	BetaWeightedMenuAdapter(ReportMenu2 mt) {

		menu = mt;
	}


	/**
	 * Update the portfolio menu when it is shown.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

		Portfolio session = ReportMenu2.getApplication(menu).getPortfolio();

		// if the current tab does not support BetaW, grey out the menu
		RiskNavConstants.TabCategory category = ReportMenu2.getApplication(menu).getActiveTab().getCategory();

		// The beta-weighted item is enabled only for tabs whose category supports it.
		ReportMenu2.getBetaWeightedItem(menu).setEnabled(category.supportsBetaWeightedPortfolio());

		// select BetaW menu if in Betaw mode
		ReportMenu2.getBetaWeightedItem(menu).setSelected(session.isBetaWeighted());

		// grey out the BetaW Symbol if BetaW portfolio is not selected
		JCheckBoxMenuItem item = ReportMenu2.getSingleSymbolItem(menu);
		// Single symbol is available only while beta weighting is both enabled and selected.
		item.setEnabled(ReportMenu2.getBetaWeightedItem(menu).isEnabled() && ReportMenu2.getBetaWeightedItem(menu).isSelected());

		// select the back to single symbol if we are in that mode
		ReportMenu2.getSingleSymbolItem(menu).setSelected(session.isBetaWeightedOption());
	}
}
