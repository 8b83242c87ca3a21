/*
 * Runnable that only calls ResolvModel.refresh, so refresh can be passed wherever a Runnable is
 * accepted.
 */
package com.solvirix.riskNav.model;

class ResolvModelRefresher implements Runnable {
	final ResolvModel resolvModel;

	ResolvModelRefresher(ResolvModel resolvModel) {
		this.resolvModel = resolvModel;
	}

	@Override
	public void run() {
		resolvModel.refresh();
	}
}
