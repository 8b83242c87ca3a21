/*
 * Hides the text popup of the owning ComponentFactory when Enter is released; every other key
 * leaves it open.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class TextPopupKeyListener extends KeyAdapter {

	final ComponentFactory owner;

	TextPopupKeyListener(ComponentFactory owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			ComponentFactory.getTextPopup(owner).hidePopup();
	}

}
