package com.solvirix.riskNav.pie;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Brings the pie menu's item texts and states up to date with the plot each time the menu opens.
 */
class PieChartMenuListener implements MenuListener {
    final PieChartMenu menu;

    PieChartMenuListener(PieChartMenu menu) {
        this.menu = menu;
    }

    @Override
    public void menuSelected(MenuEvent e) {
        // Refreshed on every opening, so the items show the plot as it is now. Closing and
        // cancelling need no work.
        this.menu.refreshItems();
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }
}
