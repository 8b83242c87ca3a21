/*
 * When the watched window is closed, passes null to setReferenceMarginTypeDialog for the menu of
 * the owning BrWindowOpenListener, which clears the dialog stored for that menu.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.solvirix.riskNav.view.ReferenceMarginTypeDialog;

class MetricsWindowListener extends WindowAdapter {

    final BrWindowOpenListener owner;

    MetricsWindowListener(BrWindowOpenListener owner) {
        this.owner = owner;
    }


    @Override
    public void windowClosed(WindowEvent e) {
        ReportMenu2.setReferenceMarginTypeDialog(owner.menu, (ReferenceMarginTypeDialog) null);
    }

}
