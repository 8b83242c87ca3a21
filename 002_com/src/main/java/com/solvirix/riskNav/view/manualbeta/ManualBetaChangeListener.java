/*
 * Keeps the owner panel's selection across a label change: the item selected when labels change is
 * remembered, and on the following state change the combo is refilled and that item selected
 * again.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.riskNav.view.menu.ReferenceContract;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Remembers the selected item when labels change and restores it after the combo is repopulated.
 */
class ManualBetaChangeListener implements LabelsChangeListener, ChangeListener {
	/**
	 * Stays null until labelsChanged first runs, so an earlier stateChanged applies a null
	 * selection.
	 */
	private ReferenceContract selectedNode;
	final ContractSelectorPanel owner;
	
	private ManualBetaChangeListener( ContractSelectorPanel contractSelectorPanel) {
		this.owner = contractSelectorPanel;
	}

	@Override
	public void labelsChanged( ChangeEvent e) {
		selectedNode = ContractSelectorPanel.getSelectedItemOf( owner );
	}

	@Override
	public void stateChanged( ChangeEvent e) {
		ContractSelectorPanel.populateComboOf( owner );
		// The selection is applied only after the combo is refilled, so the remembered item is
		// chosen among the new entries.
		ContractSelectorPanel.applySelectionOf( owner, selectedNode );
	}
}
