package com.solvirix.riskNav;

import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.ValueCallback;
import com.solvirix.riskNav.util.IssuerItem;

/**
 * Forwards each issuer item to the owner's tab model.
 */
class ModelUpdateListener implements ValueCallback<IssuerItem> {
	final RiskNavWindow owner;

	ModelUpdateListener(RiskNavWindow owner) {
		this.owner = owner;
	}

	@Override
	public void accept(IssuerItem item) {
		boolean connected = RiskNavFrame.isFlagOn();
		TabModel tabModel = RiskNavWindow.getTabModel(owner);
		if (connected) {
			// When connected, a missing tab model drops the item; when not connected, a missing
			// model drops it as well.
			if (tabModel == null) return;
			tabModel = RiskNavWindow.getTabModel(owner);
		}
		if (tabModel == null) return;
		tabModel.setIssuer(item);
	}
}
