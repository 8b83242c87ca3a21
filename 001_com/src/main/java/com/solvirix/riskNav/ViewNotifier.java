/*
 * Forwards the tab model's filter, issuer and tab changes to the context's scan plots. It looks
 * the plots up afresh on each call and does nothing when the context has none.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotsView;

/**
 * Tells the window's scan plots that the tab model's filter, issuer or tab changed: their axis
 * labels and legend follow the filter, the underlying and the tab; a new tab reloads them.
 */
public class ViewNotifier {

	private final RiskNavContext context;

	public ViewNotifier(RiskNavContext context) {
		this.context = context;
	}

	public void filterChanged() {
		final ScanPlotsView plots = context.getScanPlotsView();
		if (plots != null) {
			// Only filter changes pass true as the first flag; issuer and tab changes pass false.
			plots.updateCharts(true, true);
		}
	}

	public void issuerChanged() {
		final ScanPlotsView plots = context.getScanPlotsView();
		if (plots != null) {
			plots.updateCharts(false, true);
		}
	}

	public void tabChanged() {
		final ScanPlotsView plots = context.getScanPlotsView();
		if (plots != null) {
			plots.reloadCharts();
			plots.updateCharts(false, true); // the axis labels name the new tab, and the curves of the tab left give way to the new tab's
		}
	}
}
