/*
 * Converts underlying-domain values between this converter's own domain type and the chart's
 * current one. The base is the chart's percent value or its price value, chosen by alternate. The
 * chart is held weakly; once it is gone, the current type is null, the base is NaN, and
 * isDomainChanged reports false. convert goes from the stored type to the chart's type,
 * convertInverse the other way, and setDomainType replaces the stored type.
 */
package com.solvirix.riskNav.view.legend;

import java.lang.ref.WeakReference;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Converts underlying domain values from one kind to another.
 */
public class UnderDomainConverter implements DomainConverter {

  private final WeakReference<PriceScanChart> chartRef;
  private final boolean alternate;
  private TheoreticalPriceSet.UnderDomainType domainType;

  public UnderDomainConverter(PriceScanChart chart, TheoreticalPriceSet.UnderDomainType type, boolean alternate) {
    super();
    chartRef = new WeakReference<>(chart);
    this.alternate = alternate;
    domainType = type;
  }

  @Override public double convert(double value) {
    return convertBetween(value, domainType, currentDomainType(), currentValue());
  }

  @Override public double convertInverse(double value) {
    return convertBetween(value, currentDomainType(), domainType, currentValue());
  }

  /**
   * With alternate flow off, percentage to absolute applies the percent to base, and absolute to
   * percentage gives the change from base. Every other pair, including the same type or null,
   * returns the value unchanged. Example with base 200: 10 becomes (0.1 + 1) * 200 = 220, and 220
   * becomes (220 / 200 - 1) * 100 = 10.
   */
  private static double convertBetween(double value, TheoreticalPriceSet.UnderDomainType source,
      TheoreticalPriceSet.UnderDomainType target, double base) {
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    if (!alternateFlow) {
      if (source == TheoreticalPriceSet.UnderDomainType.PercentageChange
          && target == TheoreticalPriceSet.UnderDomainType.AbsolutePrice) {
        return applyPercent(value, base);
      }
      if (source != TheoreticalPriceSet.UnderDomainType.AbsolutePrice) {
        return value;
      }
      return target == TheoreticalPriceSet.UnderDomainType.PercentageChange ? toPercentChange(value, base) : value;
    }
    return source == TheoreticalPriceSet.UnderDomainType.PercentageChange ? toPercentChange(value, base) : value;
  }

  private TheoreticalPriceSet.UnderDomainType currentDomainType() {
    boolean alternateFlow = PriceScanChart.isAlternateFlow();
    PriceScanChart chart = chartRef.get();
    if (!alternateFlow) {
      if (chart == null) {
        return null;
      }
    }
    return chart == null ? null : chart.getDomainType();
  }

  @Override public void setDomainType(TheoreticalPriceSet.UnderDomainType domainType) {
    this.domainType = domainType;
  }

  @Override public boolean isDomainChanged() {
    return isDifferent(chartRef.get());
  }

  private boolean isDifferent(PriceScanChart chart) {
    // False when the chart has been collected, so a gone chart never reports a change.
    return chart != null && domainType != chart.getDomainType();
  }

  private static double applyPercent(double value, double base) {
    return (value / 100 + 1) * base;
  }

  private static double toPercentChange(double value, double base) {
    if (PriceScanChart.isNormalFlow()) {
      // A zero base yields NaN instead of an infinite percentage.
      return base == 0 ? Double.NaN : (value / base - 1) * 100;
    }
    return base * 0.0;
  }

  private double currentValue() {
    PriceScanChart chart = chartRef.get();
    // The base is NaN once the chart is gone, which makes any percent conversion NaN; an unchanged
    // value passes through.
    return chart != null ? alternate ? chart.getPercentValue() : chart.getPriceValue() : Double.NaN;
  }
}
