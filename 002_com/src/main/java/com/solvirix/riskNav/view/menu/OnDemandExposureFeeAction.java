package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.ConnectedRiskSession;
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
        // The session is cast to ConnectedRiskSession. Any other session type raises a
        // ClassCastException.
        LogWriter.Info(this, "Opened on demand exposure fee report on ExposureFee Tab");
        ((ConnectedRiskSession)model.getSession()).getReportController().showOnDemandExposureFeeReport();
    }
}
