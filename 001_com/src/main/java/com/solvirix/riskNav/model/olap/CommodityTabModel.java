/*
 * Keeps the plot filter and the commodity profile agreeing on product type. After the shared
 * reset, resetTable pushes the profile's product type to the plot filter. setSource copies the
 * position filter's product type into the profile when the two differ, then switches the view to
 * the industry filter.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.tps.PositionFilter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Manages OLAP report profile(s) for the commodity tab.
 */
public class CommodityTabModel extends OlapTabModel<CommodityProfile> {

	/**
	 * Create new instance for single-type model.
	 * @param m parent model
	 */
	public CommodityTabModel(OlapModel m) {
		super(m, TabCategory.Commodity, CommodityProfile.class);
	}

	@Override
	public void resetTable() {
		super.resetTable();

		// Tab-specific
		CommodityProfile p = getProfile();
		if (p == null) {
			return;
		}
		String pt = p.getProductType();
		getUnderlyingModel().setProductType(pt);
	}

	@Override
	public void setSource(PositionFilter pf) {
		super.setSource(pf);

		CommodityProfile profile = getProfile();
		if (profile == null) {
			return;
		}
		String pt = profile.getProductType();
		// Returning early here means the industry filter is only shown when the product type
		// actually changes.
		if (pf.matchesProductType(pt)) {
			return;
		}
		profile.setProductType(pf.getProductType());
		getReportView().showIndustryFilter();
	}
}
