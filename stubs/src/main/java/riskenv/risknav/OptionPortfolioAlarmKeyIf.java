// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.OptionPortfolioAlarmKeyIf, names an alarm by portfolio and serialized key.
package riskenv.risknav;

public interface OptionPortfolioAlarmKeyIf {

	String alarmKeySerialized();

	String portfolioName();
}
