/*
 * Each portfolio passed to accept goes to the wrapped CurrencyDumpAction's
 * dumpCurrencyConversions, one call per notification.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Notifier;

class ConversionDumpListener implements Notifier<Portfolio> {
	final CurrencyDumpAction action;

	ConversionDumpListener(CurrencyDumpAction action) {
		this.action = action;
	}

	@Override
	public void accept(Portfolio p) {
		action.dumpCurrencyConversions(p);
	}
}
