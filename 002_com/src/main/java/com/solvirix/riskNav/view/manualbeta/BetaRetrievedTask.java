/*
 * Applies an imported beta map to the owning item's model: first removeExcluded with the map's
 * contract keys, then setValues with the whole map.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.util.Map;

class BetaRetrievedTask implements Runnable {
	final BetaImportListener owner;
	final Map betas;
	BetaRetrievedTask(BetaImportListener owner, Map betas) {
		this.owner = owner;
		this.betas = betas;
	}
	@Override
	public void run() {
		((BetaValueModel) owner.owner.model).removeExcluded(betas.keySet());
		owner.owner.model.getModel().setValues(betas);
	}
}
