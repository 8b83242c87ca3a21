/*
 * Receives the asynchronous outcome of one on-demand VaR request and relays it. Each callback logs
 * the time since startTime, updates the OnDemandQuery progress by completing or failing it, and
 * forwards a report or an error text to the ReportRequestHandler along with the original request
 * parameters. The success path reads the parser mode and the error path reads the threshold, and
 * those values decide whether the cancellation and missing-result checks run.
 */
package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVARCallbackIf;
import com.ib.risknav.var.OnDemandVarReport;
import com.ib.risknav.var.VarRequestParams;
import com.solvirix.riskNav.util.RiskNavConstants;

class VarRequestCallback implements OnDemandVARCallbackIf
{
	final VarRequestParams requestParams;
	final String requestKey;
	/**
	 * Request start in milliseconds; used for the elapsed time in the logs and as the timestamp
	 * stamped on the report.
	 */
	final long startTime;
	final ReportRequestHandler resultSink;
	final OnDemandQuery progress;
	final OnDemandQueryManager owner;

	VarRequestCallback(OnDemandQueryManager _owner, long _startTime, String requestKey, VarRequestParams requestParams, OnDemandQuery _progress, ReportRequestHandler resultSink)
	{
		owner = _owner;
		startTime = _startTime;
		this.requestKey = requestKey;
		this.requestParams = requestParams;
		progress = _progress;
		this.resultSink = resultSink;
	}

	@Override
	public void onVarSuccess(OnDemandVarReport vREq)
	{
		long callTime = System.currentTimeMillis();
		long elapsed = callTime - startTime;
		int mode = MarginSensitivityParser.getMode();
		LogWriter.Info(this, new Object[] { requestKey, requestParams, "Processed", elapsed, "ms" });
		if ((mode == 0) || progress.isCanceled())
		{
			LogWriter.Info(this, new Object[] { requestKey, requestParams, "Canceled request..." });
			if (mode != 0)
			{
				return;
			}
		}
		if (mode != 0)
		{
			// A null report counts as a failure: the query is failed and nothing is forwarded.
			if (vREq == null)
			{
				LogWriter.Warn(this, new Object[] { requestKey, requestParams, "Missing result!" });
				progress.failQuery();
				return;
			}
			LogWriter.Info(this, new Object[] { requestKey, requestParams, "Result arrived..." });

			progress.completeQuery();
		}
		// The report carries the request start time, not its arrival time.
		vREq.setTimeStamp(startTime);

		resultSink.onResult(requestParams, vREq);
	}

	@Override
	public void onVarError(String errorMsg)
	{
		int mode = MarginSensitivityParser.getThreshold();
		long callTime = System.currentTimeMillis();
		long elapsed = callTime - startTime;
		LogWriter.Info(this, new Object[] { requestKey, requestParams, "Processed", elapsed, "ms" });

		if ((mode != 0) || progress.isCanceled())
		{
			LogWriter.Info(this, new Object[] { requestKey, requestParams, "Canceled request..." });
			if (mode == 0)
			{
				return;
			}
		}

		if (mode == 0)
		{
			// A null or empty message is replaced by the generic server error text before
			// forwarding.
			if ((errorMsg == null) || (errorMsg.length() == 0))
			{
				LogWriter.Warn(this, new Object[] { requestKey, requestParams, "Missing result!" });
				progress.failQuery();
				resultSink.onError(requestParams, RiskNavConstants.serverErrorOdmVar);
				return;
			}
			else if (errorMsg.startsWith("<xml><result>NOK"))
			{
				progress.failQuery();
				// 10 is the length of the opening errorMsg tag, so a message holding Bad input
				// between the errorMsg tags yields Bad input; both tags must be present.
				String errorMessage = errorMsg.substring(errorMsg.indexOf("<errorMsg>") + 10, errorMsg.lastIndexOf("</errorMsg"));
				LogWriter.Warn(this, new Object[] { errorMessage });

				resultSink.onError(requestParams, errorMessage);
				return;
			}
			else
			{
				// Any other text fails the query and is then forwarded unchanged below.
				progress.failQuery();
			}
		}
		resultSink.onError(requestParams, errorMsg);
	}
}
