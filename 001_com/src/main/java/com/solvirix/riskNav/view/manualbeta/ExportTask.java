package com.solvirix.riskNav.view.manualbeta;

import riskenv.Directory;

/**
 * Initiates CSV export of beta values for this reference contract.
 *
  */
class ExportTask implements Runnable {
final RefConAccordionItem owner;

ExportTask( RefConAccordionItem r) {
	owner = r;
}

@Override
public void run() {
	// Ending any edit in progress lets the merged values include the value being typed.
	owner.parent.commitEdits();
	Directory.getInstance().getIaAdapter().exportManualBetaToCsv( owner,
			owner.item.getMergedValues(), owner.item.getCurrentContractId());
}
}
