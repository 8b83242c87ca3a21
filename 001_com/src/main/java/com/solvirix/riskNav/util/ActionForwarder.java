/*
 * Every action event goes to DynamicListComponent's static notifyActionListeners with the stored
 * component; the event object itself is ignored.
 */
package com.solvirix.riskNav.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owning DynamicListComponent.
 */
class ActionForwarder implements ActionListener {
	final DynamicListComponent component;

	ActionForwarder(DynamicListComponent component) {
		this.component = component;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		DynamicListComponent.notifyActionListeners(component);
	}
}
