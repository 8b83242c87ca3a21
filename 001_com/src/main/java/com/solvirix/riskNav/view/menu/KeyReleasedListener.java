/*
 * Forwards every key release, whatever the key, to InputPanel.handleKeyReleased for the owning
 * panel.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleasedListener extends KeyAdapter {

	final InputPanel owner;

	KeyReleasedListener(InputPanel owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		InputPanel.handleKeyReleased(owner);
	}


}
