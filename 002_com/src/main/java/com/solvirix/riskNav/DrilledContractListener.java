/*
 * Listens for host change notifications. Once any listed contract id is found in the host's
 * registry, it schedules a delayed task that selects that contract and unregisters itself, so the
 * switch happens at most once.
 */
package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

/** Monitors drilled contracts arriving on the host */
class DrilledContractListener implements BooleanListener {
	final PortfolioAnalysisFrame owner;
	final ContractID contractIds[];
	DrilledContractListener(PortfolioAnalysisFrame owner, ContractID[] ids) {
		this.owner = owner;
		this.contractIds = ids;
	}
	@Override
	public void onChange(boolean b) {
		TpsRegistry re = Messages.getHost().getPersonality();
		// Only the first id with a registered contract triggers the switch. The break skips the
		// remaining ids.
		for (ContractID id : contractIds) {
			TpsContract contract = re.getContract(id);
			if (contract != null) {
				LogWriter.Info(this, new Object[] {"Drilled contract arrived for tab switching...", id});
				// The delay is read from the owner's session wrapper.
				Messages.invokeLaterDelayed(new DrilledContractTask(this, contract), PortfolioAnalysisFrame.getOwner(owner).getDelay());
				RiskNavHost host = Messages.getHost();
				// With no host the listener stays registered, though the task is already
				// scheduled.
				if (host == null)
					return;
				host.removeListener(this);
				break;
			}
		}
	}
}
