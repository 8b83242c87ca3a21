package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.Messages;

import java.util.ArrayList;

/**	add risk items **/
class UpdateRiskItemsTask implements Runnable {
	private final ScenarioRiskStore owner;
	private final ArrayList items;

	/** initialize task */
	UpdateRiskItemsTask(ScenarioRiskStore owner, ArrayList items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void run() {
		
		// With checking off, only the first item is processed before the method returns.
		boolean checking = RiskDatabase.isChecking();
		
		RiskNavHost po = Messages.getObserver();
		
		for (Object object : items) {
			ContractEntry risk = (ContractEntry) object;

			Portfolio portfolio = null;
			
			//first look up the portfolio to see if this risk item pairs with an active or pending position
			try {
				portfolio = po.findPosition(risk.getRiskKey().getPortfolio(), false);
			}
			catch (UserMessageException e) {}
			

			// A null portfolio while checking stops all remaining items, not just this one.
			if (!checking || portfolio != null) {
				boolean exists = portfolio.getApplicationParameters().isPersistent();
				
				if (checking) {
					// A non-persistent portfolio ends the whole run rather than skipping this
					// item.
					if (exists == false) return;
					// see if the position is even there
					exists = owner.existsInDb(risk.getRiskKey());
				}
								
				if (exists) {
					ScenarioRiskStore.riskCache(owner).addRiskItem(risk);
				}				
				// Only checking mode moves on to the next item; otherwise the return below ends
				// the run.
				if (checking) continue;
			}
			
			return;

		}

	}
	
}
