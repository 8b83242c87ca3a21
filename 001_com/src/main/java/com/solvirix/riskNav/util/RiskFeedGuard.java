/*
 * Wraps another risk feed and forwards every call to it, logging any Exception the delegate throws
 * instead of passing it on. Each failure returns a fallback: an empty list for getRiskPosition,
 * false for isStarted, null for the two Double[] getters, and nothing for void methods.
 * subscribeOSA is the one exception, because it passes its declared IllegalScenarioException on to
 * the caller. Errors that are not Exceptions are not caught and still propagate.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.pfanalytics.PortfolioAnalyticsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import riskfeed.api.CustomScenarioITF;
import riskfeed.api.IllegalScenarioException;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.RiskPositionObserverITF;

public class RiskFeedGuard implements RiskFeedITF {

	/**
	 * Fixed at construction and never null afterwards, so no forwarding method checks it.
	 */
	private final RiskFeedITF delegate;

	public RiskFeedGuard(RiskFeedITF delegate) {
		if (delegate == null) {
			// Failing here makes a missing feed show up at creation instead of as a logged error
			// on every call.
			throw new NullPointerException("RiskFeed can't be null!");
		}

		this.delegate = delegate;
		LogWriter.Info(this, "initialized RiskNav protector...");

	}

	@Override
	public void addRiskPositionObserver(RiskPositionObserverITF observer) {
		try {
			// Failures while registering are only logged, so the caller cannot tell that the
			// observer was not added.
			delegate.addRiskPositionObserver(observer);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}
	}

	@Override
	public List<RiskPositionITF> getRiskPosition(ContractID id) {
		try {
			return delegate.getRiskPosition(id);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
			// A fresh empty list on each failure, so callers can iterate the result without a null
			// check.
			return new ArrayList<RiskPositionITF>(0);
		}
	}

	@Override
	public boolean isStarted() {
		try {
			// false on failure makes a broken feed look not started.
			return delegate.isStarted();
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
			return false;
		}
	}

	@Override
	public void removeRiskPositionObserver(RiskPositionObserverITF observer) {
		try {
			// Failures are logged only, so the observer may remain registered with the delegate.
			delegate.removeRiskPositionObserver(observer);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}
	}

	@Override
	public void resumePortfolio(String baseRef) {
		try {
			delegate.resumePortfolio(baseRef);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}

	}

	@Override
	public void start() {
		try {
			// start and stop failures are logged and swallowed; the caller keeps running either
			// way.
			delegate.start();
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}
	}

	@Override
	public void stop() {
		try {
			delegate.stop();
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}
	}

	@Override
	public void subscribeGlobalRiskMeasures(String baseRef) {
		try {
			delegate.subscribeGlobalRiskMeasures(baseRef);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}

	}

	@Override
	public void subscribeOSA(String baseRef, CustomScenarioITF cs, Set<ContractID> pfPositions, boolean multi, long hash)
			throws IllegalScenarioException {
		try {
			// The arguments, including the hash and multi flag, are passed through unchanged.
			delegate.subscribeOSA(baseRef, cs, pfPositions, multi, hash);
		} catch (Exception throwable) {
			// The declared checked exception is rethrown as is; any other exception is logged and
			// the subscription is treated as done.
			if (throwable instanceof IllegalScenarioException) {
				throw (IllegalScenarioException) throwable;
			}
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}
	}

	@Override
	public void suspendPortfolio(String baseRef) {
		try {
			delegate.suspendPortfolio(baseRef);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}

	}

	@Override
	public void unsubscribeGlobalRiskMeasures(String baseRef) {
		try {
			delegate.unsubscribeGlobalRiskMeasures(baseRef);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}
	}

	@Override
	public void unsubscribeOSA(String modelId) {
		try {
			delegate.unsubscribeOSA(modelId);
		} catch (Exception throwable) {
			LogWriter.Error(this, "Exception in RiskFeed", throwable);
		}

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces this object's default text followed by the delegate's text in brackets.
		sb.append(super.toString()).append("[");
		sb.append(delegate == null ? "NULL" : delegate.toString());
		sb.append("]");
		return sb.toString();
	}

	@Override
	public Double[] getBaseRefConfidence() {
		try {
			return delegate.getBaseRefConfidence();
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
			// null, not an empty array, so callers must check before indexing.
			return null;
		}
	}

	@Override
	public void resetScanTimeStamp(String baseRef, long scanTimeStamp) {
		try {
			// The timestamp is passed unchanged; the guard does no validation of it.
			delegate.resetScanTimeStamp(baseRef, scanTimeStamp);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
		}
	}

	@Override
	public void debug(String baseRef, char arg) {
		try {
			delegate.debug(baseRef, arg);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
		}
	}

	@Override
	public void setBaseCurrency(String baseRef, Currency ccy) {
		try {
			delegate.setBaseCurrency(baseRef, ccy);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
		}
	}

	@Override
	public void setCash(String baseRef, Currency ccy, double amt) {
		try {
			// The amount is forwarded unchanged, including negative or NaN values.
			delegate.setCash(baseRef, ccy, amt);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
		}
	}

	@Override
	public Double[] getConfidence(ContractID request) {
		try {
			return delegate.getConfidence(request);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
			// null on failure, as in getBaseRefConfidence.
			return null;
		}
	}

	@Override
	public void setReferenceContractID(String baseRef, ContractID request) {
		try {
			delegate.setReferenceContractID(baseRef, request);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
		}
	}

	@Override
	public void requestPortfolioAnalyticsData(PortfolioAnalyticsRequest.Builder request) {
		try {
			// The builder is forwarded unbuilt, so the delegate decides when to build it.
			delegate.requestPortfolioAnalyticsData(request);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
		}
	}
}
