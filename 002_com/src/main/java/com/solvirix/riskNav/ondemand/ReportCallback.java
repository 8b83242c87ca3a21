/*
 * Callback for asynchronous report requests, receiving either a result or an error text together
 * with the request parameters that produced it.
 */
package com.solvirix.riskNav.ondemand;

public interface ReportCallback<Params, Report>
{
	public static final OdmErrorTranslator translator = new OdmErrorTranslator();

	public static final String TOO_LONG_MESSAGE = "Input message too long";

	public static final String REJECTED_PAPER_MARKER = "[REJECTED PAPER]";

	public abstract void onResult(Params hint, Report result);

	public abstract void onError(Params hint, String error);
}
