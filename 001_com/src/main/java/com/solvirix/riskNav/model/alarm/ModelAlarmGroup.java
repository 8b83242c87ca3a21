package com.solvirix.riskNav.model.alarm;

/**
 * Groups clearing alarm nodes by key.
 */
class ModelAlarmGroup extends 
KeyFilterAlarmNode<NoOpAlarmMatcher, ClearingAlarmNode>{

	/**
	 * When flagged, the child stored under the default name is skipped.
	 */
	public ModelAlarmGroup() {
		super(AlarmContext.DEFAULT_NAME);
	}

	
	
	
}
