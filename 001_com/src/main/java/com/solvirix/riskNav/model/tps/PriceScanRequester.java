package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import riskenv.Directory;

import riskpstp.EnlargedCLSPscanTransporterITF;
import riskpstp.EnlargedCLSPscanTransporterITF.EnlargedCLSPscanListenerITF;

/**
 * Requests {@link TheoreticalPriceSet}s for specific {@link ContractID}s and their {@link ContractPosition}s.
 */
public class PriceScanRequester {
	// Data
	private final Set<ContractID> pendingContracts = Collections.synchronizedSet(new HashSet<>());
	private final EnlargedCLSPscanTransporterITF transporter;
	private final EnlargedCLSPscanListenerITF listener = new EnlargedScanListener(this);

	public PriceScanRequester() {
		// One transporter is created per requester, and all of its scans report to the single
		// listener below.
		this.transporter = Directory.getInstance().getIaAdapter().createEnlargedCLSPscanTransporter();
	}

	/**
	 * Asynchronously sends partial enlarged CLSP price scan request to the server, unless a request for the same
	 * contract is still pending.
	 * <p>
	 * Upon completion of the call, the corresponding {@link ContractPosition}s will receive the computed
	 * {@link TheoreticalPriceSet}s.
	 *
	 * @param ITM              contract used as "index"
	 * @param pos              contract for which the {@link TheoreticalPriceSet} will be calculated
	 * @param maxRequestedSize maximum size of the price set
	 */
	@SuppressWarnings("boxing")
	void requestScan(final ContractID ITM, final ContractID pos, final double maxRequestedSize) {
		// The check and the add are two separate steps on the synchronized set, so two callers
		// racing on the same contract can both pass the check and both send a request.
		boolean pendingRequest = this.pendingContracts.contains(pos);
		if (pendingRequest) {
			return;
		}
		// Marks the contract as pending until the listener receives a price set for it; if no
		// price set ever comes back for this contract, later scans for it stay suppressed.
		this.pendingContracts.add(pos);

		// The request holds exactly one index contract mapped to one position contract; results
		// arrive on the shared listener.
		this.transporter.requestEnlargedCLSPScan(this.listener, maxRequestedSize, Collections.singletonMap(
				ITM,
				Collections.singleton(pos)));
	}

	/**
	 * Clears the state of each manager that shows one of the given contracts, in any
	 * non-historical portfolio, under the tab category recorded for that contract.
	 */
	private void refreshPositions(final RiskNavHost nav,
			final Map<ContractID, TabCategory> requestedPositions) {
		// This is a set, so a manager reached through several contracts or portfolios is cleared
		// only once.
		Set<AbstractTpsManager> managers = new HashSet<>();

		for (Map.Entry<ContractID, TabCategory> entry : requestedPositions.entrySet()) {
			final ContractID cid = entry.getKey();

			final TabCategory ratio = entry.getValue();

			find_portfolio: for (Portfolio p : nav.getPositions()) {
				if (p.isHistorical()) {
					continue;
				}

				Set<?> pos = p.getPositionsFor(cid);
				if (pos != null && !pos.isEmpty()) {
					TabDataSource source = p.getTabSource().getSource(ratio);
					// A portfolio that has no data source for this category is skipped; the search
					// goes on with the other portfolios.
					if (source == null) {
						continue find_portfolio;
					}

					AbstractTpsManager mgr = source.getModel();

					if (mgr != null) {
						managers.add(mgr);
					}
				}
			}
		}

		for (AbstractTpsManager mgr : managers) {
			mgr.clearState();
		}
	}

	/**
	 * Returns the live synchronized set and not a copy; the listener removes finished contracts
	 * through it.
	 */
	Set<ContractID> getPendingContracts() {
		return this.pendingContracts;
	}

	void refreshPositionsFor(final RiskNavHost nav, final Map<ContractID, TabCategory> requestedPositions) {
		refreshPositions(nav, requestedPositions);
	}
}
