/*
 * Makes the FilterPanel's account label follow the panel's own visibility: shown when the panel is
 * shown and hidden when it is hidden.
 */
package com.solvirix.riskNav.view;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibilityListener extends ComponentAdapter {
	final FilterPanel owner;

	VisibilityListener(FilterPanel owner) {
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		FilterPanel.accountLabelOf(owner).setVisible(true);
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		FilterPanel.accountLabelOf(owner).setVisible(false);
	}
}
