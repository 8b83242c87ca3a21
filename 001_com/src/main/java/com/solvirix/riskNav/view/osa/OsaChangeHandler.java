package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.OsaChangeListener;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/** Executed every time one or more OSA models are subscribed, unsubscribed or reset. 
 * Refreshes the selection when the change concerns the tab category of the selected model.
 */

class OsaChangeHandler implements OsaChangeListener
{
	
	/**
	 * Any other event type is ignored; the three handled ones only refresh when the source belongs
	 * to the tab category of the selected model.
	 */
	OsaChangeHandler(OsaDialogLauncher outerClassRef) 
	{
		owner = outerClassRef;
	}

	final OsaDialogLauncher owner;

	@Override
	public void onOsaChanged(OsaSubscriptionModel source, OsaChangeEvent event) 
	{
		switch (event)
		{
		case Subscribed :
		case Unsubscribed :
		case Reseted :
			TabCategory tc = OsaDialogLauncher.getPanel(owner).getTabModel().getTabCategory();
			if (tc == source.getNavContext().getTabCategory())
				owner.refreshSelection();
		}
	}
}
