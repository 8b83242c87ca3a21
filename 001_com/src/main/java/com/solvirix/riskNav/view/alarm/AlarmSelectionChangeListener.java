/*
 * Keeps an AlarmPanel's checkboxes and buttons in step with change events from the alarm it shows,
 * and clears the change listener of any other AlarmGroup that fires.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.alarm.AlarmGroup;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class AlarmSelectionChangeListener implements ChangeListener
{
	final AlarmPanel owner;
	
	AlarmSelectionChangeListener(AlarmPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void stateChanged(ChangeEvent event)
	{
		if (AlarmPanel.getAlarmOf(owner) != null && AlarmPanel.getAlarmOf(owner).equals(event.getSource()))
		{
			AlarmPanel.syncCheckboxesOf(owner);
			AlarmPanel.syncButtonsOf(owner);
			return;
		}
		// The source is no longer the shown alarm, so stop listening to it
		AlarmGroup alarm = (AlarmGroup)event.getSource();
		alarm.setChangeListener(null);
	}
}
