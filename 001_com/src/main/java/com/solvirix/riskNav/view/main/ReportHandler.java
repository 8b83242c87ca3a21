/*
 * Receives on-demand VaR callbacks for an OnDemandVarPanel and defers each one through
 * AppServices.runLater, using the panel's refresh interval. Start runs an UpdateStatusTask, cancel
 * a HideProgressTask, error a ShowErrorTask and a report a ReportTask. Those tasks call back into
 * updateLayout, setInputsEnabled and processReport. These update the panel's widgets and stored
 * parameters through its static accessors.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.util.AppServices;

class ReportHandler implements OnDemandVarListener {
    /**
     * Both tasks are built once in the constructor and reused for every start and cancel, since
     * they carry no request data.
     */
    private Runnable refreshTask;
    private Runnable updateTask;
    final OnDemandVarPanel owner;


    private ReportHandler(OnDemandVarPanel owner) {
        this.owner = owner;
        this.refreshTask = new HideProgressTask(this);
        this.updateTask = new UpdateStatusTask(this);
    }

    @Override
    public void onStart() {
        AppServices.runLater(this.updateTask, OnDemandVarPanel.refreshIntervalOf(owner));
    }

    void updateLayout(boolean obsolete, boolean invalidResult) {
        OnDemandVarPanel.warningLabelOf(owner).setVisible(obsolete);

        RiskNavContext ctx = OnDemandVarPanel.ownerOf(owner) == null ? null : OnDemandVarPanel.ownerOf(owner).getWindow();
        StatusBarView statusBarView = ctx == null ? null : ctx.getStatusBarView();
        if (statusBarView != null) {
            Portfolio session = OnDemandVarPanel.sessionOf(owner);
            // The status bar goes active only when a session exists, is either ready or has
            // enabled settings, and the result is obsolete or invalid. For example, a ready
            // session with obsolete false and invalidResult true gives true.
            boolean enabled = session != null ? session.isReady() ? true : session.getSettings().isEnabled() : false;
            enabled = enabled ? (obsolete || invalidResult) : false;
            statusBarView.setActive(enabled);
        }

        if (obsolete) {
            OnDemandVarPanel.closeSessionOf(owner);
        }
    }

    /**
     * enable is the query-idle flag: when idle, the combos are enabled and the progress bar is
     * hidden. The refresh button and progress bar also need an open position, and while busy the
     * button stays enabled only during a refresh.
     */
    void setInputsEnabled(boolean enable) {
        boolean hasOpenPosition = this.owner.hasOpenPosition();
        OnDemandVarPanel.scenarioComboOf(owner).setEnabled(enable);
        OnDemandVarPanel.horizonComboOf(owner).setEnabled(enable);
        OnDemandVarPanel.confidenceComboOf(owner).setEnabled(enable);
        OnDemandVarPanel.refresherOf(owner).getButton().setEnabled(hasOpenPosition && (enable || OnDemandVarPanel.refresherOf(owner).isRefreshing()));
        OnDemandVarPanel.progressBarOf(owner).setVisible(hasOpenPosition && !enable);
        VarRequestParams requestParams = OnDemandVarPanel.requestParamsOf(owner);
        // While refreshing, the combos keep the user's pending choices and colors. Otherwise they
        // return to the last request's values and the saved foreground.
        if (!OnDemandVarPanel.refresherOf(owner).isRefreshing()) {
            if (enable && requestParams != null) {
                OnDemandVarPanel.scenarioComboOf(owner).setSelectedItem(requestParams.getScenarioType());
                OnDemandVarPanel.confidenceComboOf(owner).setSelectedItem(requestParams.getVarPcts()[0]);
                OnDemandVarPanel.horizonComboOf(owner).setSelectedItem(requestParams.getHorizon());
            }

            OnDemandVarPanel.scenarioComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
            OnDemandVarPanel.horizonComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
            OnDemandVarPanel.confidenceComboOf(owner).setForeground(OnDemandVarPanel.savedForegroundOf(owner));
            OnDemandVarPanel.cancelButtonOf(owner).setEnabled(hasOpenPosition && !enable);
        }
        // Until parameters are stored, only the status label shows; the summary and chart appear
        // afterwards.
        boolean hasData = requestParams != null;
        OnDemandVarPanel.statusLabelOf(owner).setVisible(!hasData);
        OnDemandVarPanel.summaryPanelOf(owner).setVisible(hasData);
        OnDemandVarPanel.chartPanelOf(owner).setVisible(hasData);
    }

    void processReport(VarRequestParams params, OnDemandVarReport vars) {
        // The previous parameters are read before being overwritten so their id goes with the new
        // report; -1 means there was no earlier request.
        VarRequestParams previousParams = OnDemandVarPanel.requestParamsOf(owner);
        OnDemandVarPanel.setRequestParams(owner, params);
        String pbName = params.getClearingName();
        RiskNavContext rn = OnDemandVarPanel.ownerOf(owner) == null ? null : OnDemandVarPanel.ownerOf(owner).getWindow();
        Portfolio quickDB = rn == null ? null : rn.getQuickDatabase();
        if (quickDB != null) {
            // If the database is not ready, the session is closed and nothing is submitted.
            if (!quickDB.isReady()) {
                owner.closeSession();
            } else {
                RiskUpdater riskUpdater = quickDB.getUpdaters().getRiskUpdater();
                String rkDbName = quickDB.getName();
                long odVarId = previousParams == null ? -1L : previousParams.getId();
                riskUpdater.submitVarReport(quickDB, vars, rkDbName, odVarId);
                riskUpdater.submit(new ReportCallbackTask(this, vars, pbName));
            }
        }
    }

    @Override
    public void onCancel(VarRequestParams params) {
        LogWriter.Debug(this.owner, params, "request canceled");
        AppServices.runLater(this.refreshTask, OnDemandVarPanel.refreshIntervalOf(owner));
    }

    @Override
    public void onError(VarRequestParams params, String errorText) {
        LogWriter.Warn(this.owner, "Error in OdVar req", params, errorText);
        AppServices.runLater( new ShowErrorTask(this, errorText), OnDemandVarPanel.refreshIntervalOf(owner));
    }

    @Override
    public void onReport(VarRequestParams params, OnDemandVarReport vars) {
        AppServices.runLater(new ReportTask(this, params, vars), OnDemandVarPanel.refreshIntervalOf(owner));
    }
}
