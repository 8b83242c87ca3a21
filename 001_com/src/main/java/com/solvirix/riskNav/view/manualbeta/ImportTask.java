package com.solvirix.riskNav.view.manualbeta;

import riskenv.Directory;

/**
 * Initiates CSV import of beta values for this reference contract.
 *
  */
class ImportTask implements Runnable {
final RefConAccordionItem owner;

ImportTask( RefConAccordionItem r) {
	owner = r;
}

@Override
public void run() {
	// The parent panel is passed to the importer, and results come back through the callback.
	Directory.getInstance().getIaAdapter().importManualBetaFromCsv( owner.parent, new ImportCallback( this) );
}
}
