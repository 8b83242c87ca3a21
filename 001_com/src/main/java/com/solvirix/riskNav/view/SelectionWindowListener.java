/*
 * Keeps the ReferenceCurrencyDialog in step with its data store. Each activation selects the
 * stored currency in the combo, and the window's close request hides the dialog through
 * hideDialogFor.
 */
package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SelectionWindowListener extends WindowAdapter
{

	final ReferenceCurrencyDialog owner;

	SelectionWindowListener(ReferenceCurrencyDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
		ReferenceCurrencyDialog.getCurrencyCombo(this.owner)
				.setSelectedItem(ReferenceCurrencyDialog.getDataStore(this.owner).getCurrency());
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		ReferenceCurrencyDialog.hideDialogFor(this.owner);
	}

}
