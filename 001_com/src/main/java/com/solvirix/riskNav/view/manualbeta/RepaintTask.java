/*
 * Revalidates and then repaints its owning reference contract item when run.
 */
package com.solvirix.riskNav.view.manualbeta;

/**
 * Implements the repaint task
 *
  */
class RepaintTask implements Runnable {
final RefConAccordionItem owner;

RepaintTask( RefConAccordionItem r) {
	owner = r;
}

@Override
public void run() {
	owner.revalidate();
	owner.repaint();
}
}
