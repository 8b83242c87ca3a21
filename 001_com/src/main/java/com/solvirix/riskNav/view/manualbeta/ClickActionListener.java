/*
 * Toggles the owning accordion toggle label on every mouse click through the static
 * AccordionToggleLabel.toggle.
 */
package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles click events and toggles the accordion.
 *
  */
class ClickActionListener extends MouseAdapter {
final AccordionToggleLabel owner;

ClickActionListener( AccordionToggleLabel s) {
	owner = s;
}

@Override
public void mouseClicked( MouseEvent e) {
	AccordionToggleLabel.toggle( owner);
}
}
