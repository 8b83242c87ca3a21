package com.solvirix.riskNav.view.menu;

import com.ib.jolt.gui.PopupMenuAdapter;

import javax.swing.event.PopupMenuEvent;

/**
 * Executes a {@link Runnable} when its menu is about to display the popup.
 */
class RunOnPopupShow extends PopupMenuAdapter {
	final ReportMenu2 menu;
	final Runnable action;

	RunOnPopupShow(ReportMenu2 m, Runnable r) {

		menu = m;
		action = r;
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

		// Runs on every popup show, on the event dispatch thread.
		action.run();
	}
}
