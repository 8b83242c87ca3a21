/*
 * Runnable that, when run, sets the panel's status label to the given text and shows the label.
 */
package com.solvirix.riskNav.view.main;

class SetTextTask implements Runnable {
    final String text;
    final OnDemandVarPanel owner;

    SetTextTask(OnDemandVarPanel owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        OnDemandVarPanel.statusLabelOf(owner).setText(text);
        OnDemandVarPanel.statusLabelOf(owner).setVisible(true);
    }
}
