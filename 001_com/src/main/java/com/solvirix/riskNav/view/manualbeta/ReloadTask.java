package com.solvirix.riskNav.view.manualbeta;

/**
 * Passes this reference contract item's selection to its parent and updates the parent's accordion.
 *
  */
class ReloadTask implements Runnable {
final RefConAccordionItem owner;

ReloadTask( RefConAccordionItem r) {
	owner = r;
}

@Override
public void run() {
	// The selection model is disabled before its selection is passed up to the parent.
	owner.getSelectionModel().setEnabled(false);
	owner.parent.setSelection( owner.getSelectionModel().getSelection());
	owner.parent.getItems().update();
}
}
