/*
 * Profile tab for the MoneyMarket category that adds nothing to the base behaviour.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/** Money Market Tab. */
public class MoneyMarketTab extends ProfileTab<MoneyMarketProfile>{

	public MoneyMarketTab( OlapModel model) {
		super(model, TabCategory.MoneyMarket, MoneyMarketProfile.class);
	}

}
