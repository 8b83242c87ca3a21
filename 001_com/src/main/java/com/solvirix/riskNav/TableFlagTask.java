/*
 * Shows or hides positions on the scan plots' legend toolbar. When getCallGuard gives null, it
 * first updates the count label, and it does nothing if there is no toolbar.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.theoreticalPrice.PlotLegendPanel;

class TableFlagTask implements Runnable {

	final boolean enabled;
	final RiskNavContext owner;
	
	TableFlagTask(final RiskNavContext dlg, final boolean enable) {
		this.owner = dlg;
		this.enabled = enable;
	}

	public void run() {
		RiskNavConstants[] g = RiskNavFrame.getCallGuard();
		PlotLegendPanel panel = owner.getScanPlotsView().getToolbar();
		if (g == null) {
			if (panel == null) {
				return;
			}
			panel.updateCountLabel();
		}
		panel.setPositionsVisible(enabled);
	}
}
