/*
 * Clears the dialog reference held by the owning SingleDialogOpener once its window has closed, so
 * the opener no longer points at the closed dialog.
 */
package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClosedResetListener extends WindowAdapter {

	final SingleDialogOpener owner;

	ClosedResetListener(SingleDialogOpener owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosed(WindowEvent e) {
		SingleDialogOpener.setDialog(this.owner, null);
	}
}
