/*
 * Forwards an action event to CountryEditorDialog.selectFor for the dialog given at construction,
 * so the static selection logic runs for that instance.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectActionListener
implements ActionListener {
	SelectActionListener( final CountryEditorDialog countryEditorDialog) {
		this.window = countryEditorDialog;
	}
	@Override
    public void actionPerformed( final ActionEvent e) {
		CountryEditorDialog.selectFor( window);
    }
	private final CountryEditorDialog window;
}
