/*
 * Shows the scale settings dialog for the context's OLAP model, placed relative to the pivot
 * table.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.components.BasicDialog;
import com.solvirix.riskNav.view.ScaleSettingsContent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BwWindowOpenListener implements ActionListener
{

    BwWindowOpenListener(ReportMenu2 reportMenu2)
    {
        menu = reportMenu2;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        // Unlike the other open listeners, this one builds a fresh dialog on every click and
        // stores nothing on the menu.
        BasicDialog<ScaleSettingsContent> scaledialog = ScaleSettingsContent.createDialog((ReportMenu2.getContext(menu).getOlapModel()));
        scaledialog.setLocationRelativeTo((ReportMenu2.getContext(menu).getPivotTable()));
        scaledialog.setVisible(true);
    }

    final ReportMenu2 menu;
}
