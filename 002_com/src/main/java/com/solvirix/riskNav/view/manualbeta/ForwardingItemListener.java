/*
 * Relays item events to its accordion: a selected item is added at the given index, an index event
 * removes the item at that index, and clearing rebuilds the accordion's GUI.
 */
package com.solvirix.riskNav.view.manualbeta;

/**
 * Forwards item events to the owning accordion.
 */


class ForwardingItemListener implements ItemSelectionListener {
    final ManualBetaAccordion owner;

    ForwardingItemListener(ManualBetaAccordion owner) {
        this.owner = owner;
    }

    public void selectItem(ToggleStateModel item, int ix) {
        ManualBetaAccordion.addItemAt(this.owner, item, ix);
    }

    @Override
    public void onIndexSelected(int ix) {
        ManualBetaAccordion.removeItemAt(this.owner, ix);
    }

    @Override
    public void onCleared() {
        ManualBetaAccordion.rebuildGui(this.owner);
    }

    @Override
    public void onItemSelected(Object oItem, int ix) {
        // The raw listener type passes an Object, so an item that is not a ToggleStateModel throws
        // ClassCastException here.
        this.selectItem((ToggleStateModel)oItem, ix);
    }
}
