package com.solvirix.riskNav;

import com.solvirix.riskNav.db.Refreshable;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.main.MarginSensContainer;

import javax.swing.JPanel;

/** Refreshes the refreshable parts of the session's main panel */
class PanelRefreshTask implements Runnable {
	final RiskNavFrame owner;
	/** @param owner The session wrapper whose main panel is to be refreshed. */
	PanelRefreshTask(RiskNavFrame owner) {
		this.owner = owner;
	}
	/** {@inheritDoc} Refreshes the main view, the margin model and the exposure fee panel. */
	@Override public void run() {
		// Each part is optional; missing parts are skipped so the remaining ones still refresh.
		if (RiskNavFrame.getMainView(owner) == null)
			return;
		Refreshable refreshable = RiskNavFrame.getMainView(owner).getRefreshable();
		if (refreshable != null)
			refreshable.refresh();
		MarginSensContainer container = RiskNavFrame.getMainView(owner).getMarginSensContainer();
		if (container != null) {
			Refreshable margin = container.getMarginModel();
			if (margin != null)
				margin.refresh();
		}
		JPanel fee = RiskNavFrame.getMainView(owner).getPanel(RiskNavConstants.TabCategory.ExposureFee);
		// The fee panel is refreshed only when it implements Refreshable; a null panel also fails
		// this test.
		if (!(fee instanceof Refreshable))
			return;
		((Refreshable) fee).refresh();
	}
}
