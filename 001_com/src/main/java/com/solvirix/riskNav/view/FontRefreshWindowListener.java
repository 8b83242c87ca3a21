/*
 * Re-applies the current font to the owning ExpirySelectionDialog each time its window is
 * activated, by calling onFontChanged with null.
 */
package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FontRefreshWindowListener extends WindowAdapter {

	final ExpirySelectionDialog owner;

	FontRefreshWindowListener(ExpirySelectionDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		this.owner.onFontChanged(null);
	}
}
