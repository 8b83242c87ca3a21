/*
 * Refreshes the owning scenario combo panel when an OSA subscription is subscribed, unsubscribed
 * or reset, but only if that subscription belongs to the category of the tab the owner's
 * controller has selected; other events are ignored.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.OsaChangeCallback;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Listens to OSA changes in order to update the scenario combo-box panel as necessary.
 */
class OsaChangeListener implements OsaChangeCallback {
	final ScenarioComboPanel owner;

	OsaChangeListener(ScenarioComboPanel owner) { this.owner = owner; }

	@Override
	public void onOsaChange(final OsaSubscriptionModel osa, OsaChangeEvent event) {
		switch(event) {
		case Subscribed:
		case Unsubscribed:
		case Reseted:
			// Changes on other categories' tabs leave the panel untouched.
			TabCategory selectedCategory = ScenarioComboPanel.getController(owner).getSelectedTab().getCategory();
			if(selectedCategory == osa.getTab().getTabCategory()) {
				owner.refresh();
			}
			break;
		default:
		}
	}
}
