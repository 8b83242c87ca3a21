/*
 * Sets up font handling for the owning ConfidenceSettingsContent on window activation. It
 * registers the owner for font changes, applies the current font and sets the busy flag, so later
 * activations skip the setup. Nothing happens while AppState.token() is null.
 */
package com.solvirix.riskNav.view;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ActivationFontListener extends WindowAdapter
{

	final ConfidenceSettingsContent owner;

	ActivationFontListener(ConfidenceSettingsContent owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowActivated(WindowEvent e)
	{
		if (AppState.token() == null)
			return;

		if (ConfidenceSettingsContent.isBusy(this.owner))
			return;

		MenuItemFactory.getInstance().addFontListener(owner);
		this.owner.onFontChanged(null);
		ConfidenceSettingsContent.setBusy(this.owner, true);
	}
}
