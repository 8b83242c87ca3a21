/*
 * Starts on-demand margin, stock-yield, VaR and margin-sensitivity requests through the IA adapter
 * from Directory and routes their replies back to the UI. Margin and yield requests run one at a
 * time: an AtomicBoolean is claimed before the request and released by its callback, which
 * schedules hideDialogTask and then shows the report after delayMillis. VaR and margin-sensitivity
 * requests return an OnDemandQuery whose state and service control link the request to the
 * caller's ReportRequestHandler. dispose nulls model, and most entry points test it, or a value
 * read from it, to treat the manager as disposed.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.gui.components.BasicDialog;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.MarginResponse;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.ReportFrameHolder;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.ProgressContent;

import java.awt.Component;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

import odmtp.OdRiskServiceControlIf;

import riskenv.Directory;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;

public class OnDemandQueryManager {
  private static final String YIELD = "STOCK_YIELD";
  private static final String REPORTTITLE = "RiskNav.YieldReport";

  /**
   * Nulled by dispose; getSession, getYieldAnchor, the show task and several entry points read it
   * to detect a disposed manager.
   */
  OlapModel model;
  /**
   * Created lazily by ShowReportDialogTask and shared by both dialog tasks, which raise and lower
   * dialogOpenCount around it.
   */
  BasicDialog<ProgressContent> dialog = null;
  int dialogOpenCount = 0;
  /**
   * Claimed by queryStockYield before a request; each early return after the claim resets it and
   * handleYieldResult clears it, so while it is true a new yield query only logs a warning.
   */
  private AtomicBoolean yieldRunning =  new AtomicBoolean(false);
  /**
   * Kept so dispose can destroy the control of the last yield request.
   */
  private volatile OdRiskServiceControlIf yieldService = null;
  /**
   * Claimed by queryMargin and released only in onMarginQueryDone; marginService holds the
   * matching control, which onMarginQueryDone nulls and dispose destroys.
   */
  private AtomicBoolean marginRunning =  new AtomicBoolean(false);
  private volatile OdRiskServiceControlIf marginService = null;
  /**
   * Copied once so reply callbacks can still schedule delayed work after dispose has nulled model.
   */
  private final long delayMillis;
  /**
   * Collects yield report frames; when getMode is nonzero dispose disposes it and nulls the field,
   * after which showYieldReport skips registering frames.
   */
  private ReportFrameHolder reportFrameHolder = new ReportFrameHolder();
  /**
   * Each task is created once and holds this manager, so both read and write the same dialog and
   * counter.
   */
  private  Runnable showDialogTask = new ShowReportDialogTask(this);
  private   Runnable hideDialogTask = new HideReportDialogTask(this);

  /**
   * model must be non-null here, since delayMillis is read from it immediately.
   */
  public OnDemandQueryManager(OlapModel model) {

    this.model = model;
    this.delayMillis = model.getDelayMillis();
  }

  public void dispose() {
    int mode = MarginSensitivityParser.getMode();
    // Nulling model first lets replies that arrive later see the manager as disposed.
    this.model = null;
    Destroyables.silentDestroy(marginService);
    marginService = null;
    Destroyables.silentDestroy(yieldService);
    yieldService = null;
    // When getMode is nonzero an existing dialog is scheduled for hiding, and the frame holder is
    // read into a local before it is disposed, then dropped so showYieldReport stops adding
    // frames.
    if (mode != 0) {
        if(dialog != null) {
          scheduleHideDialog();
        }
        ReportFrameHolder holder = reportFrameHolder;
        if(holder!=null)holder.dispose();
        reportFrameHolder = null;
    }
  }

  /**
   * @return null only when this class is already disposed
   */
  public Portfolio getSession() {
    // Reads model once into a local so a dispose on another thread cannot null it between the test
    // and the call; with getMode 0 the test is skipped.
    int mode = MarginSensitivityParser.getMode();
    OlapModel current = model;
    return mode==0|| current!=null? current.getPortfolio() :null;
  }

  /**
   * @return null only when this class is already disposed
   */
  public PivotTable getPivotTable() {
    // Builds on getSession, so a disposed manager yields null when getMode is nonzero.
    int mode = MarginSensitivityParser.getMode();
    Portfolio pf = getSession();
    return mode==0|| pf!=null? pf.getPivotTable() :null;
  }

  /**
   * With getThreshold 0 the show task runs inline on the Swing event thread, or is skipped off
   * that thread once disposed; otherwise it is queued after delayMillis.
   */
  private void scheduleShowDialog() {
    int threshold = MarginSensitivityParser.getThreshold();
    if (threshold == 0) {
      if (SwingUtilities.isEventDispatchThread()) {
        showDialogTask.run();
        return;
      }
      if (model == null) return;
    }
    // The delay lets a fast reply's hide task run first: it drops dialogOpenCount to -1, so the
    // late show raises it to 0 and, with getThreshold 0, leaves the dialog hidden.
    Messages.runLaterDelayed(showDialogTask, delayMillis);
  }

  /**
   * The hide task is queued without delay, or run inline on the event thread when getThreshold is
   * 0, so it can overtake a delayed show task.
   */
  private void scheduleHideDialog() {
    int threshold = MarginSensitivityParser.getThreshold();
    if (threshold == 0) {
      if(!SwingUtilities.isEventDispatchThread())Messages.runLater(hideDialogTask); else {
       hideDialogTask.run();
      }
      return;
    }
    Messages.runLater(hideDialogTask);
  }

   /**
    * With getThreshold 0 a disposed manager returns quietly and marginRunning admits one request
    * at a time; every other path, including a request already running, only logs a warning.
    */
   public void queryMargin() {
    int threshold = MarginSensitivityParser.getThreshold();
    if (threshold == 0) {
        if(model==null)return;
        if(marginRunning.compareAndSet(false, true)) {
          scheduleShowDialog();
          // A control still held from an earlier request is cancelled before the field is
          // overwritten.
          OdRiskServiceControlIf control = marginService;
          if(control!=null){
            control.cancelRequest();
          }
          PortfolioIf pm = model.getPortfolio().getContext().getPortfolioAnalysis().getPortfolio();
          // onMarginQueryDone releases marginRunning and hides the dialog when the reply arrives.
          marginService = Directory.getInstance().getIaAdapter().showOnDemandMargin(pm, this::onMarginQueryDone) ;
          return;
        }
    }
    LogWriter.Warn(this, "Margin query is in porgress...", model.getPortfolio().getName());
  }

  /**
   * A missing session returns before the guard is claimed. With getThreshold 0 an SSO login
   * requirement opens the web page instead, and the finally releases the guard even if that call
   * throws.
   */
  public void queryStockYield() {
    int threshold = MarginSensitivityParser.getThreshold();
    Portfolio session =getSession();
    if(session==null) {
      return;
    }
    switch (threshold){
      case 0:
      if(yieldRunning.compareAndSet(false, true)){
        if(model.requiresSsoLogin()) {
          try {
            Directory.getInstance().getIaAdapter().openSSOAuthenticatedWebPage(YIELD, null);
          } finally {
            yieldRunning.set(false);
          }
          return;
        }
      } else {
        // Guard already held: falls through to the in-progress warning.
        break;
      }
      // The session is read again after the SSO check; a null pivot table releases the guard and
      // returns.
      Portfolio session1 =getSession();
      String sessionName = session1== null ?  null: session1.getName();
      PivotTable tab = getPivotTable();

        if(tab==null) {
          yieldRunning.set(false);
          return;
        }

      // Context and analysis are checked step by step; a missing PortfolioAnalysis is logged and
      // releases the guard.
      RiskNavContext context = session1 ==null? null : session1.getContext();
      PortfolioAnalysisIf port = context ==null? null: context.getPortfolioAnalysis();
      if(port ==null){
        LogWriter.Warn( this, "Missing PortfolioAnalysis!", sessionName);
        yieldRunning.set(false);
        return;
      }
      LogWriter.Info( this, "Requested stk yield report...", sessionName);

        scheduleShowDialog();

          // The reply is cast to String and passed on with the session name captured here;
          // handleYieldResult releases the guard.
          yieldService= Directory.getInstance().getIaAdapter().showOnDemandStkLendingYield(port.getPortfolio(),
                  xmlReport -> handleYieldResult(sessionName, (String) xmlReport));
          return;

    }
    LogWriter.Warn(this,  "Yield query is in porgress...", session.getName());
  }

  /**
   * Takes the text between the first "<errorMsg>" and the last "</errorMsg", prefixes the
   * ServerErrorHeader message, wraps it in an HTML font size, then turns newlines into <br>. For
   * "<xml><result>NOK<errorMsg>A\nB</errorMsg>" the core is "A\nB", giving the wrapped header plus
   * "A<br>B". Both markers must be present: with no closing marker lastIndexOf returns -1 and
   * substring throws.
   */
  private static String extractErrorMessage(String error){
    String errMsg = error.substring(error.indexOf("<errorMsg>") + "<errorMsg>".length(),
            error.lastIndexOf("</errorMsg"));
    errMsg = DialogFactory.getMessage("ServerErrorHeader") + errMsg;
    errMsg = MenuItemFactory.getInstance().wrapWithHtmlFontSize(errMsg);
    errMsg = errMsg.replace("\n", "<br>");
    return errMsg;
  }

  /**
   * Shows RiskNavConstants.serverErrorOdmVar, wrapped in an HTML font size, under the translated
   * yield title; showMarginReport reuses it for a null margin reply.
   */
  private static void showYieldError(Component anchor){
    String errorMsg = MenuItemFactory.getInstance().wrapWithHtmlFontSize(RiskNavConstants.serverErrorOdmVar);
    DialogFactory.showMessage(anchor, errorMsg, RiskNavLanguage.getInstance().translate(REPORTTITLE));
  }
  /**
   * Parent for the progress dialog and yield messages: the root component of the model's context,
   * or null after dispose when getMode is nonzero.
   */
  JComponent getYieldAnchor(){
    int mode = MarginSensitivityParser.getMode();
    OlapModel current = model;
    RiskNavContext context = mode==0 || current!=null? current.getContext():null;
    return mode==0|| context!=null? context.getRootComponent() :null;
  }


  /**
   * Callers get the query back even when no request was sent: when getMode is nonzero and there is
   * no session, it is returned still Waiting.
   */
  public OnDemandQuery<VarRequestParams, OnDemandVarReport> queryVar(VarRequestParams params, ReportRequestHandler<VarRequestParams, OnDemandVarReport> handler) {
      int sens = MarginSensitivityParser.getMode();

    OnDemandQuery<VarRequestParams, OnDemandVarReport> query = new OnDemandQuery<>(params, handler);
    Portfolio session = getSession();
    if (sens != 0) {
            if (session == null) {
                LogWriter.Warn(this, "Skip VAR request, missing PO!", query.getParams());
                return query;
            }
            LogWriter.Info(this, "Queueing  VAR request", query.getParams());
    }
      String sessionName = session.getName();

    VarRequestParams varRequestParams = query.getParams();
    ReportRequestHandler<VarRequestParams, OnDemandVarReport> callback = query.getCallback();
    long queryTime = System.currentTimeMillis();

    try  {
      VarRequestCallback reportCallback = new VarRequestCallback(this, queryTime, sessionName, varRequestParams, query, callback);
      PortfolioIf pm = session.getContext().getPortfolioAnalysis().getPortfolio();
      // Must precede the request: completeQuery and failQuery only move a query out of
      // InBlockinQuery.
      query.beginBlockingQuery();

        // log event for VaR query
      Messages.logEvent("ODVar.RN");

      // Storing the control lets OnDemandQuery.cancel call cancelRequest on it. If anything in the
      // try throws, the failure is logged and the query comes back without a control, possibly
      // still InBlockinQuery.
      query.setServiceControl(Directory.getInstance().
                                       getIaAdapter()
                                       .getOnDemandVARReport(pm, varRequestParams, reportCallback));
    } catch (Exception ex) {      LogWriter.Warn(this, sessionName, varRequestParams, ex);    }
    return query;
  }


  /**
   * With getThreshold 0 a missing session returns the query still Waiting, with no request sent.
   */
  public OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> queryMarginSensitivity(
          MarginSensitivityRequest request, ReportRequestHandler<MarginSensitivityRequest, MarginSensitivityParser> handler) {
  int threshold = MarginSensitivityParser.getThreshold();


    OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> query = new OnDemandQuery<>(request, handler);
    MarginSensitivityRequest requestParams = query.getParams();

    Portfolio session = getSession();

    switch (threshold){
      case 0:
      if (session == null) {
        LogWriter.Warn(this, "Skip margin sensitivity request, missing PO!");
        return query;
      }
    }
    String sessionName = session.getName();
    LogWriter.Info(this, "Queueing margin sensitivity request", sessionName);

    ReportRequestHandler<MarginSensitivityRequest, MarginSensitivityParser> handler1= query.getCallback();


    // The reply callback captures the query so handleMarginSensitivityResult sees a cancel made
    // before the reply arrives.
    Consumer<String> callback = result -> handleMarginSensitivityResult(query, sessionName, requestParams, handler1, result);

    try {
      PortfolioIf pm = session.getContext().getPortfolioAnalysis().getPortfolio();
      // Per-group conids are sent only when FeatureFlags enables user conids; otherwise an empty
      // map goes to the adapter.
      Map conidsByGroup =FeatureFlags.isUserConidsEnabled() ? requestParams.getConidsByGroup() :Collections.emptyMap();

      OdRiskServiceControlIf serviceControl = 
          Directory.getInstance().getIaAdapter().
          getOnDemandMarginSensitivity(pm, requestParams.getVaryBy(), 
              requestParams.getVaryByConid(), conidsByGroup, callback);
      // The control is stored so cancel can stop the request; exceptions are logged and the query
      // is returned without it.
      query.setServiceControl(serviceControl);
      LogWriter.Info(this, "queued margin sensitivity request...", sessionName);
    } catch (Exception ex) {
      LogWriter.Warn(this, sessionName, requestParams, ex);
    }

    return query;
  }

  /**
   * Turns the raw reply into a handler call. With getThreshold 0 a canceled query is only logged;
   * a transferable response is converted, a null report fails the query without notifying the
   * handler, and a report goes to onResult or onError according to isSuccess.
   */
  private void handleMarginSensitivityResult(OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> query,
      String sessionName, MarginSensitivityRequest request, ReportRequestHandler<MarginSensitivityRequest, MarginSensitivityParser> handler, String result) {
    int threshold =MarginSensitivityParser.getThreshold();

    boolean canceled = query.isCanceled();
    switch (threshold){
      case 0:
      if (canceled) {
        LogWriter.Info(this, sessionName, request, "Canceled request...");
        return;
      }
      // Past this point the response is built with canceled set to false, since canceled queries
      // have already returned.
      canceled=false;
    }
    MarginResponse resp = MarginResponse.create(canceled, result, false);
    boolean transferable = resp.isTransferable();
    if (threshold == 0) {
      if (transferable) {
        LogWriter.Info(this, sessionName, request, "Result arrived...");
        MarginSensitivityParser report = MarginResponseConverter.convert(handler, request, resp);
        if (report == null) {
          query.failQuery();
          return;
        }
        if (report.isSuccess()) {
          query.completeQuery();
          handler.onResult(request, report);
          return;
        }
        query.failQuery();
        handler.onError(request, report.getError());
        return;
      }
      // Non-transferable reply: the query fails, and from here on transferable is reused to mean
      // the portfolio is too large.
      query.failQuery();
      transferable = resp.isPortfolioTooLarge();
    }
    // Error key choice: a too-large portfolio gives "MarginSensitivityPortfolioTooLarge";
    // otherwise the response's key, or "ServerErrorOdmMarginSens" when that key is null and
    // getThreshold is 0.
    String errorMsgKey = transferable ? "MarginSensitivityPortfolioTooLarge" : resp.getErrorMsgKey();
    if (threshold == 0 && errorMsgKey == null) {
      errorMsgKey = "ServerErrorOdmMarginSens";
    }
    LogWriter.Info(this, resp.getErrorValue());
    handler.onError(request, errorMsgKey);
  }

  /**
   * Releases yieldRunning and schedules the hide first, so a new yield query can start even if the
   * manager is disposed; the report is shown after delayMillis, and with getMode nonzero a
   * disposed manager shows nothing.
   */
  private void handleYieldResult(String sessionName, String xmlReport) {
    int mode = MarginSensitivityParser.getMode();
    yieldRunning.set(false);
    scheduleHideDialog();
    if (mode != 0) {
      if (model == null) {
        return;
      }
      LogWriter.Info(this, "Stk yield report arrived...", sessionName);
    }
    Messages.runLaterDelayed(() -> showYieldReport(xmlReport, sessionName), delayMillis);
  }

  /**
   * Does nothing when the anchor is null. With getMode nonzero a null reply shows the generic
   * error, a reply starting "<xml><result>NOK" shows the extracted error, and otherwise the viewer
   * opens under the session name.
   */
  private void showYieldReport(String xmlReport, String sessionName) {
    JComponent anchor = getYieldAnchor();
    int mode = MarginSensitivityParser.getMode();
    if (anchor == null) {
      return;
    }
    if (mode != 0 && xmlReport == null) {
      showYieldError(anchor);
      return;
    }
    String nokPrefix = "<xml><result>NOK";
    String reportName = nokPrefix;
    if (mode != 0) {
      if (xmlReport.startsWith(nokPrefix)) {
        DialogFactory.showMessage(anchor, extractErrorMessage(xmlReport), Messages.translate("YieldReport"));
        return;
      }
      reportName = sessionName;
    }
    // The frame is registered with the holder that dispose disposes; with getMode nonzero a
    // disposed manager's null holder skips this.
    JFrame frame = OnDemandReportViewer.showYieldReport(xmlReport, reportName, anchor);
    ReportFrameHolder holder = reportFrameHolder;
    if (mode != 0 && holder == null) {
      return;
    }
    holder.addFrame(frame);
  }

  /**
   * Clears marginService and marginRunning before anything else so the next queryMargin is
   * accepted; with getThreshold 0 a disposed manager stops before the delayed report.
   */
  private void onMarginQueryDone(String xmlReport) {
    int threshold = MarginSensitivityParser.getThreshold();
    marginService = null;
    marginRunning.set(false);
    scheduleHideDialog();
    if (threshold == 0 && model == null) {
      return;
    }
    Messages.runLaterDelayed(() -> showMarginReport(xmlReport), delayMillis);
  }

  /**
   * Anchors messages to the pivot table and stops when it is null. With getMode nonzero a null
   * reply shows the generic error, an NOK prefix shows the extracted error, an "<xml><result>OK"
   * prefix opens the viewer, and anything else, e.g. "<xml><result>FAIL", shows ServerErrorMessage
   * and logs the raw reply.
   */
  private void showMarginReport(String xmlReport) {
    int mode = MarginSensitivityParser.getMode();
    PivotTable table = getPivotTable();
    if (table == null) {
      return;
    }
    if (mode != 0 && xmlReport == null) {
      showYieldError(table);
      return;
    }
    boolean matches = xmlReport.startsWith("<xml><result>NOK");
    if (mode != 0) {
      if (matches) {
        DialogFactory.showMessage(table, extractErrorMessage(xmlReport), Messages.translate("MarginReport"));
        return;
      }
      matches = xmlReport.startsWith("<xml><result>OK");
    }
    if (matches) {
      OnDemandReportViewer.showMarginReport(xmlReport, table);
      if (mode != 0) {
        return;
      }
    }
    DialogFactory.showMessage(table, MenuItemFactory.getInstance().wrapWithHtmlFontSize(DialogFactory.getMessage("ServerErrorMessage")),
        Messages.translate("MarginReport"));
    LogWriter.Warn(this, "Margin report error", xmlReport);
  }
}
