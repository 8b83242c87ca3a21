/*
 * Rebuilds the owning PriceScanChart's popup menu from scratch each time it is about to open, so
 * its items come from the menu builder's current state for the current menu target. Hiding or
 * cancelling the popup needs no work.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.menu.RiskMeasureMenu;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ContextMenuListener implements PopupMenuListener {
    final PriceScanChart owner;

    ContextMenuListener(PriceScanChart owner) {
        this.owner = owner;
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        boolean enabled = PriceScanChart.isFlagOn();
        // Clearing first matters because every opening adds all items again; without it, items
        // from earlier openings would pile up.
        PriceScanChart.getPopupMenu(this.owner).removeAll();
        PriceScanChart.getMenuBuilder(this.owner).rebuild(PriceScanChart.getMenuTarget(this.owner));

        for (JComponent component : PriceScanChart.getMenuBuilder(this.owner).getItems()) {
            PriceScanChart.getPopupMenu(this.owner).add(component);

            if (!enabled) {
                return;
            }
        }

        // The footer item goes last behind its own separator, and updateSeparators then runs over
        // the finished menu before Messages.apply handles its text.
        PriceScanChart.getPopupMenu(this.owner).addSeparator();
        PriceScanChart.getPopupMenu(this.owner).add(PriceScanChart.getFooterItem(this.owner));
        RiskMeasureMenu.updateSeparators(PriceScanChart.getPopupMenu(this.owner));
        Messages.apply(PriceScanChart.getPopupMenu(this.owner));
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
}
