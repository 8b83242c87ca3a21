/*
 * Shows the owning updater's current margin result for its portfolio on the owner's panel.
 */
package com.solvirix.riskNav.view.main;

class ReloadTask3 implements Runnable {

	ReloadTask3( StatusUpdater o) {
		owner = o;
	}

	@Override
	public void run() {
		StatusBarView.showMarginResult( owner.panel, StatusUpdater.getResult( owner), owner.portfolio, false, true);
	}


	final StatusUpdater owner;
}
