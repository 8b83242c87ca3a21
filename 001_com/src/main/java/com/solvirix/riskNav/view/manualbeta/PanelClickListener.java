package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards panel click events to the reference contract item.
 *
 */
class PanelClickListener extends MouseAdapter {

final RefConAccordionItem owner;

PanelClickListener( RefConAccordionItem r) {
	owner = r;
}

@Override
public void mouseClicked( MouseEvent e) {
	// Every click on the panel is passed on, with no check of button or click count.
	owner.handleClick();
}
}
