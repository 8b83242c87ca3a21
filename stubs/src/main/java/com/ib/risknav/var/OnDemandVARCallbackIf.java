// Stand-in for the host's risk-navigator payloads: com.ib.risknav.var.OnDemandVARCallbackIf, told the result of an on-demand VaR request.
package com.ib.risknav.var;

public interface OnDemandVARCallbackIf {

	void onVarSuccess(OnDemandVarReport report);

	void onVarError(String errorText);
}
