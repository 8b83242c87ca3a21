/*
 * Listener shared by the margin report and stock yield items. It compares the event source with
 * each item fetched from the owning menu, then logs the matching event and opens that report. Any
 * other source does nothing.
 */
package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportMenuAction implements ActionListener {
	final OlapModel model;
	final ReportMenu owner;

	ReportMenuAction(ReportMenu owner, OlapModel model) {
		this.owner = owner;
		this.model = model;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Because the items are fetched from the owner on each event, this listener only acts when
		// it is registered on those exact item instances.
		boolean isSimulation = e.getSource().equals(ReportMenu.getMarginReportItem(owner));
		if(isSimulation) {
			Messages.logEvent("RN.MarginReport");
			model.getActions().openMarginReport();
		}
		else if(e.getSource().equals(ReportMenu.getStockYieldItem(owner))) {
			Messages.logEvent("RN.StockYieldEnhancement");
			model.getActions().openStockYieldEnhancement();
		}
	}
}
