/*
 * Confirms the position increment dialog by notifying its listeners, hiding it, then requesting a
 * report refresh.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {
	final PositionIncrementDialog dialog;

	OkAction(PositionIncrementDialog s0, String name) {
		super(name);
		dialog = s0;
	}

	@Override public void actionPerformed(final ActionEvent e) {
		PositionIncrementDialog.fireListenersOf(dialog);
		// Hiding comes before the refresh, so setVisible(false) has already cleared the dialog's
		// changed flag.
		dialog.setVisible(false);
		PositionIncrementDialog.refreshOf(dialog);
	}
}
