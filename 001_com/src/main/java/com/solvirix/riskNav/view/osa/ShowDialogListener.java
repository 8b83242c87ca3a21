/*
 * Opens the owner's date dialog, creating it if needed and placing it next to the date field,
 * after presetting the date picker to the current model date.
 */
package com.solvirix.riskNav.view.osa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class ShowDialogListener implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The owner is inactive during the preset, so ExpiryListener ignores it; the finally
			// block makes the owner active again even if a step throws.
			OsaPanel2.setActive(owner, false);
			JDialog dialog = OsaPanel2.getDateDialogOrCreate(owner);
			OsaPanel2.getDatePicker(owner).setDate(OsaPanel2.getModel(owner).getOsaManager().getSubscriptionModel(OsaPanel2.getTabCategory(owner)).getModelDate().cal().getTime());
			dialog.setLocationRelativeTo(OsaPanel2.getDateField(owner));
			dialog.setVisible(true);
		}
		finally
		{
			OsaPanel2.setActive(owner, true);
		}
	}
	
	final OsaPanel2 owner;
	
	ShowDialogListener(OsaPanel2 owner)
	{
		this.owner = owner;
	}
}
