package com.solvirix.riskNav.view.osa;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listens to key events on the component in order to close the combo-box's popup when the ENTER key is pressed.
 */
class EnterKeyPopupCloser extends KeyAdapter {
	final ScenarioComboPanel owner;

	EnterKeyPopupCloser(ScenarioComboPanel owner) { this.owner = owner; }

	@Override
	public void keyReleased(KeyEvent ke) {
		// on return hit, close the popup
		if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
			ScenarioComboPanel.getComboBox(owner).hidePopup();
		}
	}
}
