/*
 * Adapts one alarm group in one portfolio alarm context to AlarmCallbackIf. Getters read straight
 * from the alarm or the context. Both setters first check that the context still contains the
 * alarm and only then change it. The two final fields are set once, so a callback stays tied to
 * the same alarm and portfolio. NoSubmitAlarmCallback reuses all of this except the trigger flag.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.AlarmKeyIf;
import riskenv.risknav.SingleOrderIf;

/**
 * A PortfolioAlarmCallback is an {@link AlarmCallbackIf}
 * that implements it by dispatching to {@link AlarmGroup}
 * and {@link AlarmContext}.
 * 
 */
class PortfolioAlarmCallback implements AlarmCallbackIf {

	protected final AlarmGroup alarm;
	protected final AlarmContext portfolio;
	
	
	PortfolioAlarmCallback(AlarmGroup alarm, AlarmContext portfolio) {
		
		this.alarm = alarm;
		this.portfolio = portfolio;
	}

	@Override
	public String getLabel() {
		return portfolio.getAlarmLabel(alarm, true);
	}

	@Override
	public AlarmKeyIf getKey() {
		return alarm.getKey();
	}

	@Override
	public ContractID getUnderlyingConid() {
		return alarm.getContractId();
	}

	@Override
	public String getComboKeyId() {
		return alarm.getKey().getComboKeyId();
	}
	
	@Override
	public boolean isOptionPortfolioQuerySet() {
		// This reports the alarm's locked flag, not whether a portfolio name has been set.
		return alarm.isLocked();
	}

	@Override
	public String getOptionPortfolioQuery() {
		// The query is stored and read as the alarm's portfolio name.
		return alarm.getPortfolioName();
	}

	@Override
	public void setOptionPortfolioQuery(String optionPortfolioQuery,
                                        boolean submitOrderOnTrigger) throws AlarmCallbackException {

		// Refuses edits to an alarm that has been removed from the portfolio.
		if (!portfolio.containsAlarm(alarm))
			throw new AlarmCallbackException("Alarm is not set in Risk Navigator");
		alarm.setPortfolioName(optionPortfolioQuery);
		// Submitting on trigger turns sound on and popup off; with false, showPopup becomes true
		// and playSound keeps its old value.
		if (submitOrderOnTrigger)
			alarm.setPlaySound(true);
		alarm.setShowPopup(!submitOrderOnTrigger);
		// Called last, so the context is told once, after the name, sound and popup are all set.
		portfolio.alarmsChanged();
	}
	
	@Override
	public synchronized boolean isSubmitOptionPortfolioQueryTrigger() {
		// The trigger state is the alarm's blocked flag.
		return alarm.isBlocked();
	}
	
	@Override
	public String getPortfolioName() {
		return portfolio.getPortfolioName();
	}
	
	@Override
	public SingleOrderIf getSingleOrder() {
		return alarm.getSingleOrder();
	}
	
	@Override
	public void setSingleOrder(SingleOrderIf singleOrderIf)
			throws AlarmCallbackException {
		
		// Same membership check as above, but no alarmsChanged call follows the change.
		if (!portfolio.containsAlarm(alarm))
			throw new AlarmCallbackException("Alarm is not set in Risk Navigator");
		alarm.setSingleOrder(singleOrderIf);
	}
	
	@Override
	public boolean isAlarmFired() {
		// An alarm counts as fired when at least one of its conditions is active.
		return alarm.anyConditionActive();
	}
}
