package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.model.tps.PositionFilter;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Manages OLAP report profile(s) for a market data tab type. A tab category may be
 * shared for multiple profile types.
 */
class EquityTabModel extends OlapTabModel<EquityProfile2> {

	/** Parent */
	private final OlapModel context;

	/**
	 * Create new instance for single-type model.
	 * @param extModel parent model
	 * @param model profile model
	 * @param cat tab category
	 * @param type profile type
	 */
	EquityTabModel(OlapModel extModel, OlapModel model, TabCategory cat, Class type) {
		// The profile model, not extModel, is the parent passed up to the base class; extModel is
		// kept only as context.
		super(model, cat, type);
		context = extModel;
	}

	@Override
	public void resetTable() {
		super.resetTable();

		// Tab-specific
		EquityProfile2 p = getProfile();
		if (p == null) {
			return;
		}
		// The product type is synced to the plot filter after the base reset, and only for the
		// current tab.
		String pt = p.getProductType();
		getUnderlyingModel().setProductType(pt);
	}

	@Override
	public void setSource(PositionFilter pf) {
		super.setSource(pf);

		EquityProfile2 p = getProfile();
		if (p == null) {
			return;
		}
		String pt = p.getProductType();
		// The product type is replaced only when the new filter doesn't match it, which also
		// reveals the industry filter.
		if (pf.matchesProductType(pt)) {
			return;
		}
		p.setProductType(pf.getProductType());
		getReportView().showIndustryFilter();
	}
}
