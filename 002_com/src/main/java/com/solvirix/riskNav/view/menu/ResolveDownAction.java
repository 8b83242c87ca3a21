package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * {@link Action} to set down resolve direction for contract selection
 */
class ResolveDownAction extends ContractStore
{
	final ReferenceContractDialog.ReferenceContractCombo combo;

	/**
	 * Constructor.
	 * @param contractComboBoxRight the combo box whose resolve direction is set
	 * @param action the wrapped action
	 */
	public ResolveDownAction(ReferenceContractDialog.ReferenceContractCombo contractComboBoxRight, Action action)
	{
		super(action);
		this.combo = contractComboBoxRight;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The direction is set to DOWN only while the wrapped action runs and goes back to NONE
		// afterwards, unless the delegate throws, in which case it stays DOWN.
		ReferenceContractDialog.ReferenceContractCombo.setResolveDirection(combo, ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.DOWN);
		delegate.actionPerformed(e);
		ReferenceContractDialog.ReferenceContractCombo.setResolveDirection(combo, ReferenceContractDialog.ReferenceContractCombo.ResolveDirection.NONE);
	}
}
