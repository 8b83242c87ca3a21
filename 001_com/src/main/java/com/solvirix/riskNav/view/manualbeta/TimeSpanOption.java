/*
 * Selectable horizon units for the spinner combo, each pairing a localized label with a TimeUnit
 * and the spinner's allowed minimum and maximum. Three shared instances are registered by unit in
 * an EnumMap when the class loads. getAll returns them in TimeUnit declaration order, and forUnit
 * returns the shared instance for a unit, or null for an unregistered one.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.time.TimeUnit;
import com.solvirix.riskNav.util.Messages;

import java.util.EnumMap;
import java.util.Map;

class TimeSpanOption {

  /**
   * Days range from 30 to 2000, months from 1 to 96 (12 * 8) and years from 1 to 8.
   */
  private static TimeSpanOption dayOption =
      new TimeSpanOption(Messages.text("Day"), TimeUnit.Day, 30, 1000 * 2);
  private static TimeSpanOption monthOption =
      new TimeSpanOption(Messages.text("Month"), TimeUnit.Month, 1, 12 * 8);
  private static TimeSpanOption yearOption =
      new TimeSpanOption(Messages.text("Year"), TimeUnit.Year, 1, 8);
  private static final Map<TimeUnit, TimeSpanOption> optionsByUnit =
      new EnumMap<TimeUnit, TimeSpanOption>(TimeUnit.class);

  static {
    optionsByUnit.put(dayOption.getUnit(), dayOption);
    optionsByUnit.put(monthOption.getUnit(), monthOption);
    optionsByUnit.put(yearOption.getUnit(), yearOption);
  }

  public static TimeSpanOption[] getAll() {
    // The map holds three entries, so the size-3 array is filled in place and returned.
    return optionsByUnit.values().toArray(new TimeSpanOption[3]);
  }

  public static TimeSpanOption forUnit(TimeUnit unit) {
    return optionsByUnit.get(unit);
  }

  private final String label;
  private final TimeUnit unit;
  private final int maximum;
  private final int minimum;

  public TimeSpanOption(String label, TimeUnit unit, int minimum, int maximum) {
    this.label = label;
    this.unit = unit;
    this.maximum = maximum;
    this.minimum = minimum;
  }

  @Override
  public String toString() {
    // Returns the label, so a combo that shows these options displays the localized text.
    return label;
  }

  public TimeUnit getUnit() {
    return unit;
  }

  public int getMaximum() {
    return maximum;
  }

  public int getMinimum() {
    return minimum;
  }

  static TimeUnit unitOf(TimeSpanOption option) {
    return option.unit;
  }

}
