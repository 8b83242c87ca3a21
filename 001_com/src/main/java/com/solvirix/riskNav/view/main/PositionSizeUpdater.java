/*
 * Applies a user-edited position size: it stores a local chart edit, requests a refresh, then
 * passes the signed quantity to the portfolio if one exists.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;

public class PositionSizeUpdater {
	private final SensitivityView host;
	private final ContractEdits chart;
	private final RefreshTrigger refresher;

	public PositionSizeUpdater(SensitivityView host, ContractEdits chart, RefreshTrigger refresher) {
		this.host = host;
		this.chart = chart;
		this.refresher = refresher;
	}

	public void updatePosition(final ContractID symbol, final Integer qty) {
		// The chart stores the magnitude and the portfolio gets the sign: qty -5 stores 5 here and
		// sends -5 below. A null qty fails on unboxing.
		chart.putLocalEdit(symbol, Math.abs(qty));
		refresher.refreshOnChange();
		notifyPortfolio(symbol, qty);
	}

	private void notifyPortfolio(final ContractID symbol, final Integer qty) {
		final Portfolio portfolio = host.getPortfolio();
		if (portfolio != null) {
			portfolio.applyPositionChange(symbol, qty);
		}
	}
}
