// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.AlarmCallbackIf, an alarm of the plug-in as the host's order entry sees it.
package riskenv.risknav;

import com.ib.jolt.ref.contract.ContractID;

public interface AlarmCallbackIf {

	String getLabel();

	AlarmKeyIf getKey();

	ContractID getUnderlyingConid();

	String getComboKeyId();

	boolean isOptionPortfolioQuerySet();

	String getOptionPortfolioQuery();

	void setOptionPortfolioQuery(String optionPortfolioQuery, boolean submitOrderOnTrigger) throws AlarmCallbackException;

	boolean isSubmitOptionPortfolioQueryTrigger();

	String getPortfolioName();

	SingleOrderIf getSingleOrder();

	void setSingleOrder(SingleOrderIf singleOrder) throws AlarmCallbackException;

	boolean isAlarmFired();
}
