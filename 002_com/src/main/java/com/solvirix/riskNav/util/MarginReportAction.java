/*
 * Logs an info line and prints the margin report for a weakly held portfolio. The report is
 * reached through the portfolio's RiskNav context, its OLAP model and that model's margin source.
 * A collected portfolio makes a click do nothing.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class MarginReportAction extends AbstractAction
{
	final WeakReference<Portfolio> sessionRef;
	MarginReportAction(WeakReference<Portfolio> sessionRef) { this.sessionRef = sessionRef; }
	
	@Override public boolean isEnabled()
	{
		return true;
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		Portfolio session = sessionRef.get();
		if(session == null)
		{
			return;
		}

		LogWriter.Info(this, "DEBUG Margin report");
		session.getRiskNavContext().getOlapModel().getMarginSource().printReport();
	}
}
