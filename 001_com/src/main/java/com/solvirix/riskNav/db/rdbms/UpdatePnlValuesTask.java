/*
 * Runnable that writes one value into the owner's risk cache for a position under several scenario
 * ids. For each id, it looks up the position's portfolio, needs it to be persistent, derives a
 * per-scenario key and checks that the key exists in the database before updating.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.Messages;

/**	update pnl and mtm for scenarios **/
class UpdatePnlValuesTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final int[] ids;
	private final Double value;
	private final RiskKey position;

	/** initialize task */
	UpdatePnlValuesTask(ScenarioRiskStore owner, int[] ids, RiskKey position, Double value) {
		this.owner = owner;
		this.ids = ids;
		this.position = position;
		this.value = value;
	}

	@Override
	public void run() {
		
		RiskNavHost po = Messages.getObserver();
		
		boolean checking = RiskDatabase.isChecking();
		// The portfolio lookup uses the same position on every pass. With checking on, the loop
		// goes to the next id; otherwise it returns after the first id.
		for (int id : ids) {
			Portfolio portfolio = null;
			try {
				portfolio  = po.findPosition(position.getPortfolio(), false);
			}
			catch (UserMessageException e) {}
			
			if (!checking || portfolio != null) {
				if (portfolio.getApplicationParameters().isPersistent()) {
					// Example: ids {4, 7} give two keys, position.withScenarioId(4) and
					// position.withScenarioId(7).
					RiskKey key = position.withScenarioId(id);
					if (!checking || owner.existsInDb(key)) {
						// The currency flag compares the value against the portfolio's configured
						// currency and is passed on to updateValue.
						Boolean otherCurrency = DbUtils.isOtherCurrency(value, portfolio.getApplicationParameters().getCurrency());
						ScenarioRiskStore.riskCache(owner).updateValue(key, value, otherCurrency);
					}
					if (checking) continue;
				}
			}

			return;

		}

	}
	
}
