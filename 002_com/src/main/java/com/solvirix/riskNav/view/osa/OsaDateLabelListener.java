/*
 * Keeps a CustomScenarioPanel's date field in step with the model date: on a ModelDate change
 * event it rewrites the field from the panel's current date text, and it ignores every other
 * event.
 */
package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.model.OsaChangeCallback;
import com.solvirix.riskNav.model.OsaManager.OsaChangeEvent;
import com.solvirix.riskNav.model.OsaSubscriptionModel;

/**
 * Handler for a modeL-date change.
 */
class OsaDateLabelListener implements OsaChangeCallback {
	final CustomScenarioPanel owner;

	OsaDateLabelListener(final CustomScenarioPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onOsaChange(final OsaSubscriptionModel m, final OsaChangeEvent event) {
		if (event != null && (event == OsaChangeEvent.ModelDate)) {
			CustomScenarioPanel.getDateField(owner).setText(CustomScenarioPanel.getDateText(owner));
		}
	}
}
