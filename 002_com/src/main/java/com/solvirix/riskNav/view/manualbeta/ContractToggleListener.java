package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * When an item is selected from the contract selection panel by the user, the item is
 * toggled. If the item is pending, it is put back to being an existing contract.
 * Otherwise it is added to the contract store and remembered as the last added contract.
 */
class ContractToggleListener implements ActionListener {
	final ManualBetaAddRefContractItem manualBetaAddRefContractItem;
	ContractToggleListener( ManualBetaAddRefContractItem manualBetaAddRefContractItem) {
		this.manualBetaAddRefContractItem = manualBetaAddRefContractItem;
	}
	
	@Override
	public void actionPerformed( ActionEvent e) {
		ContractID selected = ManualBetaAddRefContractItem.getPanel( manualBetaAddRefContractItem ).getSelectedContract();
		if ( toggleSelection( selected )) {
			manualBetaAddRefContractItem.refresh();
		}
	}

	/**
	 * Returns true only when something changed, so the caller refreshes only then.
	 */
	private boolean toggleSelection( ContractID contractId ) {
		// A pending contract is taken out of the pending set and restored as existing, then its
		// view is refreshed at once.
		if ( ManualBetaAddRefContractItem.getRowModel( manualBetaAddRefContractItem ).isPending( contractId )) {
			ManualBetaAddRefContractItem.getRowModel( manualBetaAddRefContractItem ).removePending( contractId );
			ManualBetaAddRefContractItem.getRowModel( manualBetaAddRefContractItem ).restoreExisting( contractId );
			ManualBetaAddRefContractItem.getRowModel( manualBetaAddRefContractItem ).getView().refresh();
			return true;
		}
		// Re-selecting the contract that was just added changes nothing
		if ( !Objects.equals( ManualBetaAddRefContractItem.getLastAddedContract( manualBetaAddRefContractItem ), contractId )) {
			// The contract store gets the contract and it is remembered, so selecting it again
			// right away does nothing.
			Messages.getContractStore().addContract( contractId );
			ManualBetaAddRefContractItem.setLastAddedContract( manualBetaAddRefContractItem, contractId );
			return true;
		}
		return false;
	}
}
