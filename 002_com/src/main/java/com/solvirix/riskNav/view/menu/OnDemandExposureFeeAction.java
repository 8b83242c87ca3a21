/*
 * Logs the action, then asks the session's report controller to show the on-demand exposure fee
 * report. Only the model is used, to reach the session; the owner menu and the event are not read.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OnDemandExposureFeeAction implements ActionListener {
    final OlapModel model;
    final ReportMenu owner;

    OnDemandExposureFeeAction(ReportMenu owner, OlapModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The session is cast to RiskNavFrame. Any other session type raises a
        // ClassCastException.
        LogWriter.Info(this, "Opened on demand exposure fee report on ExposureFee Tab");
        ((RiskNavFrame)model.getSession()).getReportController().showOnDemandExposureFeeReport();
    }
}
