/*
 * Copies the model date of the subscription model for the owner's tab category into the owner's
 * date field, in YYYYMMDD form, when a ModelDate change arrives.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.OsaChangeListener;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;

class OsaChangeListener2 implements OsaChangeListener
{
	final OsaPanel2 owner;
	
	OsaChangeListener2(OsaPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void onOsaChanged(OsaSubscriptionModel osaSubscriptionModel, OsaChangeEvent ev)
	{
		// Null and other events are ignored, and the date is read from the manager rather than
		// from the model passed in.
		if(null != ev && ev == OsaChangeEvent.ModelDate)
			OsaPanel2.getDateField(owner).setText(OsaPanel2.getModel(owner).getOsaManager().getSubscriptionModel(OsaPanel2.getTabCategory(owner)).getModelDate().toYYYYMMDD());
	}

}
