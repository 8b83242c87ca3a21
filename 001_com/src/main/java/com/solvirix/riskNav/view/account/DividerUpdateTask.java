package com.solvirix.riskNav.view.account;

import com.solvirix.pivot.view.FontMgr.FontType;

import java.awt.Dimension;

/**
 * Places the divider of the VAR summary panel below the summary table, once
 * the pending layout has been done.
 */
class DividerUpdateTask implements Runnable {
    private final VarSummaryPanel panel ;
    private final Dimension tableSize ;

    DividerUpdateTask(VarSummaryPanel panel, Dimension tableSize) {
        this.panel = panel ;
        this.tableSize = tableSize ;
    }

    @Override
    public void run() {
        // the upper part holds the summary table under its title, half of the 10-pixel margin
        panel.getSplitPane().setDividerLocation(
          tableSize.height + FontType.BASE_BOLD.getHeight() + 5) ;
    }
}
