/*
 * Button action that hands cancellation to the dialog, which restores the saved sizes, notifies
 * listeners if there was a change, and hides itself.
 */
package com.solvirix.riskNav.view.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction extends AbstractAction {
	final PositionIncrementDialog dialog;

	CancelAction(PositionIncrementDialog s01, String name) {
		super(name);
		dialog = s01;
	}

	@Override public void actionPerformed(final ActionEvent e) {
		dialog.cancel();
	}
}
