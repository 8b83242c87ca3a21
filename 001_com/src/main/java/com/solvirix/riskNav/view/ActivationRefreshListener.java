/*
 * Registers the owning PercentSettingsDialog as a font listener when its window is activated. With
 * a non-null AppState.token() this happens only while the open flag is set, and the flag is
 * cleared first so the next activation skips it. With a null token it registers on every
 * activation.
 */
package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivationRefreshListener extends WindowAdapter {

	final PercentSettingsDialog owner;

	ActivationRefreshListener(PercentSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		String guard = AppState.token();
		boolean open = PercentSettingsDialog.isOpen(this.owner);
		if (guard != null) {

			if (!open)
				return;

			PercentSettingsDialog.setOpen(this.owner, false);
		}
		MenuItemFactory.getInstance().addFontListener(owner);
	}
}
