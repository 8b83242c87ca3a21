package com.solvirix.riskNav.view.manualbeta;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens for state changes on the reference contract item.
 *
 * Updates the toggle label icon.
 *
  */
class StateChangeListener implements ChangeListener	{
final AccordionToggleLabel panel;
final RefConAccordionItem dialog;

StateChangeListener( RefConAccordionItem rcai, AccordionToggleLabel ai) {
	dialog = rcai;
	panel = ai;
}

@Override
public void stateChanged( ChangeEvent e) {
	// Any change on the item only refreshes the icon; the event content is not used.
	panel.updateIcon();
}
}
