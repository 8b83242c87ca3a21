package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Manages OLAP report profile for the money market tab.
 */
public class MoneyMarketTabModel extends OlapTabModel<MoneyMarketProfile> {

	/**
	 * Create new instance for single-type model.
	 * @param m parent model
	 */
	public MoneyMarketTabModel(OlapModel m) {
		// No tab-specific reset or source handling; all behaviour comes from OlapTabModel.
		super(m, TabCategory.MoneyMarket, MoneyMarketProfile.class);
	}
}
