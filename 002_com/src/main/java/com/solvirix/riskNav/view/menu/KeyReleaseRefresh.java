/*
 * Calls the static SensitivityPanel.refresh with the stored panel each time a key is released on
 * the listened-to component.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyReleaseRefresh extends KeyAdapter {

	final SensitivityPanel searchBox;

	KeyReleaseRefresh(SensitivityPanel spanel) {

		searchBox = spanel;
	}


	@Override
	public void keyReleased(KeyEvent e) {
		SensitivityPanel.refresh(searchBox);
	}

}
