// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.AlarmCallbackRetrieverITF, finds the alarm an order was submitted from.
package riskenv.risknav;

public interface AlarmCallbackRetrieverITF {

	AlarmCallbackIf retrieveSubmitterAlarmCallback(OptionPortfolioAlarmKeyIf alarmKey) throws AlarmCallbackException;
}
