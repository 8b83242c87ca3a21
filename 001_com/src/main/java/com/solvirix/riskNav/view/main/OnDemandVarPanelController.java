/*
 * Tracks the on-demand VaR request of one panel and passes the answers to the panel's listener.
 * submit stores the parameters and queues a VarRequestTask on the event thread. onReport, onError
 * and onCancel return the state to IDLE. Three trackers decide what the view shows: state says
 * whether a request is active, ResultTracker whether the last answer was valid, and
 * ObsolatedTracker whether a valid answer has gone stale. hasPendingUpdate and getStatus combine
 * them.
 */
package com.solvirix.riskNav.view.main;

import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.ondemand.OnDemandVarRequestManager;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Sends the on-demand VaR requests of an OnDemandVarPanel, tracks whether one is running and whether
 * the shown result is still valid, and hands the answers to the panel's listener.
 */
class OnDemandVarPanelController {

	/** Request state of the controller. */
	enum State {
		/**
		 * PENDING and RUNNING both count as active. isPending returns the same as isActive, so it
		 * is also true for RUNNING.
		 */
		IDLE, PENDING, RUNNING;

		boolean isActive() {
			return this != IDLE;
		}

		boolean isPending() {
			return isActive();
		}
	}

	/**
	 * Thread-safe obsolete flag with a hidden state: NO, YES, HIDDEN_YES.
	 */
	static class ObsolatedTracker {

		/** States used to coordinate showing and hiding obsolete data. */
		enum ObsolatedState {
		    /**
		     * NO is the starting value; HIDDEN_YES means obsolete but not shown.
		     */
		    NO,
		    YES,
		    HIDDEN_YES
		}

	    /**
	     * Held in an AtomicReference so that the conditional transitions stay atomic against a
	     * concurrent markObsolete. For example, hide after markObsolete gives HIDDEN_YES, and
	     * showAgain then restores YES.
	     */
	    private final AtomicReference<ObsolatedState> state = new AtomicReference<>(ObsolatedState.NO);

	    public boolean isObsolete() {
	        // HIDDEN_YES answers false here, so a hidden flag does not count as obsolete.
	        return state.get() == ObsolatedState.YES;
	    }

	    public void markObsolete() {
	        state.set(ObsolatedState.YES);
	    }

	    /**
	     * Only YES becomes HIDDEN_YES; from NO nothing changes.
	     */
	    public void hide() {
	        state.compareAndSet(ObsolatedState.YES, ObsolatedState.HIDDEN_YES);
	    }

	    /**
	     * Clears a hidden obsolete flag; a visible YES is left alone.
	     */
	    public void unhide() {
	        state.compareAndSet(ObsolatedState.HIDDEN_YES, ObsolatedState.NO);
	    }

	    /**
	     * Restores a hidden flag to YES; NO and YES are unchanged.
	     */
	    public void showAgain() {
	        state.compareAndSet(ObsolatedState.HIDDEN_YES, ObsolatedState.YES);
	    }
	}

	/**
	 * Volatile result state, NONE, VALID or INVALID, read across threads without locking.
	 */
	static class ResultTracker {

		/** States describing whether the cached results are valid. */
		enum ResultState {
		    /**
		     * NONE is both the initial value and the reset value.
		     */
		    NONE,
		    INVALID,
		    VALID
		}

	    /**
	     * Volatile so that a state written by a callback is seen by readers on other threads
	     * without locking.
	     */
	    private volatile ResultState status = ResultState.NONE;

	    public boolean isInvalid() {
	        return ResultState.INVALID == this.status;
	    }

	    public void markValid() {
	        this.status = ResultState.VALID;
	    }

	    public void reset() {
	        this.status = ResultState.NONE;
	    }

	    public void markInvalid() {
	        this.status = ResultState.INVALID;
	    }

	    public boolean isNone() {
	        return this.status == ResultState.NONE;
	    }
	}

	private final OnDemandVarRequestManager service;
	private final VarRequestListener listener;
	private final ObsolatedTracker obsolated = new ObsolatedTracker();
	private final ResultTracker result = new ResultTracker();
	/**
	 * Written by submit and by the callbacks; volatile so every reader sees the latest value.
	 */
	private volatile State state = State.IDLE;
	// parameters of the request sent last, reused by reload
	private volatile VarRequestParams lastParams = null;

	OnDemandVarPanelController(OnDemandVarRequestManager service, VarRequestListener listener) {
		this.service = service;
		this.listener = listener;
		// Without a service no callback is registered, and reload can only reset the listener.
		if (service != null)
			service.addListener(new OnDemandVarCallback(this)); // the service's answers come back here
	}

	static OnDemandVarRequestManager serviceOf(OnDemandVarPanelController c) {
		return c.service;
	}

	State getState() {
		return state;
	}

	boolean isBusy() {
		return state.isActive();
	}

	boolean isRequestPending() {
		return state == State.PENDING;
	}

	boolean isLoading() {
		return isRequestPending();
	}

	boolean isSessionReady() {
		return hasPendingUpdate();
	}

	RefreshStatus getStatus() {
		// The obsolete, invalid and idle flags are passed in that order.
		return new RefreshStatus(obsolated.isObsolete(), result.isInvalid(), state == State.IDLE);
	}

	/** @return whether no valid result is shown, or the shown one became obsolete */
	boolean hasPendingUpdate() {
		// True for a new controller (NONE), after an error (INVALID), or after markObsolete with
		// no later report. After onReport the result is VALID and the obsolete flag hidden, so it
		// turns false.
		return result.isNone() || result.isInvalid() || obsolated.isObsolete();
	}

	/** Queues a request with the given parameters. */
	void submit(VarRequestParams params) {
		// The parameters are stored before the task is queued so that reload can reuse them. State
		// reads RUNNING on return even while the task still waits on the event queue.
		lastParams = params;
		state = State.PENDING;
		if (listener != null)
			listener.onReset();
		SwingUtilities.invokeLater(new VarRequestTask(this, params));
		state = State.RUNNING;
	}

	/** Marks the shown result obsolete and requests it again with the last parameters; without them the view shows it obsolete. */
	void reload() {
		// Marked obsolete first, so the old result reads as obsolete while the new request runs;
		// onReport hides the flag again.
		obsolated.markObsolete();
		VarRequestParams params = lastParams;
		if (params != null && service != null)
			submit(params);
		else if (listener != null)
			listener.onReset();
	}

	void refresh() {
		reload();
	}

	void onRequest(VarRequestParams params) {
		submit(params);
	}

	void onRequestStarted(VarRequestParams params) {
		state = State.RUNNING;
		if (listener != null)
			listener.onRequestStarted(params);
	}

	void reset() {
		// Clearing the parameters means a later reload only notifies the listener. unhide turns a
		// hidden flag into NO, but a visible YES stays.
		state = State.IDLE;
		lastParams = null;
		result.reset();
		obsolated.unhide();
	}

	void onCancel(VarRequestParams params) {
		state = State.IDLE;
		// A cancel reports to the listener through onRequestStarted with the cancelled parameters.
		if (listener != null)
			listener.onRequestStarted(params);
	}

	void onReport(VarRequestParams params, OnDemandVarReport vars) {
		state = State.IDLE;
		result.markValid();
		obsolated.hide();
		if (listener != null)
			listener.onReport(params, vars);
	}

	void onError(VarRequestParams params, String message, boolean isPaperMessage) {
		state = State.IDLE;
		// The obsolete flag is left as it was, so an error after reload still reads as obsolete.
		result.markInvalid();
		if (listener != null)
			listener.onError(params, message);
	}
}
