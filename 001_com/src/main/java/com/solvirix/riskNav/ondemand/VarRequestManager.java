/*
 * Holds at most one current VaR request for a portfolio and relays its events to registered
 * listeners. startRequest reaches the query manager through the portfolio, its context and its
 * OLAP model, cancels any previous request, then announces the new one. The VarRequestCallback
 * passed with each request filters results and failures before forwarding them. The status queries
 * read the volatile current request once into a local, so each works on a single task. After reset
 * drops the portfolio, startRequest finds no query manager and does nothing.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A class that manages an on-demand request of the VaR report and relays interesting data to its listeners. This class is thread-safe. */
public class VarRequestManager {

    private Portfolio portfolio = null;
    /**
     * A synchronized set still needs its lock held while iterating, which is why notification goes
     * through snapshotListeners.
     */
    private final Set<VarRequestListener> listeners = Collections.synchronizedSet(new HashSet<VarRequestListener>());
    /**
     * Volatile so status queries and the callback see the latest task without the manager lock;
     * null means no request yet or after reset.
     */
    private volatile OnDemandQueryTask<VarRequestParams, OnDemandVarReport> currentRequest = null;
    private VarRequestListener callback = new VarRequestCallback(this);
    
    /** Obtains a snapshot of all the current listeners under a lock on them. */
    private VarRequestListener[] snapshotListeners() {
        VarRequestListener[] listenerSnapshot = null;
        synchronized (listeners) {
            listenerSnapshot = listeners.toArray(new VarRequestListener[listeners.size()]);
        }
        return listenerSnapshot;
    }
    
    public VarRequestManager(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    public void addListener(VarRequestListener listener) {
        listeners.add(listener);
    }

    public void removeListener(VarRequestListener listener) {
        listeners.remove(listener);
    }
    
    public void reset() {
        portfolio = null;
        listeners.clear();
        // The field is cleared before cancelling, so status queries already report done and no new
        // event matches the old task.
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> fading = currentRequest;
        currentRequest = null;
        if (fading != null) fading.cancel();
    }
    
    public boolean isRequestDone() {
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> current = currentRequest;
        // No request counts as done; otherwise the task's idle state decides.
        boolean done = current == null ? true : current.isIdle();
        return done;
    }

    public boolean hasRequestFailed() {
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> current = currentRequest;
        boolean failed = current == null ? false : current.isFailed();
        return failed;
    }

    public boolean isRequestRunning() {
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> current = currentRequest;
        boolean active = current == null ? false : current.isActive();
        return active;
    }
    
    /**
     * If no query manager can be reached (no portfolio, context or OLAP model), nothing happens
     * and any previous request keeps running.
     */
    public synchronized void startRequest(VarRequestParams params) {
        OnDemandQueryManager requestService = createRequestService();
        if (requestService != null) {
            OnDemandQueryTask<VarRequestParams, OnDemandVarReport> fading = currentRequest;
            if (fading != null) fading.cancel();
            currentRequest = requestService.requestVarReport(params, callback);
            // Listeners are notified from a copy, so one may add or remove listeners during the
            // call without disturbing the loop.
            final VarRequestListener[] listenerSnapshot = snapshotListeners();
            for (VarRequestListener listener : listenerSnapshot) {
                listener.onRequestIssued(currentRequest.getRequest());
            }
        }
    }
    
    /**
     * Cancels only an active request, tells listeners through onRequestCanceled, and returns true
     * only then. The task stays as currentRequest, so hasRequestFailed and isRequestDone still
     * read it.
     */
    public synchronized boolean completeRequest() {
        OnDemandQueryTask<VarRequestParams, OnDemandVarReport> current = currentRequest;
        boolean canceled = current == null ? false : current.isActive();
        if (canceled) {
            current.cancel();
            for (VarRequestListener snapshotListener : snapshotListeners()) {
                snapshotListener.onRequestCanceled(current.getRequest());
            }
        }
        return canceled;
    }
    
    private OnDemandQueryManager createRequestService() {
        RiskNavContext portfolio_ = portfolio == null ? null : portfolio.getContext();
        OlapModel olapModel_ = portfolio_ == null ? null : portfolio_.getOlapModel();
        OnDemandQueryManager odqm_ = olapModel_ == null ? null : olapModel_.getOnDemandQueryManager();
        return odqm_;
    }

    /**
     * Package-level accessors that let VarRequestCallback read the current task and listener
     * snapshot.
     */
    static OnDemandQueryTask<VarRequestParams, OnDemandVarReport> getCurrentRequest(VarRequestManager manager) {
        return manager.currentRequest;
    }

    static VarRequestListener[] getListenerSnapshot(VarRequestManager manager) {
        return manager.snapshotListeners();
    }
}
