/*
 * Swing action that refreshes the portfolio's context, unless the portfolio has been collected,
 * has no context or is running a scenario simulation.
 */
package com.solvirix.riskNav.util;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {

	final WeakReference<Portfolio> dbRef;	// weak, so the portfolio can be garbage collected

	RefreshAction(String actionName, WeakReference<Portfolio> dbRef) {
		super(actionName);
		this.dbRef = dbRef;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Portfolio riskNavDb = dbRef.get();
		if (riskNavDb == null)
			return;
		RiskNavContext ctx = riskNavDb.getContext();
		if (ctx != null) {
			// During a scenario simulation the refresh is skipped.
			if (riskNavDb.isScenarioSimulation()) {
				return;
			}

			ctx.refresh();
		}
	}

}
