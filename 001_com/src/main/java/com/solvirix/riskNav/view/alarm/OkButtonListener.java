/*
 * On OK, calls enableAll on every alarm listed in the notification dialog and then disposes it;
 * with an empty list the dialog simply closes. Each list entry must be an AlarmGroup.
 */
package com.solvirix.riskNav.view.alarm;

import com.solvirix.riskNav.model.alarm.AlarmGroup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

class OkButtonListener implements ActionListener
{
	final AlarmNotificationDialog owner;
	
	OkButtonListener(AlarmNotificationDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		Iterator iterator = AlarmNotificationDialog.getAlarms(owner).iterator();
		while (iterator.hasNext())
		{
			AlarmGroup alarm = (AlarmGroup)iterator.next();
			alarm.enableAll();
		}
		owner.dispose();
	}
}
