package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.PopupMenuAdapter;

import javax.swing.event.PopupMenuEvent;

/**
 * Executes a {@link Runnable} when its menu is about to display the popup.
 */
class RunOnPopupShowSecond extends PopupMenuAdapter {
	final ReportMenu2 menu;
	final Runnable action;

	RunOnPopupShowSecond(ReportMenu2 m, Runnable r) {

		menu = m;
		action = r;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

		// Runs on every popup show; the held menu reference is not used here.
		action.run();
	}

}
