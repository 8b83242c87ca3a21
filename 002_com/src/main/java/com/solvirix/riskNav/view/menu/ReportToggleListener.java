/*
 * Sets the long/short flag of the host view's current report from a menu item's selection, then
 * asks the host to refresh. When the view's report model has no report, the click is ignored and
 * no refresh happens.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.Report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportToggleListener implements ActionListener {

    final MenuHost owner;

    ReportToggleListener(MenuHost owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        int[] flags = AbstractReportMenu.getFlags();
        Report report = MenuHost.getView(owner).getReportModel().getReport();
        if (report == null)
            return;

        report.setLongShort(MenuHost.getLongShortItem(owner).isSelected());
        MenuHost.refresh(owner);
    }
}
