// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.AlarmKeyIf, the key of an alarm.
package riskenv.risknav;

public interface AlarmKeyIf {
}
