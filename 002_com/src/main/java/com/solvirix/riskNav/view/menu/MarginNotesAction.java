/*
 * Logs the action, then asks the session's report controller to show the margin notes report. The
 * model supplies the session, and nothing else from the event or the owner is read.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MarginNotesAction implements ActionListener {
    final OlapModel model;
    final ReportMenu owner;

    MarginNotesAction(ReportMenu owner, OlapModel model) {
        this.owner = owner;
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The session must be a RiskNavFrame, otherwise the cast fails.
        LogWriter.Info(this, "Opened Margin notes report on MarginNotes");
        ((RiskNavFrame)model.getSession()).getReportController().showMarginNotesReport();
    }
}
