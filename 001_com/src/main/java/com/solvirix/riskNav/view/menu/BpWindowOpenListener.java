/*
 * Opens the entity dialog held by the report menu, creating it on first use and storing it in the
 * menu so later clicks reuse the same instance.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.view.IbEntityDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BpWindowOpenListener implements ActionListener
{

    BpWindowOpenListener(ReportMenu2 reportMenu2)
    {
        this.menu = reportMenu2;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        IbEntityDialog entityDialog = ReportMenu2.getEntityDialog(menu);
        if (entityDialog == null) 
        {
            ReportMenu2.setEntityDialog(menu , new IbEntityDialog(ReportMenu2.getContext(menu)));
            // The window listener is attached only when the dialog is created, so reopening never
            // stacks listeners.
            ReportMenu2.getEntityDialog(menu).addWindowListener(new OptionsWindowListener(this));
        }
        // Read again from the menu because the local is still null right after the dialog was
        // created.
        entityDialog = ReportMenu2.getEntityDialog(menu);
        entityDialog.setVisible(true);
    }

    final ReportMenu2 menu;
}
