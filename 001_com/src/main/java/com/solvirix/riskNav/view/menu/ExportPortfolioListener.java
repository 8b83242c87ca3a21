/*
 * Exports the model's portfolio: logs RN.ExportPortfolio through Messages, gets a file name for
 * the model from ReportMenu.getReportName, and passes that name to the portfolio's exporter.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportPortfolioListener
implements ActionListener {
    ExportPortfolioListener(final ReportMenu owner, final OlapModel model) {
        this.owner = owner;
        this.model = model;
    }
    public void actionPerformed(final ActionEvent e) {
        Messages.log("RN.ExportPortfolio");
        final String filename = ReportMenu.getReportName(model);
        model.getPortfolio().getExporter().export(filename);
    }
    private final ReportMenu owner;
    private final OlapModel model;
}
