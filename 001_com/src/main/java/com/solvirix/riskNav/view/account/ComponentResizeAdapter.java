package com.solvirix.riskNav.view.account;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Recenters the VAR summary panel whenever it is resized.
 */
class ComponentResizeAdapter extends ComponentAdapter {
    private final VarSummaryPanel panel ;

    ComponentResizeAdapter(VarSummaryPanel panel) {
        this.panel = panel ;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        panel.updateLayout(false) ;
    }
}
