/*
 * Wraps a selected calendar date in an Expiry and stores it as the model date of the subscription
 * model for the owner's tab category.
 */
package com.solvirix.riskNav.view.osa;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.util.CalendarCallback;

import java.util.GregorianCalendar;

class ExpiryListener implements CalendarCallback
{
	ExpiryListener(OsaPanel2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onDateSelected(GregorianCalendar cal)
	{
		// Dates set while the owner is inactive, such as the preset made in ShowDialogListener,
		// are ignored.
		if(OsaPanel2.isActive(owner))
		{
			Expiry selectedDate = new Expiry(cal);
			OsaPanel2.getModel(owner).getOsaManager().getSubscriptionModel(OsaPanel2.getTabCategory(owner)).setModelDate(selectedDate);
		}
	}
	
	final OsaPanel2 owner;
}
