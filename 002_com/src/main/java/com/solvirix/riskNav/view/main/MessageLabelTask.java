/*
 * Runnable that sets the panel's status label to a message captured at construction and makes the
 * label visible.
 */
package com.solvirix.riskNav.view.main;

class MessageLabelTask implements Runnable {
    MessageLabelTask(OnDemandVarPanel owner, String msg) {
        this.owner = owner;
        text = msg;
    }

    final OnDemandVarPanel owner;

    final String text;

    @Override
    public void run() {
        OnDemandVarPanel.statusLabelOf(owner).setText(text);
        OnDemandVarPanel.statusLabelOf(owner).setVisible(true);
    }
}
