/*
 * Receives completed price scan results and attaches each price set to the contract position that
 * the session's lookup finds for its contract. It removes that contract from the owner's pending
 * set and collects the position's ratio key. It then asks the owner to refresh the positions so
 * collected. Results that arrive after the session has closed are logged and dropped.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashMap;
import java.util.Map;

import riskenv.ia.TheoreticalPriceSet;

import riskpstp.EnlargedCLSPscanTransporterITF.EnlargedCLSPscanListenerITF;

/**
 * A price scan listener that will set the calculated price data, and refresh the respective positions according to the
 * ratio.
 */
class EnlargedScanListener implements EnlargedCLSPscanListenerITF {
	final PriceScanRequester owner;

	EnlargedScanListener(PriceScanRequester owner) {
		super();
		this.owner = owner;
	}

	/** @see EnlargedCLSPscanListenerITF#onEnlargedCLSPscanReady(double, TheoreticalPriceSet...) */
	@Override
	public void onEnlargedCLSPscanReady(final double maxRequestedSize, final TheoreticalPriceSet... priceSets) {
		RiskNavHost nav = Messages.getCurrentSession();
		if (nav == null) {
			LogWriter.Warn(this, "Already closed RiskNav session!");
			return;
		}

		final ContractLookup lookup = nav.getTpsModel();

		Map<ContractID, TabCategory> requestedPositions = new HashMap<>();
		for (TheoreticalPriceSet priceSet : priceSets) {
			ContractID cid = priceSet.getConid();

			ContractPosition position = lookup.find(cid, null);
			if (position == null) {
				continue;
			}
			position.setEnlargedPriceSet(priceSet);

			// Clearing the pending entry lets the owner's requestScan send a new request for this
			// contract.
			owner.getPendingContracts().remove(cid);

			// The ratio key is what the owner later uses to pick the tab data source whose manager
			// is cleared.
			requestedPositions.put(cid, position.getRatioKey());
		}

		owner.refreshPositionsFor(nav, requestedPositions);
	}
}
