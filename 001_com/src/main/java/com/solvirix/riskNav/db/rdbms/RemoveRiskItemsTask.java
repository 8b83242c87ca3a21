package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;

/**	remove risk items whose position is gone **/
class RemoveRiskItemsTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final ArrayList items;
	
	/** initialize task */
	RemoveRiskItemsTask(ScenarioRiskStore owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void run() {
		
		RiskNavHost po = Messages.getObserver();
		// Unlike the add task, the loop continues only when unit-test mode is off.
		boolean unitTests = RiskDatabase.isSkipChecks();
		
		for (Object object : items) {
			ContractEntry risk = (ContractEntry) object;

			Portfolio portfolio = null;
			
			//first look up the portfolio to see if this risk item pairs with an active or pending position
			try {
				portfolio = po.findPosition(risk.getRiskKey().getPortfolio(), false);
			}
			catch (UserMessageException e) {}
			
			// Outside unit tests, a missing portfolio stops processing of all later items.
			if (unitTests || portfolio != null) {
				boolean exists = portfolio.getApplicationParameters().isPersistent();

				if (!unitTests) {
					// A non-persistent portfolio ends the run, so later items are not removed.
					if (exists == false) return;
					// see if the position is even there
					exists = owner.existsInDb(risk.getRiskKey());
				}
								
				// An item is removed only when its key is no longer found in the database.
				if (exists == false) {
					ScenarioRiskStore.riskCache(owner).removeRiskItem(risk);
				}				
				if (!unitTests) continue;
			}
			
			return;

		}

	}
	

}
