/*
 * Runnable scheduled by ReportHandler.onError that, when run, reopens the handler's panel with the
 * error text as its message.
 */
package com.solvirix.riskNav.view.main;

class ShowErrorTask implements Runnable {
    final ReportHandler handler;
    final String text;

    ShowErrorTask(ReportHandler handler, String text) {
        this.handler = handler;
        this.text = text;
    }

    @Override
    public void run() {
        OnDemandVarPanel.reopenWithMessageOf(handler.owner, this.text);
    }
}
