/*
 * Sends enlarged scan requests for single contracts through a transporter taken from the
 * directory's adapter, and invalidates aggregation models once the results come back. requestScan
 * records each contract in pendingContracts so that a contract still awaiting results is not
 * requested again. ScanResultListener is passed with every request; it clears pending entries as
 * price sets are applied and then calls dispatchUpdates. dispatchUpdates finds the models of
 * visible portfolios that hold legs in the affected contracts.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import riskenv.Directory;

import riskpstp.EnlargedCLSPscanTransporterITF;
import riskpstp.EnlargedCLSPscanTransporterITF.EnlargedCLSPscanListenerITF;

/**
 * Requests enlarged CLSP scans and invalidates the affected models when the results arrive.
 *
 */
public class EnlargedScanRequester {
	/**
	 * Package-visible so the listener can remove finished contracts; each single add, contains or
	 * remove call is synchronized on the set.
	 */
	final Set<ContractID> pendingContracts = Collections.synchronizedSet(new HashSet<ContractID>());
	private final EnlargedCLSPscanTransporterITF transporter;
	/**
	 * One listener serves every request and calls back into this requester.
	 */
	private final EnlargedCLSPscanListenerITF listener = new ScanResultListener(this);

	public EnlargedScanRequester() {
		transporter = Directory.getInstance().getIaAdapter().createEnlargedCLSPscanTransporter();
	}

	/**
	 * The request carries a one-entry map from the underlying to a one-contract set, together with
	 * the given increment.
	 */
	void requestScan(ContractID undl, ContractID contract, double increment) {
		boolean pending = pendingContracts.contains(contract);
		if (pending) {
			return;
		}

		pendingContracts.add(contract);

		transporter.requestEnlargedCLSPScan(listener, increment, Collections.singletonMap(undl, Collections.singleton(contract)));
	}

	void dispatchUpdates(RiskNavHost host, Map<ContractID, TabCategory> affected) {
		// Models are gathered in a set first, so two affected contracts held in the same portfolio
		// tab lead to a single onContractDirty call.
		Set<BaseAggregationModel> toUpdate = new HashSet<>();
		for (Map.Entry<ContractID, TabCategory> entry : affected.entrySet()) {
			final ContractID contract = entry.getKey();
			final TabCategory tabCategory = entry.getValue();
			for (Portfolio portfolio : host.getSessions()) {
				if (portfolio.isHidden()) {
					continue;
				}

				// Portfolios without legs in the contract are skipped, and a null leg set counts
				// as empty.
				Set<?> legs = portfolio.getLegs(contract);
				if (legs != null && !legs.isEmpty()) {
					// The tab is looked up by the category recorded for the contract, and
					// portfolios without such a tab are skipped.
					NavContext ctx = portfolio.getTabs().findTab(tabCategory);
					if (ctx == null) {
						continue;
					}

					BaseAggregationModel model = ctx.getAggregationModel();
					if (model != null) {
						toUpdate.add(model);
					}
				}
			}
		}

		for (BaseAggregationModel model : toUpdate) {
			model.onContractDirty();
		}
	}

}
