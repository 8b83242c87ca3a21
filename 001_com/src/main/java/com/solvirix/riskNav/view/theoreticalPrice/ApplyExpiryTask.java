/*
 * Closes the date picker dialog, then stores the owner's chosen base date under the model's tab
 * category, in the primary store's tab settings and, if present, the secondary store's.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import javax.swing.JDialog;

class ApplyExpiryTask implements Runnable {
	final JDialog					dialog;
	final DatePickerDialog			owner;
	
	ApplyExpiryTask(
		DatePickerDialog			_owner, 
		JDialog						_dialog)
	{
		owner = _owner;
		dialog = _dialog;
	}
	
	public void run() {
		// Disposal runs first, so the dialog closes even if storing throws.
		dialog.dispose();
		
		TabCategory tabCategory = DatePickerDialog.getModel(owner).getTabCategory();
		Expiry baseDate = DatePickerDialog.getBaseDate2(owner);
		DatePickerDialog.getPrimaryStore(owner).getTabSettings().setBaseDate(tabCategory, baseDate);
		
		// apply to the secondary store too, if there is one
		if (DatePickerDialog.getSecondaryStore(owner) != null)
			DatePickerDialog.getSecondaryStore(owner).getTabSettings().setBaseDate(tabCategory, baseDate);
	}
}
