package com.solvirix.riskNav.model.alarm;

/**
 * Groups model alarm nodes by key.
 */
class ClearingKeyAlarmGroup 
    extends KeyFilterAlarmNode<NoOpAlarmMatcher, ModelAlarmNode>{

	/**
	 * When flagged, the child stored under the fallback name is skipped.
	 */
	public ClearingKeyAlarmGroup(){
		super(AlarmContext.FALLBACK_NAME);
	}

	
}
