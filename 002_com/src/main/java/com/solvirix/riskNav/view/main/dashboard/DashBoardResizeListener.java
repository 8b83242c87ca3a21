package com.solvirix.riskNav.view.main.dashboard;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * forwards resize events of the dashboard to its panel.
 */
class DashBoardResizeListener extends ComponentAdapter {

	/**
	 * Panel notified on every resize; never null-checked here.
	 */
	final DashboardPanel owner;

	DashBoardResizeListener(DashboardPanel owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Called for every resize event, so the panel's handler runs once per size change.
		DashboardPanel.onResized(owner);
	}
}
