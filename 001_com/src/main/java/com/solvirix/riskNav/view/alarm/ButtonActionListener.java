/*
 * Handles the alarm dialog's Set and Abandon buttons: Set commits the panel's alarm and Abandon
 * removes it, and either one clears the panel and disposes the dialog.
 */
package com.solvirix.riskNav.view.alarm;

import com.ib.jolt.util.log.LogWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

class ButtonActionListener implements ActionListener
{
	final AlarmDialog owner;
	
	ButtonActionListener(AlarmDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (AlarmDialog.getSetButton(owner).equals(event.getSource()))
		{
			// Logged first, so the model description and alarm text record the state before
			// disableAll and applyChanges run.
			LogWriter.Info(owner.getAlarmModelOf(owner), new Object[] {
				"Set alarm", owner.getAlarmModelOf(owner).describe(), owner.getAlarmPanelOf(owner).getAlarm().toString()
			});
			Directory.getInstance().getIaAdapter().showRiskNavAlarmDescription();
			owner.getAlarmPanel().getAlarm().disableAll();
			owner.getAlarmModelOf(owner).applyChanges();
			owner.getAlarmModelOf(owner).saveChanges();
			owner.getAlarmPanel().setAlarm(null);
			owner.dispose();
		} else
		if (AlarmDialog.getAbandonButton(owner).equals(event.getSource()))
			if (owner.getAlarmModelOf(owner).removeAlarm(owner.getAlarmPanelOf(owner).getAlarm()))
			{
				owner.getAlarmPanel().setAlarm(null);
				owner.dispose();
			}
	}
}
