/*
 * Hides the filter popup of the owning ComponentFactory when Enter is released; every other key is
 * left alone.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class FilterPopupKeyListener extends KeyAdapter {

	final ComponentFactory owner;

	FilterPopupKeyListener(ComponentFactory owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			ComponentFactory.getFilterPopup(owner).hidePopup();
	}

}
