/*
 * Wraps a RiskFeedITF so that an exception thrown by any delegated RiskFeedITF call is logged
 * instead of reaching the caller. Each method forwards its arguments unchanged inside a try block.
 * On an exception, void methods only log, while methods with a result return a fallback: an empty
 * list, false, or null. The one exception passed on is IllegalScenarioException from subscribeOSA,
 * which that method declares. The wrapped feed is fixed at construction and must not be null.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.pfanalytics.PortfolioAnalyticsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import riskfeed.api.AccountITF;
import riskfeed.api.CustomScenarioITF;
import riskfeed.api.IllegalScenarioException;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.RiskPositionObserverITF;

/**
 * Wraps every call to {@link RiskFeedITF} and logs exceptions.
 */
public class RiskFeedGuard implements RiskFeedITF {
    
    /**
     * Set once in the constructor and never null afterwards, so the methods call it without null
     * checks.
     */
    private final RiskFeedITF delegate;

    public RiskFeedGuard(RiskFeedITF delegate) {
        // Fails fast here, because a null delegate would otherwise surface only as a
        // NullPointerException that each method catches and logs.
        if (delegate == null) {
            throw new NullPointerException("RiskFeed can't be null!");
        }
        this.delegate = delegate;
        LogWriter.Info(this, "initialized RiskNav protector...");
    }
    
    @Override
    public void resolveContract(String arg0, ContractID arg1) {
        try {
            delegate.resolveContract(arg0, arg1);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void addRiskPositionObserver(RiskPositionObserverITF arg0) {
        try {
            delegate.addRiskPositionObserver(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public List<RiskPositionITF> getRiskPosition(ContractID arg0) {
        try {
            // Whatever the delegate returns, including null, is passed through unchanged; only an
            // exception produces the fallback.
            return delegate.getRiskPosition(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
            // The fallback is a new, modifiable empty list, so callers can iterate it without a
            // null check.
            return new ArrayList<RiskPositionITF>(0);
        }
    }
    
    @Override
    public boolean isStarted() {
        try {
            return delegate.isStarted();
        } catch (Exception e) {
            // If the check itself fails, the feed is reported as not started.
            LogWriter.Error(this, "Exception in RiskFeed", e);
            return false;
        }
    }
    
    @Override
    public void removeRiskPositionObserver(RiskPositionObserverITF arg0) {
        try {
            delegate.removeRiskPositionObserver(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void resumePortfolio(String arg0) {
        try {
            delegate.resumePortfolio(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void start() {
        try {
            // A failure here is only logged, so the caller gets no sign that start failed.
            delegate.start();
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }

    @Override
    public void onFeatureTagsChanged() {
        try {
            delegate.onFeatureTagsChanged();
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }

    @Override
    public void stop() {
        try {
            delegate.stop();
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void subscribeGlobalRiskMeasures(String arg0) {
        try {
            delegate.subscribeGlobalRiskMeasures(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void subscribeOSA(String arg0, CustomScenarioITF arg1, Set<ContractID> arg2, boolean arg3, long arg4) throws IllegalScenarioException {
        try {
            delegate.subscribeOSA(arg0, arg1, arg2, arg3, arg4);
        } catch (Exception e) {
            // IllegalScenarioException is rethrown without logging so the caller can handle an
            // invalid scenario; the cast is needed because the catch is typed as Exception. Every
            // other exception, runtime ones included, is logged and swallowed.
            if (e instanceof IllegalScenarioException) {
                throw (IllegalScenarioException) e;
            }
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void suspendPortfolio(String arg0) {
        try {
            // As with resumePortfolio, an exception is logged and the call returns normally.
            delegate.suspendPortfolio(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void unsubscribeGlobalRiskMeasures(String arg0) {
        try {
            delegate.unsubscribeGlobalRiskMeasures(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }
    
    @Override
    public void unsubscribeOSA(String arg0) {
        try {
            delegate.unsubscribeOSA(arg0);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
    }

    @Override
    public String toString() {
        // Shows the default identity string followed by the wrapped feed's string in brackets, so
        // log lines identify which feed is wrapped.
        return super.toString() + "[" + (delegate == null ? "NULL" : delegate.toString()) + "]";
    }

	@Override
	public Double[] getBaseRefConfidence() {
		try {
            return delegate.getBaseRefConfidence();
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
            // Unlike getRiskPosition, the array getters fall back to null, so callers must check
            // for null after a failure.
            return null;
        }
	}

	@Override
	public void resetScanTimeStamp(String portfolioName, long timeStamp) {
		try {
            delegate.resetScanTimeStamp(portfolioName, timeStamp);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
	}

	@Override
	public void debug(String role, char onOff) {
		try {
            delegate.debug(role, onOff);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
	}

	@Override
	public void setBaseCurrency(String portfolio, Currency baseCurrency) {
		try {
            delegate.setBaseCurrency(portfolio, baseCurrency);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
	}

	@Override
	public void setCash(String portfolio, Currency currency, double value) {
		try {
            delegate.setCash(portfolio, currency, value);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
	}

	@Override
	public Double[] getConfidence(ContractID conId) {
		try {
            return delegate.getConfidence(conId);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
            // Same null fallback as getBaseRefConfidence.
            return null;
        }
	}

	@Override
	public void setReferenceContractID(String role, ContractID crid) {
		try {
            delegate.setReferenceContractID(role, crid);
        } catch (Exception e) {
            LogWriter.Error(this, "Exception in RiskFeed", e);
        }
	}

	@Override
	public void requestPortfolioAnalyticsData(PortfolioAnalyticsRequest.Builder request) {
		try {
    		delegate.requestPortfolioAnalyticsData(request);
    	} catch (Exception e) {
    		LogWriter.Error(this, "Exception in RiskFeed", e);
    	}
	}

	@Override
	public void addCash(AccountITF account, String portfolio, Currency currency, double amount) {
		try {
			// As with setCash, a failure is only logged, so the caller cannot tell whether the
			// amount was applied.
			delegate.addCash(account, portfolio, currency, amount);
		} catch (Exception e) {
			LogWriter.Error(this, "Exception in RiskFeed", e);
		}
	}
}
