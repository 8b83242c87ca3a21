/*
 * Supplies the root AlarmRule and the AlarmQuery model for each AlarmStoreKey, plus presence
 * checks by TabCategory that can be narrowed by up to two String keys and a RiskMeasure.
 */
package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

public interface AlarmSource {

	/**
	 * Shared no-op source whose has-checks all answer false.
	 */
	public static final AlarmSource DEFAULT = new NullAlarmSource();

	AlarmRule getRootNode(AlarmStoreKey key);

	AlarmQuery getModel(AlarmStoreKey key);


	boolean hasAlarms(TabCategory category);

	boolean hasAlarmsForKey(TabCategory category, String key);
	boolean hasAlarmsForKeys(TabCategory category, String key, String key2);

	boolean hasAlarmsForMeasure(TabCategory category, RiskMeasure measure);
	boolean hasAlarmsForMeasureKey(TabCategory category, RiskMeasure measure, String key);
	boolean hasAlarmsForMeasureKeys(TabCategory category, RiskMeasure measure, String key,
			String key2);

}
