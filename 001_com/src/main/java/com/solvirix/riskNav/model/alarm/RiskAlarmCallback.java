package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;
import riskenv.risknav.AlarmKeyIf;
import riskenv.risknav.SingleOrderIf;

/**
 * 
 * This class is responsible for callback methods used by the submitter.
 * 
 *
 */
class RiskAlarmCallback implements AlarmCallbackIf
{
  /** The object of Alarm */
  protected final Alarm alarm;
  /** The object of AlarmContext */
  protected final AlarmContext portfolio;

  /**
   * This constructor initializes the objects of AlarmContext and Alarm
   * @param alarm The Alarm object
   * @param portfolio The AlarmContext object
   */
  RiskAlarmCallback(Alarm alarm, AlarmContext portfolio)
  {
    this.alarm = alarm;
    this.portfolio = portfolio;
  }

  /**
   * This is the getter method of Label
   * @return The label of the alarm
   */
  public String getLabel()
  {
    // The second argument to getLabel is always true here; the label comes from the context, not
    // from the alarm alone.
    return portfolio.getLabel(alarm, true);
  }

  /**
   * This is the getter method of AlarmKeyIf class
   * @return The AlarmKeyIf object
   */
  public AlarmKeyIf getKey()
  {
    return alarm.getContext();
  }

  /**
   * This is the getter method of Underlying conid
   * @return The ContractID object
   */
  public ContractID getUnderlyingConid()
  {
    return alarm.getContractId();
  }

  /**
   * This method gives whether OptionPortfolio Query is set for the alarm
   * @return true/false
   */
  public boolean isOptionPortfolioQuerySet()
  {
    // The "query set" state is read from the alarm's locked flag, so both report the same value.
    return alarm.isLocked();
  }

  /**
   * This is the getter method of the option portfolio query.
   * @return The option portfolio query of this alarm
   */
  public String getOptionPortfolioQuery()
  {
    return alarm.getPortfolioName();
  }

  /**
   * This method is used to set the Option Query
   * @param name The query
   * @param tm If true, sound is turned on and popup off; otherwise popup is turned on
   * 
   * @throws AlarmCallbackException if the alarm is not set in Risk Navigator
   */
  public void setOptionPortfolioQuery(String name, boolean tm) throws AlarmCallbackException
  {
    // Guards against changing an alarm that was removed from the context after this callback was
    // created; nothing is changed if it is missing.
    if (!portfolio.containsAlarm(this.alarm)) throw new AlarmCallbackException("Alarm is not set in Risk Navigator");
    alarm.setPortfolioName(name);
    // Sound is only ever switched on here, never off; when tm is false any earlier sound setting
    // is kept.
    if (tm) alarm.setSound(true);
    alarm.setPopup(!tm);
    // Notifies listeners only after all three fields are updated, so they never see a half-applied
    // change.
    portfolio.alarmsChanged();
  }

  /**
   * Returns whether the option portfolio query submit trigger is set.
   */
  public synchronized boolean isSubmitOptionPortfolioQueryTrigger()
  {
    return alarm.isBlocked();
  }

  /**
   * This method returns the portfolio name associated with this alarm
   */
  public String getPortfolioName()
  {
    return portfolio.getPortfolioName();
  }

  /**
   * This is the getter method of Single order
   * @return The single order interface
   */
  public SingleOrderIf getSingleOrder()
  {
    return alarm.getSingleOrder();
  }

  /**
   * This method is used to set the Single order
   * @param soi The Single order interface
   * @throws AlarmCallbackException if the alarm is not set in Risk Navigator
   */
  public void setSingleOrder(SingleOrderIf soi) throws AlarmCallbackException
  {
    // Same membership guard as setOptionPortfolioQuery, but no change notification follows the
    // update.
    if (!portfolio.containsAlarm(alarm)) throw new AlarmCallbackException("Alarm is not set in Risk Navigator");
    alarm.setSingleOrder(soi);
  }

  /**
   * This method returns whether the alarm has fired.
   * 
   * 
   * @return provide state of the alarm.
   */
  public boolean isAlarmFired()
  {
    // Fired means the alarm currently has an active rule; this can change between calls.
    return alarm.hasActiveRule();
  }
}
