/*
 * On activation, selects the combo entry in the owning ReferenceMarginTypeDialog whose TradingType
 * matches the owner's current one. It then registers the dialog for font changes. With a non-null
 * AppState.token() this runs only while the ready flag is set, and the flag is cleared first, so
 * it runs once per setReady(true).
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.TradingType;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ComboBoxModel;

class TradingTypeWindowListener extends WindowAdapter {

	final ReferenceMarginTypeDialog owner;

	TradingTypeWindowListener(ReferenceMarginTypeDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		String guard = AppState.token();
		boolean ready = ReferenceMarginTypeDialog.isReady(this.owner);
		if (guard != null) {
			if (!ready)
				return;

			ReferenceMarginTypeDialog.setReady(this.owner, false);
		}

		ComboBoxModel model = ReferenceMarginTypeDialog.getTypeCombo(owner).getModel();
		TradingType type = ReferenceMarginTypeDialog.getOwner(owner).getTradingType();

		// The scan stops at the first matching item; if no item matches, the selection is left
		// unchanged. For example, with three items and the current type at index 2,
		// setSelectedIndex(2) is called.
		for (int i = 0, n = model.getSize(); i < n; i++) {
			if (guard == null)
				return;

			if (((TradingTypeItem) model.getElementAt(i)).getTradingType() != type)
				continue;

			ReferenceMarginTypeDialog.getTypeCombo(owner).setSelectedIndex(i);
			break;
		}

		MenuItemFactory.getInstance().addFontListener(owner);
	}
}
