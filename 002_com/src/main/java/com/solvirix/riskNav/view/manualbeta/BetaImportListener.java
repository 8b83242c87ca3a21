/*
 * Wraps each beta map retrieved by the importer in a BetaRetrievedTask and passes it to
 * Messages.execute, so the owning item's model is updated by that task rather than inside the
 * callback.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

import riskenv.IaAdapterIf;

class BetaImportListener implements IaAdapterIf.BetaImporterIf {
	final ManualBetaRefContractItem owner;
	BetaImportListener(ManualBetaRefContractItem owner) {
		this.owner = owner;
	}
	@Override
	public void onBetaRetrieved(final Map<ContractID, Double> betas) {
		Messages.execute(new BetaRetrievedTask(this, betas), -100L);
	}
}
