/*
 * Handles a loaded contract by storing its description in the owner's label cache, then selecting
 * a contract entry built from the cached label and repopulating the combo.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.ContractReceiverIf;
import com.solvirix.riskNav.view.menu.ReferenceContract;

/**
 * Receives contracts which have been loaded.
 */
class ContractReceiver implements ContractReceiverIf {

	final ContractSelectorPanel owner;

	private ContractReceiver( ContractSelectorPanel contractSelectorPanel) {
		this.owner = contractSelectorPanel;
	}

	@Override
	public void onContractReceived( ContractID contractID, String desc) {
		// The label must be cached first because the entry built below reads it back from the
		// cache.
		ContractSelectorPanel.getLabelCacheOf( owner ).setLabel( contractID, desc );

		ReferenceContract entry = ReferenceContract.ofContract( contractID, ContractSelectorPanel.getLabelCacheOf( owner ).getLabel( contractID ));
		ContractSelectorPanel.selectMatchingOf( owner, ReferenceContract.selected( entry ));
		ContractSelectorPanel.populateComboOf( owner );
	}
}
