/*
 * Each list selection event, including adjusting ones, goes to
 * DynamicListComponent.onSelectionChanged, the same handler that ItemChangeListener calls.
 */
package com.solvirix.riskNav.util;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {
	final DynamicListComponent component;

	SelectionListener(DynamicListComponent component) {
		this.component = component;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		DynamicListComponent.onSelectionChanged(component);
	}
}
