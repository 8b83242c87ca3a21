/*
 * Forces a margin request for a portfolio held only through a weak reference, so registering this
 * listener on a component does not keep the portfolio reachable.
 */
package com.solvirix.riskNav.view.main;

import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

/**
 * Requests the margin of a weakly referenced portfolio.
 */
class WeakPortfolioActionListener implements ActionListener {

	WeakPortfolioActionListener ( StatusBarView p, WeakReference r ) {
		panel = p;
		portfolioRef = r;
	}

	@Override
	public void actionPerformed( ActionEvent e) {
		Portfolio pf = (Portfolio) portfolioRef.get();
		// Does nothing once the portfolio has been garbage collected.
		if ( pf != null) panel.requestMargin( pf, true);
	}

	final StatusBarView panel;
	final WeakReference portfolioRef;

}
