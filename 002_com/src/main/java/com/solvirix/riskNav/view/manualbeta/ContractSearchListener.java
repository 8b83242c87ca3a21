/*
 * Runs a contract search from the text typed in the owner's combo editor, handing that text, the
 * combo and the owner's label listener to a selector that the IA adapter creates for the owner
 * panel.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.log.LogWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

class ContractSearchListener implements ActionListener {

	final ContractSelectorPanel owner;
	
	private ContractSearchListener( ContractSelectorPanel contractSelectorPanel) {
		this.owner = contractSelectorPanel;
	}

	@Override
	public void actionPerformed( ActionEvent aE) {
		Object itemObject = ContractSelectorPanel.comboBoxOf( owner ).getEditor().getItem();

		String itemString;
		// A non-String editor item is logged and converted with toString, or to an empty string
		// when it is null.
		if ( itemObject instanceof String) {
			itemString = (String)itemObject;
		} else {
			LogWriter.Warn( this, "Unexpected combo item from manual beta editor", itemObject );
			itemString = itemObject == null ? "" : itemObject.toString();
		}

		Directory.getInstance().getIaAdapter().createReferenceContractSelector( owner ).selectContract(
				ContractSelectorPanel.comboBoxOf( owner ),
				itemString,
				ContractSelectorPanel.labelListenerOf( owner ));
	}
}
