/*
 * Ends cell editing for the owning TextFieldEditorSupport from the keyboard. Tab cancels editing
 * in either mode, and Enter stops it only when the editor is formatted. Nothing happens while
 * AppState.token() is null.
 */
package com.solvirix.riskNav.view;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NavigationKeyListener extends KeyAdapter {

	final TextFieldEditorSupport owner;

	NavigationKeyListener(TextFieldEditorSupport owner) {
		this.owner = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		String guard = AppState.token();
		boolean formatted = TextFieldEditorSupport.isFormatted(owner);
		if (guard == null)
			return;

		if (formatted) {

			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				this.owner.fireEditingStopped();
				return;
			} else if (e.getKeyCode() == KeyEvent.VK_TAB) {
				this.owner.fireEditingCanceled();
			}
			return;
		}

		if (e.getKeyCode() == KeyEvent.VK_TAB)
			this.owner.fireEditingCanceled();
	}
}
