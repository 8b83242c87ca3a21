package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.odm.briefmargin.BriefMarginReport;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.util.RetryScheduler;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import odmtp.OdRiskServiceControlIf;
import riskenv.Directory;
import riskenv.IaAdapterIf;

/**
 * The brief margin request of a portfolio, one per request id and shared by the listeners created
 * under that id: sent when created and again when the portfolio's positions or margin settings
 * change (not while suspended), retried after failures, its latest report kept for the listeners.
 * The last release destroys it.
 */
public class MarginRequestHandle implements Destroyable {

    /**
     * Guarded by the class monitor: create and release are static synchronized, and destroy
     * synchronizes on the class.
     */
    private static final Map<Long, MarginRequestHandle> handles = new HashMap<>();

    private final long requestId;
    private final Portfolio portfolio;
    private final List<MarginReportListener> listeners = new CopyOnWriteArrayList<>();
    private final Lock lock = new ReentrantLock();
    /**
     * Added to the portfolio only when the handle is created, and removed by destroy.
     */
    private final PortfolioChangeListener portfolioListener = new PortfolioChangeListener(this);
    private RetryScheduler retryScheduler;
    private OdRiskServiceControlIf serviceControl;
    /**
     * The volatile fields are read without the lock by getters and by the early exits of
     * updateLive and submitQuery.
     */
    private volatile BriefMarginReport report;
    private volatile boolean changed;
    private volatile boolean suspended;
    private volatile boolean destroyed;

    private MarginRequestHandle(long requestId, Portfolio portfolio) {
        this.requestId = requestId;
        this.portfolio = portfolio;
    }

    /** The request of the id, created and sent on first use; the listener is told of its results. */
    public static synchronized MarginRequestHandle create(long requestId, MarginReportListener listener, Portfolio portfolio) {
        // A listener joining an existing id triggers no new send, and the portfolio passed with it
        // is ignored.
        MarginRequestHandle handle = handles.get(requestId);
        boolean created = handle == null;
        if (created) {
            handle = new MarginRequestHandle(requestId, portfolio);
            handles.put(requestId, handle);
            portfolio.addListener(handle.portfolioListener);
        }
        // The listener is added before the first send, so it also gets onRequestStart for that
        // first request.
        handle.listeners.add(listener);
        if (created) {
            // The first request is sent while the class monitor is still held.
            handle.updateLive(false);
        }
        return handle;
    }

    /** Removes the listener; the request is destroyed when no listener is left. */
    public static synchronized void release(long requestId, MarginReportListener listener) {
        MarginRequestHandle handle = handles.get(requestId);
        // An unknown id, or a listener that is not registered, leaves everything unchanged apart
        // from the isEmpty check.
        if (handle == null) {
            return;
        }
        handle.listeners.remove(listener);
        if (handle.listeners.isEmpty()) {
            handle.destroy();
        }
    }

    /** While suspended no request is sent; resuming sends one if the portfolio changed meanwhile. */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        // Resuming without a change in between sends nothing.
        if (!suspended && this.changed) {
            updateLive(false);
        }
    }

    public BriefMarginReport getReport() {
        return this.report;
    }

    /** True from a change of the portfolio until the report of the request it caused arrives. */
    public boolean hasChanged() {
        return this.changed;
    }

    /** Sends the request again after a change; margin setting changes are urgent. */
    void updateLive(boolean urgent) {
        // The flag is set even while suspended or destroyed, so a later resume knows that a
        // request is due.
        this.changed = true;
        if (this.suspended || this.destroyed) {
            return;
        }
        submitQuery(getRequestParams(), MeasureFormatSettings.fromRiskSession(this.portfolio), urgent, false);
    }

    /**
     * Sends the brief margin request of the portfolio to the host; a new request cancels the one
     * running and, unless it is a retry, the retries scheduled.
     */
    void submitQuery(Portfolio params, MeasureFormatSettings model, boolean urgent, boolean retry) {
        if (this.destroyed) {
            return;
        }
        this.lock.lock();
        try {
            // A retry keeps its scheduler. A fresh request drops the scheduled retries, so an
            // older retry cannot resend.
            if (!retry && this.retryScheduler != null) {
                this.retryScheduler.reset();
                this.retryScheduler = null;
            }
            if (this.serviceControl != null) {
                this.serviceControl.cancelRequest();
            }
            IaAdapterIf ia = Directory.getInstance().getIaAdapter();
            // With no adapter nothing is sent and the listeners get no start, although the running
            // request was already cancelled above.
            if (ia == null) {
                LogWriter.Warn(this, "Can't request brief margin!", params.getName());
                return;
            }
            // The listeners are told of the start before the request goes out, so any response
            // comes after it.
            for (MarginReportListener listener : this.listeners) {
                listener.onRequestStart();
            }
            BriefMarginResponseHandler handler = new BriefMarginResponseHandler(this, new BriefMarginCallbackAdapter(this), model, urgent);
            this.serviceControl = ia.getOnDemandBriefMargin(params.getPortfolio(), handler);
        } finally {
            this.lock.unlock();
        }
    }

    MarginRequestHandle getQuery() {
        return this;
    }

    boolean isDestroyed() {
        return this.destroyed;
    }

    Portfolio getRequestParams() {
        return this.portfolio;
    }

    void storeReport(BriefMarginReport report) {
        this.report = report;
        // A null report leaves changed set, so hasChanged stays true until a real report arrives.
        if (report != null) {
            this.changed = false;
        }
    }

    /** Hands an arrived report to the listeners. */
    void handleReport(BriefMarginReport report) {
        // Each listener gets its end right after its own success, before the next listener is
        // called.
        for (MarginReportListener listener : this.listeners) {
            listener.onBriefMarginSuccess(report);
            listener.onRequestEnd();
        }
    }

    Collection<MarginReportListener> getErrorListeners() {
        return this.listeners;
    }

    Lock getLock() {
        return this.lock;
    }

    RetryScheduler getRetryScheduler() {
        return this.retryScheduler;
    }

    void setRetryScheduler(RetryScheduler retryScheduler) {
        this.retryScheduler = retryScheduler;
    }

    @Override
    public void destroy() {
        synchronized (MarginRequestHandle.class) {
            // The entry is removed only while it is still this handle, so a destroyed handle
            // cannot evict a newer one with the same id.
            if (handles.get(this.requestId) == this) {
                handles.remove(this.requestId);
            }
        }
        // Set before cancelling, so updateLive and submitQuery calls that start from here on
        // return early.
        this.destroyed = true;
        this.portfolio.removeListener(this.portfolioListener);
        // Taken so the cancel cannot interleave with a submitQuery that is replacing the control
        // or scheduler.
        this.lock.lock();
        try {
            if (this.retryScheduler != null) {
                this.retryScheduler.reset();
                this.retryScheduler = null;
            }
            if (this.serviceControl != null) {
                this.serviceControl.cancelRequest();
                this.serviceControl = null;
            }
        } finally {
            this.lock.unlock();
        }
    }
}
