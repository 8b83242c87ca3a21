/*
 * Runnable that fills the controller's combo items without reselecting the tab model's underlying;
 * the controller schedules it for the first load.
 */
package com.solvirix.riskNav.model;

class ComboRefreshTask implements Runnable {

    final UnderlyingComboController owner;

    ComboRefreshTask(UnderlyingComboController _owner) {
        owner = _owner;
    }

    @Override
    public void run() {
        UnderlyingComboController.loadItemsFor(owner, false);
    }

}
