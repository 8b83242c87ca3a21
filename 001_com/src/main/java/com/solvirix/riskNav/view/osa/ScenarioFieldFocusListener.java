/*
 * Selects the whole text of the owner's editor each time it gains focus, so typing replaces the
 * old value.
 */
package com.solvirix.riskNav.view.osa;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ScenarioFieldFocusListener extends FocusAdapter 
{
	final SelectAllCellEditor owner;
	
	ScenarioFieldFocusListener(SelectAllCellEditor outerClass) {
		owner = outerClass;
	}

	@Override
	public void focusGained(FocusEvent event) {
		SelectAllCellEditor.selectEditorTextOf(owner);
	}

}
