/*
 * Passes each issuer it receives to the owner's tab model through refreshPortfolio. It skips the
 * issuer when there is no tab model and getCallGuard gives null.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.model.ValueCallback;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.RiskNavConstants;

public class ModelUpdateListener implements ValueCallback<IssuerWrapper> {

	final RiskNavContext owner;

	public ModelUpdateListener(final RiskNavContext owner) {
		this.owner = owner;
	}

	@Override
	public void accept(IssuerWrapper model) {

		RiskNavConstants[] g = RiskNavFrame.getCallGuard();

		TabModel filterController;
		filterController = RiskNavContext.getFilterController(owner);
		if (g != null || (filterController != null)) {
			filterController = RiskNavContext.getFilterController(owner);
			filterController.refreshPortfolio(model);
		}
	}


}
