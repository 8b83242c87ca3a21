/*
 * Holds a frame and its contract ids so the drill-down can run later. Both are passed unchanged to
 * drillDownIds when the task runs.
 */
package com.solvirix.riskNav;

/** Runs {@link PortfolioAnalysisFrame#drillDownIds(PortfolioAnalysisFrame, int[])}
 * with the given ids */
class IntArrayTask implements Runnable {
	final PortfolioAnalysisFrame owner;
	final int[] contractIDs;
	IntArrayTask(PortfolioAnalysisFrame owner, int[] contractIDs) {
		this.owner = owner;
		this.contractIDs = contractIDs;
	}
	@Override public void run() {
		PortfolioAnalysisFrame.drillDownIds(owner, contractIDs);
	}
}
