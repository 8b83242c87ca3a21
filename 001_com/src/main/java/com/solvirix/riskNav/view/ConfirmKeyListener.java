/*
 * Toggles the popup of the owning MenuButton from the keyboard. Down always toggles it, Space
 * toggles it only when AppState.token() is non-null, and other keys do nothing.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class ConfirmKeyListener extends KeyAdapter {
	final MenuButton owner;

	ConfirmKeyListener(MenuButton owner) {
		this.owner = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		String guard = AppState.token();
		if (e.getKeyCode() == KeyEvent.VK_DOWN) {
			owner.togglePopup();
			return;
		}

		if (guard == null || e.getKeyCode() != KeyEvent.VK_SPACE)
			return;

		owner.togglePopup();
	}
}
