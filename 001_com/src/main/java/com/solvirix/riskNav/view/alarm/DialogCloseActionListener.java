/*
 * Disposes the alarm table dialog on any action event, whatever component fired it.
 */
package com.solvirix.riskNav.view.alarm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseActionListener implements ActionListener
{
	final AlarmTableDialog owner;
	
	DialogCloseActionListener(AlarmTableDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		owner.dispose();
	}
}
