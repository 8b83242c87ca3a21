package com.solvirix.riskNav.ondemand;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Manager class for on-demand VaR requests.
 *
 */
public class OnDemandVarRequestManager {
	/**
	 * Cleared by dispose, after which getRequestFactory returns null and submitRequest does
	 * nothing.
	 */
	private Portfolio session = null;

	/** (synchronized) set of listeners */
	private final Set<VarRequestListener> listeners = Collections
			.synchronizedSet(new HashSet<VarRequestListener>());

	/** current VaR request */
	private volatile OnDemandQuery<VarRequestParams, OnDemandVarReport> varRequest = null;

	/** listener passed to each new VaR request */
	private VarRequestListener cancelListener = new VarRequestCancelListener(this);

	/**
	 * Snapshot taken under the set's lock so listeners can add or remove themselves while events
	 * fire.
	 */
	private VarRequestListener[] copyListeners() {
		VarRequestListener[] currentListeners;
		synchronized (listeners) {
			currentListeners = new VarRequestListener[listeners.size()];
			listeners.toArray(currentListeners);
		}
		return currentListeners;
	}

	/**
	 * main constructor
	 */
	public OnDemandVarRequestManager(Portfolio session) {
		this.session = session;
	}

	/**
	 * add a listener
	 *
	 * @param listener the listener to add
	 */
	public void addListener(final VarRequestListener listener) {
		listeners.add(listener);
	}

	/**
	 * removes a listener
	 *
	 * @param listener the listener to remove
	 */
	public void removeListener(final VarRequestListener listener) {
		listeners.remove(listener);
	}

	/**
	 * dispose this instance
	 */
	public void dispose() {
		// The field is nulled before the cancel, so the cancel listener sees no current request
		// and only logs.
		session = null;
		listeners.clear();
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> old = varRequest;
		varRequest = null;
		if (old != null) {
			old.cancel();
		}
	}

	/**
	 * Checks if the current VaR request is already finished. This is true, if
	 * no request was started or the current request is not pending.
	 * 
	 * @return <code>true</code> if request is finished, otherwise
	 *         <code>false</code>
	 */
	public boolean isFinished() {
		// Read once into a local because the volatile field can change between checks.
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> old = varRequest;
		// not started at all, so finished
		if (old == null) {
			return true;
		}
		// live request, check state
		final boolean isNotPending = old.isNotPending();
		if (isNotPending) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks the state of the current request.
	 * 
	 * @return <code>false</code> if no request was started, otherwise the
	 *         failed state of the current request
	 */
	public boolean hasPendingRequest() {
		// Despite the name, this reports the failed state of the current request.
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> old = varRequest;
		// not started at all
		if (old == null) {
			return false;
		}
		// live request, check state
		final boolean isFailed = old.isFailed();
		if (isFailed) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if this manager works on a running request.
	 * 
	 * @return <code>true</code> if request is running, otherwise
	 *         <code>false</code>
	 */
	public boolean isRunning() {
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> old = varRequest;
		// not started at all, so not running
		if (old == null) {
			return false;
		}
		// live request, check state
		final boolean isPending = old.isPending();
		if (isPending) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * submit a request
	 *
	 * @param params the VaR request parameters
	 */
	public synchronized void submitRequest(final VarRequestParams params) {
		// Nothing is cancelled when no factory is available, so an older request keeps running.
		final OnDemandQueryManager2 requestFactory = getRequestFactory();
		if (requestFactory == null) {
			return;
		}

		final OnDemandQuery<VarRequestParams, OnDemandVarReport> old = varRequest;
		if (old != null) {
			// Only one request is current; the old one is cancelled before being replaced.
			old.cancel();
		}

		// start new request
		varRequest = requestFactory.requestVarReport(params, cancelListener);

		// fire started event
		for (final VarRequestListener l : copyListeners()) {
			// Reads the field again, which is safe only while the method holds the lock that
			// submitRequest also uses.
			l.onRequestStarted(this.varRequest.getParams());
		}
	}

	/**
	 * Cancel existing request if one is running. Informs the listeners via the
	 * onRequestStarted method if a request was cancelled.
	 * 
	 * @return <code>true</code> if a request was cancelled, otherwise
	 *         <code>false</code> if no request has been cancelled because none
	 *         is active
	 */
	public synchronized boolean checkAndNotify() {
		// Cancels only a pending request; finished or failed ones are left alone and give false.
		final OnDemandQuery<VarRequestParams, OnDemandVarReport> old = varRequest;
		// not started at all, so nothing to cancel
		if (old == null) {
			return false;
		}
		// live request, check state and notify if still pending
		final boolean isPending = old.isPending();
		if (isPending) {
			// cancel request
			old.cancel();

			// fire started event
			for (final VarRequestListener l : copyListeners()) {
				// Listeners are told through onRequestStarted with the cancelled request's params,
				// not through a cancel event.
				l.onRequestStarted(old.getParams());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get the request factory from underlying session/simulation
	 *
	 * @return factory, <code>null</code> in case of missing prerequisites
	 */
	private OnDemandQueryManager2 getRequestFactory() {
		// Each missing step in the session, context, model chain gives null, which callers treat
		// as unable to submit.
		if (session == null) {
			return null;
		}

		final RiskNavContext context = session.getContext();
		if (context == null) {
			return null;
		}

		final OlapModel olapModel = context.getOlapModel();
		if (olapModel == null) {
			return null;
		}

		return olapModel.getQueryManager();
	}

	/**
	 * Package access for the cancel listener, which reads the volatile field without the lock.
	 */
	static OnDemandQuery<VarRequestParams, OnDemandVarReport> getVarRequest(OnDemandVarRequestManager manager) {
		return manager.varRequest;
	}

	static VarRequestListener[] getListeners(OnDemandVarRequestManager manager) {
		return manager.copyListeners();
	}
}
