package com.solvirix.riskNav.model.alarm;

import riskenv.risknav.AlarmCallbackException;
import riskenv.risknav.AlarmCallbackIf;

/**
 * Create instances of implementations of {@link AlarmCallbackIf}.
 */
public class AlarmCallbacks {

  /**
   * Create an instance of {@link AlarmCallbackIf}
   * suited for {@code alarm} on {@code alarmModel}.
   *
   * @param alarm the originating alarm.
   * @param alarmModel the originating alarm manager.
   * @return an instance of {@link AlarmCallbackIf}
   * suited for the given {@code alarm} and {@code alarmModel}.
   * @throws AlarmCallbackException when either parameter is null.
   */
  public static AlarmCallbackIf createAlarmCallback(AlarmGroup alarm, AlarmContext alarmModel)
          throws AlarmCallbackException {
    // Both factories validate the same way and differ only in the callback type they return.
    validateArgs(alarm, alarmModel);
    return new PortfolioAlarmCallback(alarm, alarmModel);
  }

  /**
   * Create a checked instance of {@link AlarmCallbackIf} suited for
   * {@code alarm} on {@code alarmModel}.
   *
   * @param alarm the originating alarm.
   * @param alarmModel the originating alarm manager.
   * @return an instance of {@link AlarmCallbackIf} suited for the given {@code alarm} and {@code alarmModel}.
   * @throws AlarmCallbackException when either parameter is null.
   */
  public static AlarmCallbackIf createAlarmCallbackChecked(AlarmGroup alarm, AlarmContext alarmModel)
          throws AlarmCallbackException {
    validateArgs(alarm, alarmModel);
    // Returns a NoSubmitAlarmCallback rather than the portfolio callback.
    return new NoSubmitAlarmCallback(alarm, alarmModel);
  }

  /**
   * Validation the passed in values.
   *
   * @param alarm the alarm
   * @param alarmModel the alarm model
   * @throws AlarmCallbackException if an invalid argument is passed in
   */
  private static void validateArgs(AlarmGroup alarm, AlarmContext alarmModel) throws AlarmCallbackException {
    // Each exception is caught and passed to wrapException, which returns it unchanged, so the
    // caller gets the original exception with its message.
    try {
      // The alarm is checked first, so when both arguments are null the message names the alarm.
      if (alarm == null) {
        throw new AlarmCallbackException("Related alarm is null");
      }
    } catch (AlarmCallbackException e) {
      throw wrapException(e);
    }
    try {
      if (alarmModel == null) {
        throw new AlarmCallbackException("Related alarm manager is null");
      }
    } catch (AlarmCallbackException e) {
      throw wrapException(e);
    }
  }

  /**
   * Helper to wrap an exception.
   * @param e the exception to wrap
   * @return the wrapped exception
   */
  private static AlarmCallbackException wrapException(AlarmCallbackException e) {
    return e;
  }

  /**
   * No instances.
   */
  private AlarmCallbacks() {

  }

}
