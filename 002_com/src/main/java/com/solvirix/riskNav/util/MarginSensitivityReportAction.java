/*
 * Shows the margin sensitivity report for a weakly held portfolio. It proceeds only while the
 * portfolio exists, its context is a RiskNavFrame and the frame's main view returns a notes view.
 * Each failed check ends the click silently; the info log line is written only after the portfolio
 * check.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.margin.MarginView2;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class MarginSensitivityReportAction extends AbstractAction
{
	final WeakReference<Portfolio> sessionRef;
	MarginSensitivityReportAction(WeakReference<Portfolio> sessionRef) { this.sessionRef = sessionRef; }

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

		LogWriter.Info(this, "DEBUG Margin Sensitivity report");
		RiskNavContext context = session.getRiskNavContext();
		// Only a RiskNavFrame exposes getMainView, so any other context type stops here.
		if(!(context instanceof RiskNavFrame))
		{
			return;
		}

		MarginView2 marginPanel = ((RiskNavFrame)context).getMainView().getNotesView();
		if(marginPanel == null)
		{
			return;
		}

		marginPanel.showSensitivityReport();
	}
}
