/*
 * Brings the two beta-weighted items of a ReportMenu2 into line with the current tab just before
 * the popup opens. Their enabled and checked states come from the tab's category and portfolio,
 * read from the owner's tab context on every opening.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.PopupMenuAdapter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.TabModel;

import javax.swing.event.PopupMenuEvent;

class BetaWeightedPopupListener extends PopupMenuAdapter {
    final ReportMenu2 owner;

    BetaWeightedPopupListener(ReportMenu2 owner) {
        this.owner = owner;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        Portfolio portfolio = ReportMenu2.getTabContext(owner).getPortfolio();
        final TabModel plotFilterController = ReportMenu2.getTabContext(owner).getPlotFilterController();
        // Only a tab category that supports a beta-weighted portfolio lets the beta-weighted item
        // be used at all.
        boolean persec = plotFilterController.getTabCategory().supportsBetaWeightedPortfolio();

        ReportMenu2.getBetaWeightedItem(owner).setEnabled(persec);
        ReportMenu2.getBetaWeightedItem(owner).setSelected(portfolio.isBetaWeighted());
        // This reads the state set by the two calls above, so it must stay after them. The option
        // item is enabled only when the beta-weighted item is both enabled and selected. For
        // example, an unsupported category disables both items, whatever the portfolio holds.
        ReportMenu2.getBetaWeightedOptionItem(owner).setEnabled(ReportMenu2.getBetaWeightedItem(owner).isEnabled() ? ReportMenu2.getBetaWeightedItem(owner).isSelected() : false);
        ReportMenu2.getBetaWeightedOptionItem(owner).setSelected(portfolio.isBetaWeightedOption());
    }
}
