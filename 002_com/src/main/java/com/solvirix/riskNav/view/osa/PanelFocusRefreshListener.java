package com.solvirix.riskNav.view.osa;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listens to the editor component to catch when it gains focus.
 */
class PanelFocusRefreshListener extends FocusAdapter {
	final TextFieldCellEditor owner;

	PanelFocusRefreshListener(TextFieldCellEditor owner) { this.owner = owner; }

	@Override
	public void focusGained(FocusEvent fe) {
		// Selects the editor's text on every focus gain, so the next typing replaces it.
		TextFieldCellEditor.selectEditorTextOf(owner);
	}
}
