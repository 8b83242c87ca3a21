/*
 * On each mouse click, reloads margin data for the portfolio through
 * OdmMarginHelper.updateFromSession. The portfolio is held weakly, so this listener does not keep
 * it from being collected, and clicks after that do nothing.
 */
package com.solvirix.riskNav.view.main.dashboard;

import com.solvirix.riskNav.view.main.StatusBarView;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.ondemand.OdmMarginHelper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;

public class PortfolioClickListener extends MouseAdapter {

	final WeakReference<Portfolio> portfolioRef;
	final StatusBarView owner;

	public PortfolioClickListener(StatusBarView owner, WeakReference<Portfolio> portfolioRef) {
		this.owner = owner;
		this.portfolioRef = portfolioRef;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Portfolio portfolio = portfolioRef.get();
		if (portfolio == null)  // portfolio already collected
			return;
		OdmMarginHelper.updateFromSession(portfolio);
	}
}
