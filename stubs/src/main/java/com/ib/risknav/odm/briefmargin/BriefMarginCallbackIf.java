// Stand-in for the host's risk-navigator payloads: com.ib.risknav.odm.briefmargin.BriefMarginCallbackIf, told the answer to a brief margin request.
package com.ib.risknav.odm.briefmargin;

public interface BriefMarginCallbackIf {

	void onBriefMarginSuccess(BriefMarginReport report);

	void onBriefMarginError(String error);
}
