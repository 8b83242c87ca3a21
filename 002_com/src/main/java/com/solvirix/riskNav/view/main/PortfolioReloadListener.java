/*
 * Reacts to a refresh by scheduling PortfolioReloadTask through Messages, passing the owner's
 * account id with the task.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.util.Messages;

class PortfolioReloadListener implements Refreshable
{
	final MarginSensPanel owner;
	PortfolioReloadListener(MarginSensPanel owner) {
		this.owner = owner;
	}

	@Override
    public void refresh() {
		Messages.schedule(new PortfolioReloadTask(this), owner.getAccountId());
	}

}
