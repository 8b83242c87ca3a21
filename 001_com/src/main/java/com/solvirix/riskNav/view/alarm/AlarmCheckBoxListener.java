package com.solvirix.riskNav.view.alarm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Each checkbox writes its selection to one setter on the shown alarm: sound to setArmed, popup to
 * setActive, preserve to setAlerting, open portfolio to setSound. The panel must hold an alarm.
 */
class AlarmCheckBoxListener implements ActionListener
{
	final AlarmPanel owner;
	
	AlarmCheckBoxListener(AlarmPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent paramActionEvent)
	{
		Object source = paramActionEvent.getSource();
		if (source == AlarmPanel.getSoundCheckbox(owner))
		{
			AlarmPanel.getAlarmOf(owner).setArmed(AlarmPanel.getSoundCheckbox(owner).isSelected());
			return;
		}
		source = paramActionEvent.getSource();
		if (source == AlarmPanel.getPopupCheckbox(owner))
		{
			AlarmPanel.getAlarmOf(owner).setActive(AlarmPanel.getPopupCheckbox(owner).isSelected());
			return;
		}
		source = paramActionEvent.getSource();
		if (source == AlarmPanel.getPreserveCheckbox(owner))
		{
			AlarmPanel.getAlarmOf(owner).setAlerting(AlarmPanel.getPreserveCheckbox(owner).isSelected());
			return;
		}
		source = paramActionEvent.getSource();
		if (source == AlarmPanel.getOpenPfCheckbox(owner))
			AlarmPanel.getAlarmOf(owner).setSound(AlarmPanel.getOpenPfCheckbox(owner).isSelected());
	}
}
