/*
 * Forwards an action event to CountryEditorDialog.closeFor for the dialog given at construction,
 * so the static close logic acts on that instance.
 */
package com.solvirix.riskNav.view.menu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener
implements ActionListener {
    CloseActionListener( final CountryEditorDialog countryEditorDialog) {
    	window = countryEditorDialog;
	}
	@Override
    public void actionPerformed( final ActionEvent e) {
    	CountryEditorDialog.closeFor( window);
    }
	private final CountryEditorDialog window;
}
