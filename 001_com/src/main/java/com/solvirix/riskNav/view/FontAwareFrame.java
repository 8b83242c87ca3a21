/*
 * Base frame that follows font changes. Showing a hidden frame registers it with MenuItemFactory
 * and applies the current font before it appears, and dispose() unregisters it. While
 * AppState.token() is null, setVisible changes nothing.
 */
package com.solvirix.riskNav.view;

import javax.swing.JFrame;

import riskenv.FontChangeListenerIf;

public abstract class FontAwareFrame extends JFrame implements FontChangeListenerIf {

	@Override
	public void setVisible(boolean visible) {
		if (AppState.token() != null) {
			// Registration happens only on the hidden-to-shown change, so repeated
			// setVisible(true) calls do not register again.
			if (visible && !isVisible()) {
				MenuItemFactory.getInstance().addFontListener(this);
				onFontChanged(null);
			}
			super.setVisible(visible);
		}
	}

	@Override
	public void dispose() {
		MenuItemFactory.getInstance().removeFontListener(this);
		super.dispose();
	}

}
