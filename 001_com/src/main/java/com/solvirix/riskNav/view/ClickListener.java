/*
 * Toggles the popup of the owning MenuButton on every mouse click, whatever the button or click
 * count.
 */
package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickListener extends MouseAdapter {

	final MenuButton owner;

	ClickListener(MenuButton owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		this.owner.togglePopup();
	}
}
