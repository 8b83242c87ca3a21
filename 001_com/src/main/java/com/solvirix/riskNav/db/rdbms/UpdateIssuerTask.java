/*
 * Deferred conversion-rate update for one risk key: on run, the category's handler receives the
 * rate and a null flag through updateConversion, and no handler means no update.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.util.RiskNavConstants;

class UpdateIssuerTask implements Runnable {

	UpdateIssuerTask(RiskUpdater owner, RiskNavConstants.TabCategory category,
			Double rate, EmptyCheck nulls, RiskKey riskKey) {
		this.updater = owner;
		this.category = category;
		this.rate = rate;
		this.check = nulls;
		this.key = riskKey;
	}

	@Override
	public void run() {
		RiskTableStatements stmts = updater.handlersByCategory.get(category);
		if (stmts != null) {
			// The flag comes from DbUtils.flagFor, combining the rate with the EmptyCheck's isNull
			// result as read at run time, not at construction.
			Boolean isNull = DbUtils.flagFor(rate, check.isNull());
			stmts.updateConversion(key, rate, isNull);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;
	final private Double rate;
	final private EmptyCheck check;
	final private RiskKey key;

}
