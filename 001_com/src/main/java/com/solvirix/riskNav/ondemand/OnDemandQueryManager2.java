/*
 * Runs on-demand risk reports (margin, brief margin, currency exposure fees, stock-lending yield,
 * VaR and margin sensitivity) for the portfolio of one OlapModel, sending each through the IA
 * adapter from Directory. Margin and yield fetches run on a lazily created OnDemandQueryExecutor.
 * They wrap the remote call between scheduleDialogLoad and postDialogLoad, which show and hide a
 * shared progress dialog counted by activeCount. Brief margin, VaR and margin sensitivity return
 * service-control handles and report back through callbacks. One AtomicBoolean per report kind
 * lets only one request of that kind run at a time. Static package accessors let the helper tasks
 * reach this private state, and dispose clears the model and shuts the executor down.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Holder;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.TextResolver;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.TradingType;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.FrameHolder;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.awt.Component;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import ji18n.RiskNavLanguage;

import odmtp.OdRiskServiceControlIf;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;

public class OnDemandQueryManager2 {
	
	private OnDemandQueryExecutor serviceExecutor;
	private OlapModel model;
	private JDialog reportDialog = null;
	/**
	 * Number of progress-dialog requests; it is a plain int that ReportDialogLoader changes
	 * through the static accessors.
	 */
	private int activeCount = 0;
	// Only one request of the possible kind is active at the time
	private AtomicBoolean yieldRunning = new AtomicBoolean(false);
	private AtomicBoolean marginRunning = new AtomicBoolean(false);
	private AtomicBoolean briefMarginRunning = new AtomicBoolean(false);
	private AtomicBoolean currencyRunning = new AtomicBoolean(false);
	private FrameHolder frameHolder = new FrameHolder();
	/**
	 * postDialogLoad runs this task when a fetch ends.
	 */
	private Runnable showDialogTask = new ReportDialogLoader(this);
	private Runnable loadDialogTask = new DialogCloser(this);
	
	
	/**
	 * Sets the shared static array. Most branches in this class and in ReportDialogLoader test it
	 * for null. The static initializer installs a two-slot array when nothing is set, so it stays
	 * non-null unless setConstants(null) is called.
	 */
	public static void setConstants(RiskNavConstants[] a){
		constants=a;
	}
	
	public static RiskNavConstants[] getConstants(){
		return constants;
	}	private static RiskNavConstants[] constants;



	/**
	 * Builds the executor on the first call and reuses it afterwards; synchronized so that
	 * concurrent queue calls share one instance. Returns null when constants are null.
	 */
	private synchronized OnDemandQueryExecutor getExecutor() {
		if (getConstants() != null && serviceExecutor == null) {
			LogWriter.Info(OnDemandQueryManager2.class, "Create OD service Executor!");
			serviceExecutor = new OnDemandQueryExecutor();
		}
		return serviceExecutor;
	}

	// allow replacement of reference to queue/executor
	private synchronized void resetExecutor() {
		// If constants are set and no executor exists yet, there is nothing to shut down.
		// Otherwise the current executor is passed to shutdownInstance and the field is cleared,
		// so the next getExecutor builds a new one.
		if (getConstants() != null) {
			if (serviceExecutor == null)
				return;
			LogWriter.Info(OnDemandQueryManager2.class, "Reset OD service Executor!");
		}
		OnDemandQueryExecutor.shutdownInstance(serviceExecutor);
		serviceExecutor = null;
	}
	
	static {
		if (getConstants()==null) {
			setConstants(new RiskNavConstants[2]);
		}
	}
	

	public OnDemandQueryManager2(OlapModel model) {
		this.model = model;
	}


	/**
	 * The model is cleared first, so tasks still queued and ReportDialogLoader see a null model
	 * and stop. Then an existing dialog is closed, the executor is shut down, and the frame holder
	 * is closed and dropped. A second call skips the frame holder because it is already null.
	 */
	public void dispose() {
		this.model = null;
		if (getConstants() != null) {
			if (this.reportDialog != null)
				postDialogLoad();
			resetExecutor();
			if (this.frameHolder != null)
				this.frameHolder.close();
			this.frameHolder = null;
		}
	}


	public Portfolio getPortfolioRecord() {
		// With constants set, returns null once dispose has cleared the model.
		if (getConstants() == null || this.model != null)
			return this.model.getPortfolio();
		return null;
	}


	public PivotTable getPivotTable() {
		Portfolio po = getPortfolioRecord();
		if (getConstants() == null || po != null)
			return po.getPivotTable();
		return null;
	}


	/**
	 * On the event thread the loader runs at once. From another thread it is posted with
	 * Messages.runLater, which gets the context's timeout in milliseconds. Nothing is posted when
	 * the model or its context is null.
	 */
	private void scheduleDialogLoad() {
		if (getConstants() != null && SwingUtilities.isEventDispatchThread())
			this.showDialogTask.run();
		else if (getConstants() == null || this.model != null) {
			RiskNavContext ctx = this.model.getContext();
			if (ctx != null)
				Messages.runLater(this.showDialogTask, ctx.getTimeoutMillis().longValue());
		}
	}


	private void postDialogLoad() {
		// Runs the closing task directly on the event thread and posts it otherwise, so the dialog
		// is only touched from Swing.
		if (getConstants() != null && SwingUtilities.isEventDispatchThread())
			this.loadDialogTask.run();
		else
			Messages.runLater(this.loadDialogTask);
	}


	// Start calc margin report
	public void queueMarginQuery() {
		// Once disposed, the manager ignores margin requests.
		if (getConstants() != null && this.model == null)
			return;
		// compareAndSet claims the single margin slot. The queued DelayedMarginRequest runs on the
		// executor, and the finally block of fetchMarginReport frees the slot.
		if (getConstants() != null && this.marginRunning.compareAndSet(false, true)) {
			OnDemandQueryExecutor.getExecutor(getExecutor()).execute(new DelayedMarginRequest(this));
			return;
		}
		// Reached when another margin query still holds the flag.
		LogWriter.Warn(this, "Margin query is in porgress...", this.model.getPortfolio().getName());
	}


	/**
	 * Runs off the event thread: it shows the progress dialog, then asks the IA adapter for the
	 * margin text. The finally block clears marginRunning and closes the dialog even when the
	 * adapter throws, so one failure does not block later margin queries.
	 */
	private String fetchMarginReport() {
		String m = null;
		scheduleDialogLoad();
		try {
			IaAdapterIf ia = Directory.getInstance().getIaAdapter();
			PortfolioIf po = this.model.getPortfolio().getContext().getPortfolioAnalysis().getPortfolio();
			m = ia.showOnDemandMargin(po);
			return m;
		} finally {
			this.marginRunning.set(false);
			postDialogLoad();
		}
	}


	/**
	 * Returns the portfolio currency right away and queues ExposureFeeFetcher with exposureFees,
	 * so the holder is filled later by that task, not by this call.
	 */
	public Currency requestCurrency(Holder<Map<String, Double>> exposureFees) {
		if (getConstants() == null || this.model != null) {
		// Returns null when an exposure-fee fetch already holds currencyRunning.
		if (getConstants() == null || this.currencyRunning.compareAndSet(false, true)) {
			Portfolio po = this.model.getPortfolio();
			if (getConstants() == null || po != null) {
				if (getConstants() != null)
					OnDemandQueryExecutor.getExecutor(getExecutor()).execute(new ExposureFeeFetcher(this, exposureFees));
				return po.getCurrency();
			}
			// No portfolio means no fetcher was queued to clear the flag, so it is released here.
			this.currencyRunning.set(false);
		}
		} 
		return null;
	}


	public OdRiskServiceControlIf requestBriefMargin(ReportCallback<?, BriefMarginReport> callbackHandler) {
		OdRiskServiceControlIf briefMarginServiceControl = null;
		// One guard covers a missing model, a missing handler and a brief margin request that is
		// already running. In this branch the flag is either already held by another request or
		// was never claimed, so it is left untouched.
		if (getConstants() == null || this.model == null || callbackHandler == null
				|| !this.briefMarginRunning.compareAndSet(false, true)) {
			// When a handler exists, it gets a "query in progress" error and null is returned.
			if (getConstants() == null || callbackHandler != null) {
				callbackHandler.onError(null, RiskNavLanguage.getInstance().translate("RiskNav.QueryInProgress"));
				if (getConstants() != null)
					return briefMarginServiceControl;
			}
			LogWriter.Warn(this, "Missing brief margin report!");
			return briefMarginServiceControl;
		}
		// The flag is held from here on, and every early return below resets it.
		try {
			Portfolio po = getPortfolioRecord();
			if (po == null) {
				this.briefMarginRunning.set(false);
				return null;
			}
			TradingType tradingType = po.getTradingType();
			// For real RegT accounts the modal warning blocks until it is dismissed, and no
			// request is sent.
			if (tradingType != null && tradingType.isRegT() && po.isReal()) {
				JOptionPane.showMessageDialog(po.getPivotTable(), RiskNavConstants.illegalAccountTypeMessage, RiskNavLanguage.getInstance().translate("RiskNav.IllegalAccountType"), JOptionPane.WARNING_MESSAGE);
				this.briefMarginRunning.set(false);
				return null;
			}
			LogWriter.Info(this, po.getName(), "Scheduled brief margin request");
			RiskNavContext ctx = po.getContext();
			if (ctx != null) {
				IaAdapterIf ia = Directory.getInstance().getIaAdapter();
				if (ia != null) {
					PortfolioAnalysisIf portfolioAnalysis = ctx.getPortfolioAnalysis();
					if (portfolioAnalysis == null) {
						LogWriter.Warn(this, "Missing Portfolio Analysis", po.getName());
						this.briefMarginRunning.set(false);
						return briefMarginServiceControl;
					}
					LogWriter.Info(this, po.getName(), "Sending brief margin request");
					// On success the flag stays set. BriefMarginCallback receives this manager,
					// and getBriefMarginRunning exposes the flag to it.
					return ia.getOnDemandBriefMargin(portfolioAnalysis.getPortfolio(), new BriefMarginCallback(this, callbackHandler));
				}
			}
		} catch (Exception e) {
			LogWriter.Warn(this, "Can't request brief margin!", e);
		}
		// Reached after an exception or when the context or adapter is null; frees the slot.
		this.briefMarginRunning.set(false);
		return briefMarginServiceControl;
	}


	public boolean isBriefMarginRunning() {
		return this.briefMarginRunning.get();
	}


	public void requestYieldReport() {
		Portfolio po = getPortfolioRecord();
		if (po == null)
			return;
		if (getConstants() != null && this.yieldRunning.compareAndSet(false, true)) {
			// With stock lending enabled, the STOCK_YIELD single sign-on page opens on the calling
			// thread and the finally block frees the flag. Otherwise YieldReportTask runs on the
			// executor, and getStkLendingYield frees the flag when it finishes.
			if (this.model.isStkLendingEnabled()) {
				try {
					Directory.getInstance().getIaAdapter().openSSOAuthenticatedWebPage("STOCK_YIELD", null);
				} finally {
					this.yieldRunning.set(false);
				}
				return;
			}
			OnDemandQueryExecutor.getExecutor(getExecutor()).execute(new YieldReportTask(this));
			return;
		}
		LogWriter.Warn(this, "Yield query is in porgress...", po.getName());
	}


	private static String extractErrorMessage(String payload) {
		// The 10 added characters skip the "<errorMsg>" tag itself. For
		// "x<errorMsg>Bad\nval</errorMsg>", start is 11 and the text is "Bad\nval". That text gets
		// the header prefix, is resolved, and has its newline turned into "<br>". Without the
		// tags, start becomes 9 and the end becomes -1, so substring throws
		// StringIndexOutOfBoundsException.
		int start = payload.indexOf("<errorMsg>") + 10;
		String text = payload.substring(start, payload.lastIndexOf("</errorMsg"));
		text = Messages.getMessage("ServerErrorHeader") + text;
		text = TextResolver.resolve(text);
		return text.replace("\n", "<br>");
	}


	private static void showYieldMessage(Component context) {
		String message = TextResolver.resolve(RiskNavConstants.serverErrorOdmVar);
		// The value 2 is JOptionPane.WARNING_MESSAGE.
		JOptionPane.showMessageDialog(context, message, RiskNavLanguage.getInstance().translate("RiskNav.YieldReport"), 2);
	}


	/**
	 * Parent component for the progress dialog; null when the model or its context is missing.
	 */
	private JComponent getReportParent() {
		RiskNavContext context = null;
		if (getConstants() == null || this.model != null)
			context = this.model.getContext();
		if (getConstants() == null || context != null)
			return context.getContentComponent();
		return null;
	}


	/**
	 * Runs on the executor. It returns the adapter's yield text, or null when there is no
	 * portfolio analysis. Both the flag and the dialog are released in finally.
	 */
	private String getStkLendingYield(Portfolio po, String name) {
		LogWriter.Info(this, "Requested stk yield report...", this.model.getPortfolio().getName());
		scheduleDialogLoad();
		String insertAfterTitle = null;
		try {
			RiskNavContext context = null;
			if (getConstants() == null || po != null)
				context = po.getContext();
			PortfolioAnalysisIf portfolioAnalysis = null;
			if (getConstants() == null || context != null)
				portfolioAnalysis = context.getPortfolioAnalysis();
			if (portfolioAnalysis != null) {
				IaAdapterIf ia = Directory.getInstance().getIaAdapter();
				insertAfterTitle = ia.showOnDemandStkLendingYield(portfolioAnalysis.getPortfolio());
			} else {
				LogWriter.Warn(this, "Missing PortfolioAnalysis!", name);
			}
		} finally {
			this.yieldRunning.set(false);
			postDialogLoad();
		}
		return insertAfterTitle;
	}


	/**
	 * Always returns the task. When there is no portfolio it comes back with no service control
	 * attached.
	 */
	public OnDemandQuery<VarRequestParams, OnDemandVarReport> requestVarReport(VarRequestParams params, ReportRequestHandler<VarRequestParams, OnDemandVarReport> cancel) {
		OnDemandQuery<VarRequestParams, OnDemandVarReport> task = new OnDemandQuery<>(params, cancel);
		Portfolio portfolioRecord = getPortfolioRecord();
		if (getConstants() != null) {
			if (portfolioRecord == null) {
				LogWriter.Warn(this, "Skip VAR request, missing PO!", task.getParams());
				return task;
			}
			LogWriter.Info(this, "Queueing  VAR request", task.getParams());
		}
		String poName = portfolioRecord.getName();
		VarRequestParams req = task.getParams();
		ReportRequestHandler<VarRequestParams, OnDemandVarReport> handler = task.getCallback();
		// The start time is taken just before sending and passed to OnDemandVarCallback.
		long t = System.currentTimeMillis();
		try {
			OnDemandVarCallback callback = new OnDemandVarCallback(this, t, poName, req, task, handler);
			PortfolioIf po = portfolioRecord.getContext().getPortfolioAnalysis().getPortfolio();
			// The task is marked as blocking before the adapter call, so the callback never sees a
			// task that has not started.
			task.beginBlockingQuery();
			Messages.markUsed("ODVar.RN");
			OdRiskServiceControlIf handle = Directory.getInstance().getIaAdapter().getOnDemandVARReport(po, req, callback);
			task.setServiceControl(handle);
		} catch (Exception e) {
			LogWriter.Warn(this, poName, req, e);
		}
		return task;
	}


	public OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> requestMarginSensitivity(MarginSensitivityRequest req, ReportRequestHandler<MarginSensitivityRequest, MarginSensitivityParser> cancel) {
		OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> task = new OnDemandQuery<>(req, cancel);
		MarginSensitivityRequest request = task.getParams();
		Portfolio portfolioRecord = getPortfolioRecord();
		if (getConstants() != null && portfolioRecord == null) {
			LogWriter.Warn(this, "Skip margin sensitivity request, missing PO!");
			return task;
		}
		String poName = portfolioRecord.getName();
		LogWriter.Info(this, "Queueing margin sensitivity request", poName);
		// The consumer is built before the try block. Its consume method becomes the adapter's
		// result callback.
		ResultConsumer consumer = new ResultConsumer(this, task, poName, request, task.getCallback());
		try {
			PortfolioIf po = portfolioRecord.getContext().getPortfolioAnalysis().getPortfolio();
			Map codeGroupConids;
			// Group conids are sent only when the feature flag is on; otherwise an empty map is
			// passed.
			if (FeatureFlags.isEnabled()) {
				codeGroupConids = request.getGroupConids();
			} else {
				codeGroupConids = Collections.emptyMap();
			}
			OdRiskServiceControlIf handle = Directory.getInstance().getIaAdapter().getOnDemandMarginSensitivity(po, request.getVaryBy(), request.getConidVariation(), codeGroupConids, consumer::consume);
			task.setServiceControl(handle);
			LogWriter.Info(this, "queued margin sensitivity request...", poName);
		} catch (Exception e) {
			LogWriter.Warn(this, poName, request, e);
		}
		return task;
	}


	// Accessors used by the helper tasks of this package
	static OlapModel getModel(OnDemandQueryManager2 owner) {
		return owner.model;
	}

	static JDialog getReportDialog(OnDemandQueryManager2 owner) {
		return owner.reportDialog;
	}

	static JDialog setReportDialog(OnDemandQueryManager2 owner, JDialog dialog) {
		owner.reportDialog = dialog;
		return dialog;
	}

	static JComponent getReportParentOf(OnDemandQueryManager2 owner) {
		return owner.getReportParent();
	}

	/**
	 * Returns the count from before the increment, as activeCount++ does; the decrement accessor
	 * returns the value from before the decrement in the same way.
	 */
	static int getAndIncrementActiveCount(OnDemandQueryManager2 owner) {
		return owner.activeCount++;
	}

	static int getActiveCount(OnDemandQueryManager2 owner) {
		return owner.activeCount;
	}

	static int getAndDecrementActiveCount(OnDemandQueryManager2 owner) {
		return owner.activeCount--;
	}

	static String fetchMarginReportOf(OnDemandQueryManager2 owner) {
		return owner.fetchMarginReport();
	}

	static void showYieldMessageOn(Component context) {
		showYieldMessage(context);
	}

	static String extractErrorMessageOf(String payload) {
		return extractErrorMessage(payload);
	}

	static AtomicBoolean getCurrencyRunning(OnDemandQueryManager2 owner) {
		return owner.currencyRunning;
	}

	static AtomicBoolean getBriefMarginRunning(OnDemandQueryManager2 owner) {
		return owner.briefMarginRunning;
	}

	static String getStkLendingYieldOf(OnDemandQueryManager2 owner, Portfolio po, String name) {
		return owner.getStkLendingYield(po, name);
	}

	static FrameHolder getFrameHolder(OnDemandQueryManager2 owner) {
		return owner.frameHolder;
	}

	static OnDemandQueryExecutor getExecutorOf(OnDemandQueryManager2 owner) {
		return owner.getExecutor();
	}
}
