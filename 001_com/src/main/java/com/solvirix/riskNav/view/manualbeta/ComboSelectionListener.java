/*
 * When the combo popup closes, fires a selection on the owner panel only if the combo's selected
 * item is a ReferenceContractOption; any other or null selection is ignored.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.gui.PopupMenuAdapter;
import com.solvirix.riskNav.view.menu.ReferenceContractOption;

import javax.swing.event.PopupMenuEvent;

class ComboSelectionListener extends PopupMenuAdapter {
	final ContractSelectPanel owner;

	ComboSelectionListener(ContractSelectPanel csp) {
		owner = csp;
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		final Object selected = ContractSelectPanel.getCombo( owner).getSelectedItem();
		if (selected instanceof ReferenceContractOption) {
			ContractSelectPanel.callFireSelection( owner, (ReferenceContractOption)selected);
		}
	}
}
