/*
 * Receives VaR request callbacks for one OnDemandVarPanel and passes each to Messages.schedule
 * with the panel's account id. The panel itself is touched only inside the scheduled tasks, not in
 * the callback. A report goes through applyReport, which records the params and submits the report
 * to the portfolio's RiskUpdater. A step posted to that updater then schedules displayReport with
 * the context's delay. Errors reload the panel with the message, request start ends the refresh,
 * and a reset re-runs StateUpdateTask, which drives applyVisibility and setControlsEnabled.
 */
package com.solvirix.riskNav.view.main;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskCacheManager;
import com.solvirix.riskNav.db.rdbms.RiskUpdater;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.text.DateFormat;
import java.util.Date;
import java.util.Objects;

import javax.swing.JPanel;

/** Updates the GUI after an {@link OnDemandVarReport} is received */
class RiskViewUpdater implements VarRequestListener {

  /**
   * Both tasks are built once in the constructor and reused by every reset, update, request start
   * and refresh.
   */
  private Runnable      refreshTask, updateTask;
  final OnDemandVarPanel panel;

  RiskViewUpdater(OnDemandVarPanel panel) {
    this.panel = panel;
    refreshTask = new PanelRefreshTask(this);
    updateTask = new StateUpdateTask(this);
  }

  /** Re-derives visibility and control state from the loader status. */
  void update() {
    updateTask.run();
  }

  /** Ends the panel refresh. */
  void refresh() {
    refreshTask.run();
  }

  @Override
  public void onReset() {
    Messages.schedule(this.updateTask, OnDemandVarPanel.accountIdOf(panel).longValue());
  }

  /**
   * The status icon shows while refr is true, and a true refr also stops the panel's refresh at
   * the end. In between, the method reports a VaR status when a dashboard exists.
   */
  void applyVisibility(boolean refr, boolean hasErrors) {
    OnDemandVarPanel.statusIconOf(panel).setVisible(refr);
    int mode = MainView.modeFlag();
    RiskNavContext ctx =
        mode != 0 ? OnDemandVarPanel.hostOf(panel) == null ? null : OnDemandVarPanel.hostOf(panel).getContext()
                  : OnDemandVarPanel.hostOf(panel).getContext()   ;
    StatusBarView dashboard =
        mode != 0 ? ctx == null ? null : ctx.getDashboard()
                  : ctx.getDashboard()   ;
    if (dashboard != null) {
      Portfolio sesion = OnDemandVarPanel.sessionOf(panel);
      boolean active =
          mode != 0 ? sesion == null ? false : sesion.isOpen()
                    : sesion.isOpen()   ;
      active =
          mode != 0 ? !active ? false : true
                    : active         ;
      // With modeFlag nonzero, nulls are tolerated and the status sent is (open or ready) and
      // hasErrors; for example, a closed but ready session with errors gives true. At zero the
      // status is the session's isOpen.
      if (mode != 0 && sesion != null) {
        active = active || sesion.isReady();
      }
      active =
          mode != 0 ? !active ? false : hasErrors
                    : active                       ;
      active =
          mode != 0 ? active ? true : false
                    : active                ;
      dashboard.updateVarStatus(active, this.panel);
    }
    if (refr) {
      OnDemandVarPanel.stopRefreshOf(panel);
    }
  }

