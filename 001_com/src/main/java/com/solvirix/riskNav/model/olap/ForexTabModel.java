/*
 * Keeps the plot filter and the forex profile agreeing on the primary underlying. After the shared
 * reset, resetTable pushes the profile's primary underlying to the plot filter. setSource replaces
 * the profile's primary with the position filter's second scope when they differ, then switches
 * the view to the industry filter.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.UnderlyingItem;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Manages OLAP report profile(s) for the forex tab.
 */
public class ForexTabModel extends OlapTabModel<ForexProfile> {

	/**
	 * Create new instance for single-type model.
	 * @param m parent model
	 */
	public ForexTabModel(OlapModel m) {
		super(m, TabCategory.Forex, ForexProfile.class);
	}

	@Override
	public void resetTable() {
		super.resetTable();

		// Tab-specific
		ForexProfile p = getProfile();
		if (p == null) {
			return;
		}
		UnderlyingItem pp = p.getPrimary();
		getUnderlyingModel().setPrimaryUnderlying(pp);
	}

	@Override
	public void setSource(com.solvirix.riskNav.model.tps.PositionFilter pf) {
		super.setSource(pf);

		ForexProfile profile = getProfile();
		if (profile == null) {
			return;
		}
		UnderlyingItem pp = profile.getPrimary();
		// Returning early here means the industry filter is only shown when the primary underlying
		// actually changes.
		if (pf.matchesSecondScope(pp)) {
			return;
		}
		profile.setPrimary(pf.getSecondScope());
		getReportView().showIndustryFilter();
	}
}
