/*
 * Sets the CountryEditorPanel instance active each time a watched window is activated.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowActivationAdapter extends WindowAdapter {

	@Override
	public void windowActivated(WindowEvent e) {

		CountryEditorPanel.getInstance().setActive(true);
	}
}