  /** enables the request controls and shows the widgets matching the request state */
  void setControlsEnabled(boolean enabled) {
    boolean pos = panel.hasOpenPosition();
    int mode = MainView.altModeFlag();
    OnDemandVarPanel.scenarioComboOf(panel).setEnabled(enabled);
    OnDemandVarPanel.horizonComboOf(panel).setEnabled(enabled);
    OnDemandVarPanel.confidenceComboOf(panel).setEnabled(enabled);
    // Every control here needs an open position. With altModeFlag at zero, the refresh button also
    // needs enabled or a running refresh, and the progress bar shows only while the controls are
    // disabled; otherwise both follow pos alone.
    OnDemandVarPanel.refresherOf(panel).getButton().setEnabled(
        mode == 0 ?
        pos && (enabled || OnDemandVarPanel.refresherOf(panel).isRefreshing()) :
        pos
    );
    OnDemandVarPanel.progressBarOf(panel).setVisible(
        mode == 0 ?
        pos && !enabled :
        pos
    );

    //make chart and menu corresponding to request state
    VarRequestParams params = OnDemandVarPanel.requestParamsOf(panel);
    boolean inactive = !OnDemandVarPanel.refresherOf(panel).isRefreshing();
    // At altModeFlag zero this block runs only when no refresh is in progress. It resyncs the
    // combos to the current params when enabled (confidence uses the first VaR percentage),
    // restores the saved foreground and resizes the cancel icon.
    if (mode != 0 || inactive) {
      if (mode == 0) {
        if (enabled && params != null) {
          OnDemandVarPanel.scenarioComboOf(panel).setSelectedItem(params.getScenarioType());
          OnDemandVarPanel.confidenceComboOf(panel).setSelectedItem(params.getVarPcts()[0]);
          OnDemandVarPanel.horizonComboOf(panel).setSelectedItem(params.getHorizon());
        }

        OnDemandVarPanel.scenarioComboOf(panel).setForeground(OnDemandVarPanel.savedForegroundOf(panel));
        OnDemandVarPanel.horizonComboOf(panel).setForeground(OnDemandVarPanel.savedForegroundOf(panel));
        OnDemandVarPanel.confidenceComboOf(panel).setForeground(OnDemandVarPanel.savedForegroundOf(panel));

        OnDemandVarPanel.cancelButtonOf(panel).updateIconSize();
      }
      OnDemandVarPanel.cancelButtonOf(panel).setEnabled(
          mode == 0 ?
          pos && !enabled :
          pos
      );
    }
    boolean hasParams = params != null;
    // The status label shows when there are no params at altModeFlag zero, and when there are
    // params otherwise.
    OnDemandVarPanel.statusLabelOf(panel).setVisible(
        mode == 0 ?
        !hasParams :
        hasParams
    );
    OnDemandVarPanel.statusPanelOf(panel).setVisible(hasParams);
    JPanel chartPanel = OnDemandVarPanel.chartPanelOf(panel);
    // The chart shows only when params exist and their calc mode is not PreCalc, so a PreCalc
    // report hides it.
    boolean shouldVis = false;
    if (hasParams) {
      VarRequestParams current = OnDemandVarPanel.requestParamsOf(panel);
      if (mode == 0) {
        if (current == null) {
          chartPanel.setVisible(false);
          return;
        }
        current = OnDemandVarPanel.requestParamsOf(panel);
      }
      if (current.getCalcMode() !=
          VarRequestParams.CalcMode.PreCalc)
      {
        shouldVis = true;
      }
    }
    chartPanel.setVisible(shouldVis);
  }

  @Override
  public void onError(VarRequestParams params, String message) {
    LogWriter.Warn(panel, new Object[]{ "Error in OdVar req", params, message });
    Messages.schedule(new ErrorDisplayTask(this, message), OnDemandVarPanel.accountIdOf(panel).longValue());
  }

  /** the request was canceled, the refresh is executed later */
  @Override
  public void onRequestStarted(VarRequestParams params) {
    // The shared PanelRefreshTask stops the panel's refresh once scheduled.
    LogWriter.Debug(this.panel, new Object[]{ params, "request canceled" });
    Messages.schedule(this.refreshTask, OnDemandVarPanel.accountIdOf(this.panel).longValue());
  }

  @Override
  public void onReport(VarRequestParams params, OnDemandVarReport report) {
    //apply report on GUI
    Messages.schedule(new ReportApplyTask(this, params, report),
                      OnDemandVarPanel.accountIdOf(panel).longValue());
  }

