package com.solvirix.riskNav;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the owner's selected tab in step with the tabbed pane.
 */
class TabSelectionListener implements ChangeListener {

	final RiskNavHost owner;
	TabSelectionListener(final RiskNavHost owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		JTabbedPane tab = RiskNavHost.getTabPane(owner);
		// Can be -1 when no tab is selected; selectTab receives it unchanged.
		final int index = tab.getSelectedIndex();
		RiskNavHost.selectTab(owner, index);
	}
}
