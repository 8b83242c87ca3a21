/*
 * Swing action labelled with the given name. Firing it sets the parent factory's report selector
 * to the ReportId fixed at construction.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.ReportId;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReportSelectAction extends AbstractAction {
	
	final ReportId reportId;
	final ComponentFactory parent;
	
	ReportSelectAction(final ComponentFactory parent, final String name, final ReportId reportId) {
		super(name);
		this.parent = parent;
		this.reportId = reportId;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		parent.getReportSelector().setSelectedItem(reportId);
	}
}
