/*
 * Opens the popup of the owning ComboMenuButton from the keyboard. Down always opens it, Space
 * opens it only while AppState.token() returns non-null, and other keys are ignored.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ActivateKeyListener extends KeyAdapter {
	final ComboMenuButton owner;

	ActivateKeyListener(ComboMenuButton owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		String guard = AppState.token();
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			ComboMenuButton.showPopupFor(this.owner);
			return;
		}

		if (guard == null || e.getKeyCode() != KeyEvent.VK_SPACE)
			return;

		ComboMenuButton.showPopupFor(this.owner);
	}
}
