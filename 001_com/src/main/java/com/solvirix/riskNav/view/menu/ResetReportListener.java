/*
 * Logs RN.ResetReport through Messages, then calls reset on the OLAP model given at construction,
 * so each reset-report action is recorded before the model resets.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
* Resets the report.
*
*/
class ResetReportListener implements ActionListener {
    ResetReportListener(final ReportMenu owner, final OlapModel model) {
        this.owner = owner;
        this.model = model;
    }
    public void actionPerformed(final ActionEvent e) {
        Messages.log("RN.ResetReport");
        model.reset();
    }
    private final ReportMenu owner;
    private final OlapModel model;
}
