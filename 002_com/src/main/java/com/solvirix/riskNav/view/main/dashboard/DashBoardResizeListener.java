/*
 * Forwards every resize of the watched component to StatusBarView.onResized for the owning view,
 * ignoring the event's details.
 */
package com.solvirix.riskNav.view.main.dashboard;

import com.solvirix.riskNav.view.main.StatusBarView;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * forwards resize events of the dashboard to its panel.
 */
public class DashBoardResizeListener extends ComponentAdapter {

	final StatusBarView owner;

	public DashBoardResizeListener(StatusBarView owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		StatusBarView.onResized(owner);
	}
}
