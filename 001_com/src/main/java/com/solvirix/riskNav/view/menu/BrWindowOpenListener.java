/*
 * Opens the reference margin type dialog kept on the report menu, building it on first use from
 * the context's quick database.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.view.ReferenceMarginTypeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrWindowOpenListener implements ActionListener
{

    BrWindowOpenListener(ReportMenu2 reportMenu2)
    {
        this.menu = reportMenu2;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        ReferenceMarginTypeDialog referencemargintypedialog = ReportMenu2.getReferenceTypeDialog(menu);
        if(referencemargintypedialog == null)
        {
            // Creation, placement relative to the pivot table and the window listener happen once;
            // later clicks only show the stored dialog again.
            ReportMenu2.setReferenceTypeDialog(menu, new ReferenceMarginTypeDialog(ReportMenu2.getContext(menu).getQuickDatabase()));
            (ReportMenu2.getReferenceTypeDialog(menu)).setLocationRelativeTo((ReportMenu2.getContext(menu)).getPivotTable());
            (ReportMenu2.getReferenceTypeDialog(menu)).addWindowListener(new MetricsWindowListener(this));
        }
        // Fetched again so the just-created dialog is shown instead of the null local.
        referencemargintypedialog = ReportMenu2.getReferenceTypeDialog(menu);
        referencemargintypedialog.setVisible(true);
    }

    final ReportMenu2 menu;
}
