/*
 * Registers the owning ScaleSettingsContent as a font listener when its window is opened; AWT
 * sends windowOpened only the first time a window is shown.
 */
package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OpenedRegisterListener extends WindowAdapter {

	final ScaleSettingsContent owner;

	OpenedRegisterListener(ScaleSettingsContent owner) {
		this.owner = owner;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		MenuItemFactory.getInstance().addFontListener(owner);
	}
}
