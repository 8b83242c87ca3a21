/*
 * When the user closes the alarm dialog window, discards pending changes to the panel's alarm,
 * clears the panel and disposes the dialog without saving.
 */
package com.solvirix.riskNav.view.alarm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter
{
	final AlarmDialog owner;
	
	DialogWindowListener(AlarmDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void windowClosing(WindowEvent paramWindowEvent)
	{
		owner.getAlarmModelOf(owner).discardChanges(owner.getAlarmPanelOf(owner).getAlarm());
		owner.getAlarmPanel().setAlarm(null);
		owner.dispose();
	}
}
