/*
 * Receives finished enlarged scans for EnlargedScanRequester. Each price set is applied to its
 * contract from the active host's registry, and the contract is cleared from the owner's pending
 * set. The owner is then asked to invalidate the models of the tabs involved.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashMap;
import java.util.Map;

import riskenv.ia.TheoreticalPriceSet;

import riskpstp.EnlargedCLSPscanTransporterITF.EnlargedCLSPscanListenerITF;

/**
 * Listener for requested scans.
 *
 */
class ScanResultListener implements EnlargedCLSPscanListenerITF {
	final EnlargedScanRequester owner;

	ScanResultListener(EnlargedScanRequester owner) {
		this.owner = owner;
	}

	@Override
	public void onEnlargedCLSPscanReady(double increment, TheoreticalPriceSet... tps) {
		RiskNavHost host = Messages.getActiveHost();
		// Without an active host the results are dropped, and their pending entries remain.
		if (host == null) {
			LogWriter.Warn(this, "Already closed RiskNav session!");
			return;
		}

		TpsRegistry personality = host.getPersonality();
		Map<ContractID, TabCategory> affected = new HashMap<>();
		for (TheoreticalPriceSet priceSet : tps) {
			ContractID conid = priceSet.getConid();
			TpsContract contract = personality.getTpsContract(conid, null);
			// Contracts that are not in the registry are skipped and keep their pending entry.
			if (contract == null) {
				continue;
			}

			contract.applyPriceSet(priceSet);
			owner.pendingContracts.remove(conid);
			affected.put(conid, contract.getTabCategory());
		}

		// An empty map leads to no model updates.
		owner.dispatchUpdates(host, affected);
	}
}
