/*
 * Each time the alarm dialog window is activated, calls the dialog's onFontChanged with a null
 * argument.
 */
package com.solvirix.riskNav.view.alarm;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AlarmWindowListener extends WindowAdapter
{
	final AlarmDialog owner;
	
	AlarmWindowListener(AlarmDialog owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void windowActivated(WindowEvent paramWindowEvent)
	{
		owner.onFontChanged(null);
	}
}
