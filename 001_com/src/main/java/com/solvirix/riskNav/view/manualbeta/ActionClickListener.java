package com.solvirix.riskNav.view.manualbeta;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards click events to the new reference contract item.
 *
  */
class ActionClickListener extends MouseAdapter {

final NewRefContractItem owner;

ActionClickListener( NewRefContractItem i) {
	owner = i;
}

@Override
public void mouseClicked( MouseEvent e) {
	owner.handleClick();
}
}
