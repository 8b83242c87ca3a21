/*
 * Every item state change, whether a selection or a deselection, goes to
 * DynamicListComponent.onSelectionChanged for the component given at construction.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ItemChangeListener implements ItemListener {
	final DynamicListComponent component;

	ItemChangeListener(DynamicListComponent component) {
		this.component = component;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		DynamicListComponent.onSelectionChanged(component);
	}
}
