/*
 * Deferred position insert carrying a price and its cell coordinates: on run, the category's
 * handler, if one is registered, receives row, col, idx, symbol, position, price, a null flag,
 * label and account through insertPosition.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.util.RiskNavConstants;

class UpdateQuoteTask implements Runnable {

	UpdateQuoteTask(RiskUpdater owner, RiskNavConstants.TabCategory category, Double price, EmptyCheck nulls,
			int row, int col, int idx, String symbol, Double position, String isoLabel, AccountKey account) {
		this.updater = owner;
		this.category = category;
		this.price = price;
		this.check = nulls;
		this.row = row;
		this.col = col;
		this.idx = idx;
		this.symbol = symbol;
		this.position = position;
		this.isoLabel = isoLabel;
		this.account = account;
	}

	@Override
	public void run() {
		RiskTableStatements handler = updater.handlersByCategory.get(category);
		if (handler != null) {
			// The null flag is computed at run time by DbUtils.flagFor from the price and the
			// EmptyCheck's current isNull result; insertPosition takes position before price, the
			// reverse of this constructor's order.
			Boolean isNull = DbUtils.flagFor(price, check.isNull());
			handler.insertPosition(row, col, idx, symbol, position, price, isNull, isoLabel, account);
		}
	}

	final private RiskUpdater updater;
	final private RiskNavConstants.TabCategory category;

	final private Double price;
	final private EmptyCheck check;
	final private int row;
	final private int col;
	final private int idx;
	final private String symbol;
	final private Double position;
	final private String isoLabel;
	final private AccountKey account;
}
