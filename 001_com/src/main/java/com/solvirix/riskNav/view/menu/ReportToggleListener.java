/*
 * Copies the long/short menu item's checked state into the current report and refreshes the
 * report; with no current report the click has no effect.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportToggleListener implements ActionListener
{

    ReportToggleListener(ReportMenu2 reportMenu2)
    {
        this.menu = reportMenu2;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent) {
        Report report = (ReportMenu2.getContext(menu).getOlapModel()).getCurrentReport();
        if(report == null)
        {
            return;
        } else
        {
            // Sets the flag from the item's checked state rather than flipping it, so the report
            // and the checkbox stay aligned.
            report.setLongShortEnabled(ReportMenu2.getLongShortItem(menu).isSelected());
            ReportMenu2.refreshReport(menu);
            return;
        }
    }

    final ReportMenu2 menu;
}
