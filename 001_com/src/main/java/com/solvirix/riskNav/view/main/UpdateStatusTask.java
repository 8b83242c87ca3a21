/*
 * Runnable that reads the panel controller's ReportStatus and passes it to the handler. The layout
 * receives obsolete and obsolete-or-invalid, and inputs are enabled only while the query is idle.
 */
package com.solvirix.riskNav.view.main;

class UpdateStatusTask implements Runnable {
    final ReportHandler owner;


    UpdateStatusTask(ReportHandler owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        ReportStatus status = OnDemandVarPanel.controllerOf(this.owner.owner).getStatus();
        this.owner.updateLayout(status.isObsolete(), status.isObsolete() || status.isInvalidResult());
        this.owner.setInputsEnabled(status.isQueryIdle());
    }
}
