/*
 * Menu listener that logs the export event and has the model portfolio's exporter write CSV under
 * the report name, passing a double quote and a comma as the two string arguments.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportPortfolioAction implements ActionListener {
	final OlapModel model;
	final ReportMenu owner;

	ExportPortfolioAction(ReportMenu owner, OlapModel model) {
		this.owner = owner;
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Messages.logEvent("RN.ExportPortfolio");
		String name = ReportMenu.getReportName(model);
		model.getPortfolio().getExporter().exportCsv(name, "\"", ",");
		
	}
}
