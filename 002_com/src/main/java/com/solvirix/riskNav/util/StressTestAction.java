/*
 * Starts a StressTest on the RiskNav frame of a weakly held portfolio, printing a banner with the
 * portfolio's name first. A collected portfolio ends the click with nothing done.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavFrame;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.riskpstp.StressTest;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class StressTestAction extends AbstractAction
{
	final WeakReference<Portfolio> sessionRef;
	StressTestAction(WeakReference<Portfolio> sessionRef) { this.sessionRef = sessionRef; }

	@Override public boolean isEnabled()
	{
		return true;
	}

	@Override public void actionPerformed(ActionEvent e)
	{
		Portfolio portfoli = sessionRef.get();
		if(AppLog.guard() == null)
		{
			if(portfoli == null)
			{
				return;
			}

			System.out.println(">>>>>> STRESS TEST FOR " + portfoli.getName());
		}
		if(portfoli == null)
		{
			return;
		}
		// The cast expects the portfolio's context to be a RiskNavFrame; any other context type
		// throws ClassCastException here.
		new StressTest((RiskNavFrame) portfoli.getRiskNavContext());
	}
}
