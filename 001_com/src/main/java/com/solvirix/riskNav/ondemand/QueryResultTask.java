package com.solvirix.riskNav.ondemand;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.util.RiskNavConstants;

/**
 * A task wrapping an arrived query result and its related {@link ResultConsumer} object.
 * <p>
 * Canceled requests, missing results and server errors are logged and reported to the consumer;
 * any other result is passed on for processing.
 */
class QueryResultTask implements Runnable
{
	final ResultConsumer request;
	final String response;
	
	QueryResultTask(ResultConsumer request, String data)
	{
		this.request  = request;
		this.response = data;
	}

	@Override
	public void run()
	{
		boolean errorFound = false;
		if(request.request.isCanceled())
		{
			LogWriter.Info(request.owner, request.name, request.reportParams, "Canceled request..."); 
			return;
		}
		// An absent or empty response counts as a server failure: the tracker records it and the
		// client gets the generic server error text.
		if(response ==null || response.length()==0)  
		{
			LogWriter.Warn(request.owner, request.name, request.reportParams, "Missing result!"); 
			request.request.failQuery();
			request.callback.onError(request.reportParams, RiskNavConstants.odmMarginSensServerErrorText);
			return;
		}
		else errorFound = response.startsWith("<xml><result>NOK"); 
		if(errorFound)
		{
			request.request.failQuery();
			// the error text sits between <errorMsg> (10 characters) and </errorMsg>
			String errMsg = response.substring(response.indexOf("<errorMsg>") + 10, response.lastIndexOf("</errorMsg")); 
			// Only this exact message maps to the portfolio-too-large text; any other error text
			// gets the generic server error.
			if("Portfolio too large".equals(errMsg))
			{
				LogWriter.Info(request.owner, errMsg); 
				request.callback.onError(request.reportParams, RiskNavConstants.marginSensPortfolioTooLargeText);
			}
			else 
			{
				LogWriter.Warn(request.owner, errMsg);
				request.callback.onError(request.reportParams, RiskNavConstants.odmMarginSensServerErrorText);
			}
			return;
		}
		LogWriter.Info(request.owner, request.name, request.reportParams, "Result arrived..."); 
		// Success is reported to the tracker before the response is handed on for processing.
		request.request.completeQuery();
		OnDemandMarginUtils.handleMarginSensResponse(request.callback, request.reportParams, response);
	}
}
