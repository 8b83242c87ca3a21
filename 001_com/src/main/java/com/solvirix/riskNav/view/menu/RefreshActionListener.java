/*
 * Forwards any action event to the report menu's refreshAll without inspecting the event.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener
    implements ActionListener
{

    RefreshActionListener(ReportMenu2 reportMenu2)
    {
        this.menu = reportMenu2;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        menu.refreshAll();
    }

    final ReportMenu2 menu;
}
