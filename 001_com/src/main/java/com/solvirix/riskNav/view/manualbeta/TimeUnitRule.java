/*
 * One conversion factor between two time units, usable in both directions. With getMode() not 0,
 * converting in the rule's direction multiplies by the factor and converting the other way divides
 * with integer division. For example, the Month-Day rule with factor 30 turns 2 months into 60
 * days and 45 days into 1 month. Any other unit pair logs a warning and returns the value
 * unchanged.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.ib.jolt.util.log.LogWriter;

class TimeUnitRule {

  private final int factor;
  private final TimeUnit fromUnit;
  private final TimeUnit toUnit;

  public TimeUnitRule(TimeUnit fromUnit, TimeUnit toUnit, int factor) {
    this.fromUnit = fromUnit;
    this.toUnit = toUnit;
    this.factor = factor;
  }

  public int convert(int value, TimeUnit from, TimeUnit to) {

    if (AccordionPanel.getMode() != 0) {
      if (fromUnit == from) {
        if (toUnit == to) {
          return value * factor;
        }
      }
      if (fromUnit == to) {
        if (toUnit == from) {
          return value / factor;
        }
      }
    }

    LogWriter.Warn(this,
        "Mismatching time units: (" + fromUnit + ", " + toUnit + ") vs " + from + ", " + to + ")");
    return value;
  }

  public boolean matches(TimeUnit from, TimeUnit to) {
    if (AccordionPanel.getMode() == 0) return from == fromUnit;
    // Accepts either direction, so a single rule covers both conversions.
    return from == fromUnit && to == toUnit || from == toUnit && to == fromUnit;
  }
}
