/*
 * Calls setItem(null) on the referenced combo editor each time a mouse click reaches this
 * listener, clearing its item.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ItemClearAdapter extends MouseAdapter {

	final ReferenceComboEditor selector;

	ItemClearAdapter(ReferenceComboEditor m) {

		selector = m;
	}


	@Override
	public void mouseClicked(MouseEvent e) {

		selector.setItem(null);
	}
}
