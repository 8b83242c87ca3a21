/*
 * Shows or hides the count on the TPS panel's plot legend when run, using the visibility given at
 * construction.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.view.legend.PlotLegend;

class TpsApplyTask implements Runnable {
	final RiskNavWindow owner;
	final boolean visible;

	TpsApplyTask(RiskNavWindow owner, boolean visible) {
		this.owner = owner;
		this.visible = visible;
	}

	@Override
	public void run() {
		PlotLegend tpsPlot = owner.getTpsPanel().getTpsPlot();
		boolean connected = RiskNavFrame.isFlagSet();
		PlotLegend entry = tpsPlot;
		// With RiskNavFrame.isFlagSet off, a null legend ends the task; otherwise the count label
		// is refreshed before visibility is set.
		if (!connected) {
			if (entry == null) {
				return;
			}
			tpsPlot.updateCountLabel();
			entry = tpsPlot;
		}
		entry.setCountVisible(visible);
	}
}
