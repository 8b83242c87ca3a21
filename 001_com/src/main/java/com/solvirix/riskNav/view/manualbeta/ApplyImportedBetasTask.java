/*
 * Applies imported betas to the owning item's value model: it clears dirty marks for the imported
 * ids, sets each beta as an override, then copies the whole map into the model.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Map;

class ApplyImportedBetasTask	implements Runnable	{
final ImportCallback callback;
final Map betas;

ApplyImportedBetasTask( ImportCallback ic, Map b) {
	betas = b;
	callback = ic;
}

@Override
public void run() {
    // The value model is reached through the callback's import task and its reference contract
    // item.
    ContractValueModel valueModel = callback.owner.owner.item;
	valueModel.clearDirty( betas.keySet());
	// Imported betas are changes, as edits are (BetaEditListener), so OK writes them.
	for (Object id : betas.keySet())
		valueModel.setOverride( (ContractID) id, (Double) betas.get( id));
    callback.owner.owner.item.getModel().putAll( betas);
}
}
