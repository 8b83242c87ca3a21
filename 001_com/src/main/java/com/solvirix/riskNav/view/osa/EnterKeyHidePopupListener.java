/*
 * Closes the owner's combo box popup when Enter is released, acting on key release rather than on
 * key press.
 */
package com.solvirix.riskNav.view.osa;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyHidePopupListener extends KeyAdapter 
{
	final OsaDialogLauncher owner;
	
	EnterKeyHidePopupListener(OsaDialogLauncher outerClass) {
		owner = outerClass;
	}

	@Override
	public void keyReleased(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.VK_ENTER)
			OsaDialogLauncher.getComboBox(owner).hidePopup();
	}
	
}
