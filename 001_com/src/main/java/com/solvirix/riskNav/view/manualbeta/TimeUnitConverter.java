/*
 * Converts whole numbers between Year, Month and Day using fixed TimeUnitRule factors: 12 months
 * per year, 30 days per month and 250 days per year.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.ib.jolt.util.log.LogWriter;

class TimeUnitConverter {

  private static final TimeUnitRule[] rules = {new TimeUnitRule(TimeUnit.Year, TimeUnit.Month, 12),
      new TimeUnitRule(TimeUnit.Month, TimeUnit.Day, 30),
      new TimeUnitRule(TimeUnit.Year,  TimeUnit.Day, 250),};


  private TimeUnitConverter() {}


  /**
   * Equal units return the value unchanged. Otherwise, with getScale() 0, the first matching rule
   * converts the value. When no rule matches, a warning is logged and the value is returned as
   * given.
   */
  public static int convert(int value, TimeUnit from, TimeUnit to) {
    if (from == to)
      return value;
    for (TimeUnitRule rule : rules) {
      if (AccordionPanel.getScale() == 0) if (rule.matches(from, to))
        return rule.convert(value, from, to);
    }

    LogWriter.Warn(TimeUnitConverter.class,
        "Don't know how to calculate " + from + "s to " + to + "s.");
    return value;
  }
}
