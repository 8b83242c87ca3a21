package com.solvirix.riskNav.ondemand;

import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Manager of the on-demand margin sensitivity requests of a portfolio: one request is current, a new
 * one cancels it; its result, error or cancellation goes to the registered handlers.
 */
public class OnDemandPositionsManager {
	private final Portfolio session;

	/**
	 * Insertion-ordered and synchronized. A handler added twice is held once, and handlers are
	 * called in the order they were added.
	 */
	private final Set<MarginSensitivityRequestHandler> handlers = Collections
			.synchronizedSet(new LinkedHashSet<MarginSensitivityRequestHandler>());

	private volatile OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> request = null;

	/** The parameters of the request last submitted, set before it starts: its result may arrive before request holds it. */
	private volatile MarginSensitivityRequest submitted = null;

	private final Forwarder forwarder = new Forwarder(this);

	public OnDemandPositionsManager(Portfolio session) {
		this.session = session;
	}

	public void addHandler(final MarginSensitivityRequestHandler handler) {
		handlers.add(handler);
	}

	/** Starts the request, cancelling the current one; the handlers are told through submit before it starts. */
	public synchronized void submit(final MarginSensitivityRequest params) {
		final OnDemandQueryManager2 requestFactory = getRequestFactory();
		// Without a session, context, OLAP model or query manager, nothing is submitted and
		// submitted keeps its old value.
		if (requestFactory == null) {
			return;
		}
		final OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> old = request;
		// Set before the old query is cancelled, so that query's cancellation (Forwarder.submit
		// with the old parameters) is no longer current and is dropped.
		submitted = params;
		if (old != null) {
			old.cancel();
		}
		// The handlers hear of the new parameters before the query starts, so they know of them
		// before any result, error or cancel arrives.
		for (MarginSensitivityRequestHandler handler : copyHandlers()) {
			handler.submit(params);
		}
		request = requestFactory.requestMarginSensitivity(params, forwarder);
	}

	/** Cancels the current request if it is still pending; the handlers are told through onRequest (Forwarder.submit). */
	public synchronized boolean cancel() {
		final OnDemandQuery<MarginSensitivityRequest, MarginSensitivityParser> old = request;
		// Returns false when nothing was submitted or the query is no longer pending.
		if (old == null || !old.isPending()) {
			return false;
		}
		old.cancel();
		return true;
	}

	private OnDemandQueryManager2 getRequestFactory() {
		final RiskNavContext context = session == null ? null : session.getContext();
		final OlapModel olapModel = context == null ? null : context.getOlapModel();
		return olapModel == null ? null : olapModel.getQueryManager();
	}

	private MarginSensitivityRequestHandler[] copyHandlers() {
		// The copy is taken under the set's lock, so handlers can be added while events are being
		// delivered.
		synchronized (handlers) {
			return handlers.toArray(new MarginSensitivityRequestHandler[handlers.size()]);
		}
	}

	/** Passes the events of the current request on to the handlers; those of replaced ones are dropped. */
	private static final class Forwarder implements ReportRequestHandler<MarginSensitivityRequest, MarginSensitivityParser> {
		private final OnDemandPositionsManager owner;

		Forwarder(OnDemandPositionsManager owner) {
			this.owner = owner;
		}

		private boolean isCurrent(MarginSensitivityRequest params) {
			final MarginSensitivityRequest current = owner.submitted;
			// Before the first submit every event passes. After that, parameters are compared by
			// identity, not by equals.
			return current == null || current == params;
		}

		@Override
		public void onResult(MarginSensitivityRequest params, MarginSensitivityParser report) {
			if (isCurrent(params)) {
				for (MarginSensitivityRequestHandler handler : owner.copyHandlers()) {
					handler.onResult(params, report);
				}
			}
		}

		@Override
		public void onError(MarginSensitivityRequest params, String error) {
			if (isCurrent(params)) {
				for (MarginSensitivityRequestHandler handler : owner.copyHandlers()) {
					handler.onError(params, error);
				}
			}
		}

		/** The query of the parameters was canceled: told as onRequest if it is the current one (cancel), dropped if replaced (submit tells of the new one). */
		@Override
		public void submit(MarginSensitivityRequest params) {
			if (isCurrent(params)) {
				for (MarginSensitivityRequestHandler handler : owner.copyHandlers()) {
					handler.onRequest(params);
				}
			}
		}
	}
}
