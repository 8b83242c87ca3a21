/*
 * Adapts accordion model events to an accordion panel, forwarding item changes, removals and
 * resets to the panel's static invoke methods with the same item and row.
 */
package com.solvirix.riskNav.view.manualbeta;

class ItemListenerAdapter implements AccordionListener<BooleanStateModel>	{
final AccordionPanel owner;

ItemListenerAdapter( AccordionPanel ai) {
	owner = ai;
}

@Override
public void itemChanged( BooleanStateModel c, int row) {
	AccordionPanel.invokeAddItem( owner, c, row);
}

@Override
public void itemRemoved(int row) {
	AccordionPanel.invokeRemoveItem( owner, row);
}

@Override
public void itemsReset() {
    AccordionPanel.invokeReset( owner);
}
}
