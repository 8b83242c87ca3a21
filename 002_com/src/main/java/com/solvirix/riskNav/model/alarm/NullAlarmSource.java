/*
 * Null-object AlarmSource used as AlarmSource.DEFAULT. Each has-check returns false whatever its
 * arguments, and the rule and model getters hand back the null rule and null query singletons, so
 * callers can use the result without checking for null. No state is kept.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

/**
 * Do nothing Implementation.
 */
final class NullAlarmSource implements AlarmSource {

	@Override
	public AlarmRule getRootNode(AlarmStoreKey key) {
		// The key is ignored; every store key maps to the same null rule instance.
		return NullAlarmRule.getInstance();
	}

	@Override
	public AlarmQuery getModel(AlarmStoreKey key) {
		return NullAlarmRuleSource.getInstance();
	}

	@Override
	public boolean hasAlarms(TabCategory category) {
		return false;
	}

	@Override
	public boolean hasAlarmsForKey(TabCategory category, String key) {
		return false;
	}

	@Override
	public boolean hasAlarmsForKeys(TabCategory category, String key, String key2) {
		return false;
	}

	@Override
	public boolean hasAlarmsForMeasure(TabCategory category, RiskMeasure measure) {
		return false;
	}

	@Override
	public boolean hasAlarmsForMeasureKey(TabCategory category, RiskMeasure measure, String key) {
		return false;
	}

	@Override
	public boolean hasAlarmsForMeasureKeys(TabCategory category, RiskMeasure measure, String key,
			String key2) {
		return false;
	}

}
