package com.solvirix.riskNav;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Reacts to tab selection by passing the selected index to the owner window.
 */
class TabSelectionListener implements ChangeListener {

	final RiskNavWindow owner;

	TabSelectionListener(RiskNavWindow owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The index is read from the pane rather than the event; it is -1 when no tab is selected.
		final int index = RiskNavWindow.getTabbedPane(owner).getSelectedIndex();
		RiskNavWindow.selectTabIndex(owner, index);
	}
}
