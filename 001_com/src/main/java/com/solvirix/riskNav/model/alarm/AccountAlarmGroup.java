package com.solvirix.riskNav.model.alarm;

/**
 * Groups account alarm nodes by key.
 */
class AccountAlarmGroup 
    extends KeyFilterAlarmNode<NoOpAlarmMatcher, AccountAlarmNode> 
     {


	
	/**
	 * When flagged, the child stored under the account group name is skipped.
	 */
	public AccountAlarmGroup() {
		super(AlarmContext.ACCOUNT_GROUP_NAME);
	}

	
	
}
