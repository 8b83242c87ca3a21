package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

/**
 * Applies beta value edits for this contract to the value model.
 *
  */
class BetaEditListener implements ValueListener	{
final RefConAccordionItem owner;

BetaEditListener( RefConAccordionItem r) {
	owner = r;
}

@Override
public void onValueChanged( ContractID conId, Double val) {
	// Edits are stored as overrides, then the table is redrawn to show them.
	owner.item.setOverride( conId, val);
	owner.refreshTable();
}
}
