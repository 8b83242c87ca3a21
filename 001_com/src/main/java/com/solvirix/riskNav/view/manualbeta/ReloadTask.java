package com.solvirix.riskNav.view.manualbeta;

/**
 * Removes this reference contract item: the item is hidden, its contract is pending removal in its
 * parent until the changes are saved, and the parent's accordion is updated.
 *
  */
class ReloadTask implements Runnable {
final RefConAccordionItem owner;

ReloadTask( RefConAccordionItem r) {
	owner = r;
}

@Override
public void run() {
	// The item is hidden before its contract is marked pending in the parent.
	owner.getItem().setActive(false);
	owner.parent.addPending( owner.getContract());
	owner.parent.getItems().update();
}
}
