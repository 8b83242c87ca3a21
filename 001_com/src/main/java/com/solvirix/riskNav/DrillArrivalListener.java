/*
 * Waits for drilled contracts to become known to the host's contract lookup after a drill-down
 * could not switch tabs right away. On each change notification it scans the pending IDs in order.
 * At the first one with a position, it schedules a TabSwitchTask after the frame's timeout and
 * unregisters itself.
 */
package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

class DrillArrivalListener implements BooleanListener {
	
	final ContractID[] contractIds;
	final PortfolioFrame owner;

	DrillArrivalListener(PortfolioFrame owner, ContractID[] contractIds) {
		this.owner = owner;
	    this.contractIds = contractIds;
    }

	@Override
	public void onChange(boolean loading) {
		ContractLookup lookup = Messages.getObserver().getTpsModel();
		for (ContractID id : contractIds) {
			ContractPosition contract = lookup.getPosition(id);
			if (contract != null) {
				LogWriter.Info(this, "Drilled contract arrived for tab switching...", id);
				Messages.runLater(new TabSwitchTask(this, contract), owner.getWindow().getTimeoutMillis().longValue());
				// Unregistering after the first hit keeps later notifications from scheduling
				// repeated tab switches.
				RiskNavHost no = Messages.getObserver();
				if (no != null) {
					no.removeListener(this);
				}
				return;
			}
		}
	}
	
}
