/*
 * Hides the search popup of the owning ComponentFactory when Enter is released; other keys are
 * ignored.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class SearchPopupKeyListener extends KeyAdapter {

	final ComponentFactory owner;

	SearchPopupKeyListener(ComponentFactory owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			ComponentFactory.getSearchPopup(owner).hidePopup();
		}
	}
}
