package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class OpenedRegisterListener extends WindowAdapter {

	final ScaleDialog owner;

	OpenedRegisterListener(ScaleDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		// Registered on first open only; the window opened event fires once per window.
		MenuItemFactory.getInstance().addFontListener2(owner);
	}
}
