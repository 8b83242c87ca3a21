/*
 * Opens the popup of the owning ComboMenuButton on every mouse click, with no check of the button
 * or the click count.
 */
package com.solvirix.riskNav.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ClickActivateListener 	extends MouseAdapter {
	final ComboMenuButton owner;

	ClickActivateListener(ComboMenuButton owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		ComboMenuButton.showPopupFor(this.owner);
	}
}
