package com.solvirix.riskNav.view.menu;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;

/** Listens for activation and closing of the contract dialog window.
 *  - Activation refills the contract combo from the contract source
 *  - Closing disposes the dialog.
 */
final class ContractDialogWindowListener extends WindowAdapter
{
	final ReferenceContractDialogContent panel;


	ContractDialogWindowListener(ReferenceContractDialogContent panel)
	{
		this.panel = panel;
	}


	@Override
	public void windowActivated(WindowEvent e)
	{
		// Activation only re-reads the contracts when no control flags are set and changes are not
		// being ignored; otherwise the combo is rebuilt from the list as it stands.
		int[] flags = AbstractReportMenu.getFlags();
		boolean ignoringChanges = ReferenceContractDialogContent.isIgnoringChanges(panel);

		if (flags == null)
		{
			if (ignoringChanges)
				return;

			// Set before reloading so that later activations skip the reload while changes are
			// ignored.
			ReferenceContractDialogContent.setIgnoringChanges(panel, true);
			// re-read the contracts from the source
			ReferenceContractDialogContent.getContractList(panel).clear();
			ReferenceContractDialogContent.getContractList(panel).addAll(ReferenceContractDialogContent.getContractSource(panel).buildItems());
		}

		ReferenceContractDialogContent.getContractCombo(panel).setModel(new DefaultComboBoxModel<>
				(ReferenceContractDialogContent.getContractList(panel).toArray(new ReferenceContractOption[0])));
		ReferenceContractDialogContent.getContractSource(panel).selectDefault();
		panel.updateFonts();
	}


	@Override
	public void windowClosing(WindowEvent e)
	{
		// The selection is checked before dispose, while the dialog's components still exist.
		ReferenceContractDialogContent.checkSelectionOf(panel);
		panel.getDialog().dispose();
	}
}