  void applyReport(VarRequestParams params, OnDemandVarReport report) {
    //set this report as current one
    VarRequestParams former = OnDemandVarPanel.requestParamsOf(panel);
    // Params and server calc mode are stored before any early return, so StateUpdateTask sees them
    // even when the portfolio is missing or closed.
    OnDemandVarPanel.setRequestParams(panel, params);
    OnDemandVarPanel.setCalcMode(panel, report.getServerCalcMode());
    int mode = MainView.modeFlag();
    String clearingName = params.getClearingName();

    RiskNavContext ctx =
        mode != 0 ? OnDemandVarPanel.hostOf(panel) == null ? null : OnDemandVarPanel.hostOf(panel).getContext()
                  : OnDemandVarPanel.hostOf(panel).getContext()        ;
    Portfolio pf =
        mode != 0 ?
        ctx == null ? null : ctx.getRealDataStore() :
        ctx.getRealDataStore()                      ;
    // With modeFlag nonzero, a missing store returns without submitting, and a closed one closes
    // the session instead.
    if (mode != 0 && pf == null) {
      return;
    }
    if (mode != 0 && !pf.isOpen()) {
      panel.closeSession();
      return;
    }
    RiskUpdater updater = pf.getDataAccess().getDispatcher();
    String suffix = pf.getSuffix();
    // Id of the previously shown request, or -1 when there was none (the first report).
    long before = former == null ? -1L : former.getId();
    updater.submitVarReport(pf, report, suffix, before);

    // The display step is posted only after submitVarReport returns, with the clearing name read
    // beforehand.
    updater.post(() -> scheduleReportDisplay(report, clearingName));
  }

  private void scheduleReportDisplay(OnDemandVarReport report, String clearingName) {
    RiskNavContext ctx = OnDemandVarPanel.hostOf(panel).getContext();
    // A null context drops the display.
    if (ctx != null) {
      Messages.schedule(
          (Runnable) () -> displayReport(report, clearingName), ctx.getDelay().longValue()
      );
    }
  }

  private void displayReport(OnDemandVarReport report, String clearingName) {
    //update comment in status panel
    int mode = MainView.modeFlag();
    Date date = report.getTimeStamp();
    // PreCalc reports show date and time, others only the time; a report without a timestamp shows
    // the pivot ellipsis.
    DateFormat format =
        report.getServerCalcMode() == VarRequestParams.CalcMode.PreCalc ?
        OnDemandVarPanel.dateTimeFormatOf(panel) :
        OnDemandVarPanel.timeFormatOf(panel)     ;
    String comment =
        date == null ? RiskNavConstants.pivotEllipsis :
        format.format(date)                           ;
    OnDemandVarPanel.setLastComment(panel, comment);
    OnDemandVarPanel.viewListenerOf(panel).update();

    panel.refreshResults();

    RiskNavContext ctx = OnDemandVarPanel.hostOf(panel).getContext();
    // At nonzero modeFlag, display stops here when the context is missing or not showing, after
    // the comment and results were already updated.
    if (mode != 0) {
      if (ctx == null) {
        return;
      }
      if (!ctx.isShowing()) {
        return;
      }
    }
    TabModel model = ctx.getTabModel();
    if (mode != 0) {
      // For a VAR tab, this forces a full cache refresh of the real data store and refreshes the
      // main view, then re-reads the tab model.
      if (model != null && model.getCategory() == RiskNavConstants.TabCategory.VAR) {
        RiskCacheManager.getInstance().forceFullRefresh(
            ctx.getRealDataStore()
        );
        OnDemandVarPanel.hostOf(this.panel).getContext().getMainView().refreshAll();
      }
      model = ctx.getTabModel();
    }
    String title = OnDemandVarPanel.buildTitleOf(panel, clearingName);
    OnDemandVarPanel.titledBorderOf(panel).setTitle(title);
    if (mode != 0) {
      if (model != null) {
        String current = clearingName;
        String her = model.getScanFilter().getClearing() == null ? null : model.getScanFilter().getClearing().getClearingName();
        // Reloads the report loader when the tab's clearing (its scan filter's, which the VaR
        // requests take) differs from this report's.
        if (!Objects.equals(current, her)) {
          OnDemandVarPanel.reportLoaderOf(panel).reload();
        }
      }
      ctx.getToolbar().refresh();
    }
    OnDemandVarPanel.stopRefreshOf(this.panel);
  }

}
