package com.solvirix.riskNav.model.alarm;

/**
 * A NoSubmitAlarmCallback is a {@link PortfolioAlarmCallback} whose
 * {@link #isSubmitOptionPortfolioQueryTrigger()} method is overridden
 * so that it always returns false.
 * 
 *
 */
class NoSubmitAlarmCallback extends PortfolioAlarmCallback {


	NoSubmitAlarmCallback(AlarmGroup alarm, AlarmContext key) {
		super(alarm, key);
	}
	
	/**
	 * The override keeps the synchronized modifier of the parent method.
	 */
	@Override
	public synchronized boolean isSubmitOptionPortfolioQueryTrigger() {
		// Always false, so an alarm wrapped this way never asks for its query to be submitted,
		// however triggered it is.
		return false;
	}
}
