/*
 * When the watched window is closed, passes null to setMarginModeDialog for the menu of the owning
 * WhatIfPortfolioListener, which clears the dialog stored for that menu.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.solvirix.riskNav.view.MarginModeDialog;

class ColumnsWindowListener extends WindowAdapter {

    final WhatIfPortfolioListener owner;

    ColumnsWindowListener(WhatIfPortfolioListener owner) {
        this.owner = owner;
    }


    @Override
    public void windowClosed(WindowEvent e) {
        ReportMenu2.setMarginModeDialog(owner.menu, (MarginModeDialog) null);
    }

}
