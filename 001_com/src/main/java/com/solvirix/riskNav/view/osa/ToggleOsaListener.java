/*
 * Action that inverts the enabled state of the owner's OSA view by reading isOsaEnabled and
 * passing its negation to setOsaEnabled.
 */
package com.solvirix.riskNav.view.osa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ToggleOsaListener implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent e)
	{
		OsaPanel2.getOsaView(owner).setOsaEnabled(!OsaPanel2.getOsaView(owner).isOsaEnabled());
	}
	
	final OsaPanel2 owner;
	
	ToggleOsaListener(OsaPanel2 owner)
	{
		this.owner = owner;
	}
}
