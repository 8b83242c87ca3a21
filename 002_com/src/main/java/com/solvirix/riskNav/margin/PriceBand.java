/*
 * Holds a base price and four shifted prices, computed once in the constructor from the scenario
 * group's fractional down, up, extreme-down and extreme-up moves. Each shifted price is replaced
 * by the group's active price whenever ClassGroupMargin.isRelativeChange reports true for that
 * pair. A NaN base price makes all four prices NaN.
 */
package com.solvirix.riskNav.margin;

import com.ib.risknav.odm.briefmargin.ScenarioGroup;

public class PriceBand {

  private final double price;
  private double extremeDownPrice;
  private final double upPrice;
  private double downPrice;
  private double extremeUpPrice;
  private final ScenarioGroup group;

  /**
   * @return the extremeDownPrice
   */
  public double getExtremeDownPrice() {
    return extremeDownPrice;
  }

  /**
   * @return the extremeUpPrice
   */
  public double getExtremeUpPrice() {
    return extremeUpPrice;
  }

  /**
   * @return the downPrice
   */
  public double getDownPrice() {
    return downPrice;
  }

  /**
   * @return the upPrice
   */
  public double getUpPrice() {
    return upPrice;
  }

  /**
   * @return the price
   */
  public double getPrice() {
    return price;
  }

  /**
   * @return the group
   */
  public ScenarioGroup getGroup() {
    return group;
  }

  /**
   * The group must be non-null, because its active price is read before any other check.
   */
  public PriceBand(double price, ScenarioGroup group) {
    this.group = group;
    this.price = price;
    double activePrice = group.getActivePrice();

    // A NaN base price skips applyLimit and is copied into all four bounds.
    if (Double.isNaN(price)) {
      upPrice = price;
      downPrice = price;
      extremeUpPrice = price;
      extremeDownPrice = price;
    } else {
      // Example: price 100 with an extreme-down move of 0.15 gives 85, and an up move of 0.05
      // gives 105, before applyLimit may replace either one with the active price.
      extremeDownPrice = applyLimit(price * (1-group.getExtremeDown()), activePrice);
      extremeUpPrice = applyLimit(price * (1 + group.getExtremeUp()), activePrice);
      downPrice = applyLimit(price * (1 -group.getDown()), activePrice);
      upPrice = applyLimit(price * (1 + group.getUp()), activePrice);
    }
  }
    
  @Override
  public String toString () {
    // Prints each bound next to the group fraction it came from, for example eD=85.0/0.15.
    return group.getName() + "[b=" + price + ";eD=" + extremeDownPrice + "/" + group.getExtremeDown() + ";d=" + downPrice + "/" + group.getDown() + ";u=" + upPrice + "/" + group.getUp() + ";eU=" + extremeUpPrice + "/" + group.getExtremeUp() + "]" ;
  }

  /**
   * Returns activePrice instead of the computed price whenever ClassGroupMargin.isRelativeChange reports
   * true for the pair.
   */
  private static double applyLimit (double price, double activePrice) {
    return ClassGroupMargin.isRelativeChange (price, activePrice) ? activePrice : price;
  }
}
