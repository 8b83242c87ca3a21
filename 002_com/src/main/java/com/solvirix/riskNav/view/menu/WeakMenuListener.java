/*
 * Rebuilds a menu's entries from the current schema each time the menu opens. It keeps only a weak
 * reference to the RiskNavContext, so the listener does not keep the context reachable. Once the
 * context has been collected, opening the menu does nothing, and closing or cancelling is always
 * ignored.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.mondrian.SchemaProcessor;

import java.lang.ref.WeakReference;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Menu listener that holds its context only weakly.
 */
final class WeakMenuListener implements MenuListener {

    final WeakReference<RiskNavContext> ref;

    WeakMenuListener(WeakReference<RiskNavContext> reference) {
        ref = reference;
    }

    @Override
    public void menuSelected(MenuEvent e) {
        int[] flags = AbstractReportMenu.getFlags();
        RiskNavContext context = ref.get();
        Object menu = context;
        if (flags == null) {
            if (context == null) {
                return;
            }
            menu = e.getSource();
        }
        // With getFlags() null, the menu is the event's source, and its entries are rebuilt from
        // the schema of the context's real data store.
        ReportMenu2.updateMenu((JMenu) menu, SchemaProcessor.getMenuEntries(context.getRealDataStore().getSchema()));
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }
}
