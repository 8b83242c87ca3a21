/*
 * When the owning DecimalField loses focus, passes its current text back through setText, so that
 * method's handling runs again on what the user typed.
 */
package com.solvirix.riskNav.view;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
	final DecimalField owner;

	FocusRefreshListener(DecimalField owner) {
		this.owner = owner;
	}

	@Override
	public void focusLost(FocusEvent e) {
		owner.setText(owner.getText());
	}
}
