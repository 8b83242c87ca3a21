/*
 * Reloads the alarm model of a portfolio held only through a weak reference, so the action does
 * not keep the portfolio alive. If the portfolio has been collected or has no alarm model, a click
 * does nothing.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.alarm.AlarmContext;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class AlarmAction extends AbstractAction
{
	final WeakReference<Portfolio> sessionRef;
	AlarmAction(WeakReference<Portfolio> sessionRef) { this.sessionRef = sessionRef; }

	@Override public boolean isEnabled()
	{
		return true;
	}

	@Override public void actionPerformed(ActionEvent ae)
	{
		Portfolio session = sessionRef.get();
		if(session == null)
		{
			return;
		}
		AlarmContext alarmModel = session.getAlarmModel();
		if(alarmModel == null)
		{
			return;
		}
		alarmModel.reload();
	}
}
