package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Responsible for showing the alarm summary
 * when the user selects the alarm summary item.
 */
@SuppressWarnings("serial")

class OpenAlarmSummaryListener implements ActionListener {

	final ReportMenu2 menu;

	OpenAlarmSummaryListener(final ReportMenu2 owner) {
		menu = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// 1) Log event
		Messages.logEvent("RN.Alarm.Summary");
		// 2) Get OlapModel
		OlapModel                    model  = ReportMenu2.getContext(menu).getOlapModel();
		// 3) Show Alarm Summary for the pivot table.
		model.getAlarmSummary().showSummary(ReportMenu2.getContext(menu).getQuickDatabase().getPivotTable());
	}

}
