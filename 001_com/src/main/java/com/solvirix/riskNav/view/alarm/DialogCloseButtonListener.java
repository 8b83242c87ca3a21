/*
 * Disposes the alarm tree dialog, but only when the event comes from its close button; other
 * sources are ignored.
 */
package com.solvirix.riskNav.view.alarm;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseButtonListener implements ActionListener
{
	final AlarmTreeDialog owner;
	
	DialogCloseButtonListener(AlarmTreeDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (AlarmTreeDialog.getCloseButton(owner).equals(event.getSource()))
			owner.dispose();
	}
}
