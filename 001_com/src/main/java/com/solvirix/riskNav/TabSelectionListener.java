/*
 * On every selection change of the owner's tab pane, passes the selected index (-1 when none) to
 * the main view's onTabSelected.
 */
package com.solvirix.riskNav;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabSelectionListener implements ChangeListener {

	final RiskNavContext owner;
	public TabSelectionListener(final RiskNavContext owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		JTabbedPane tab = RiskNavContext.getTabPane(owner);
		final int index = tab.getSelectedIndex();
		RiskNavContext.selectTab(owner, index);
	}
}
