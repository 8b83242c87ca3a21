/*
 * Defers a drill-down: when run, it passes the stored row indexes to the owning frame's
 * drillDownContracts.
 */
package com.solvirix.riskNav;

class DrillDownTask implements Runnable {

	final PortfolioFrame owner;
	final int[] indexes;

	DrillDownTask(PortfolioFrame porForm, int[] indexes) {
		this.owner = porForm;
		this.indexes = indexes;
	}

	@Override
    public void run() {
	    owner.drillDownContracts(indexes);
    }
}
