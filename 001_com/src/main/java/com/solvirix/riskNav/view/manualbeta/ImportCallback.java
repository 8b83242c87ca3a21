package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import java.util.Map;

import riskenv.IaAdapterIf;

/**
 * Callback that receives imported beta data and applies it to the value model.
 *
  */
class ImportCallback implements IaAdapterIf.BetaImporterIf	{
final ImportTask owner;

ImportCallback( ImportTask it) {
	owner = it;
}

@Override
public void onBetaRetrieved( final Map<ContractID, Double> result) {
	// The result is applied through a scheduled task, not on the importer's calling thread.
	Messages.schedule(new ApplyImportedBetasTask( this, result), -100L);
}
}
