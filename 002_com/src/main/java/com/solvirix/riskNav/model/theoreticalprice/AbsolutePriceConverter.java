/*
 * Converts between an internal value relative to 1 and an absolute price by scaling with a fixed
 * base; for example, base 50 turns 1.1 into 55, and 55 back into 1.1.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

class AbsolutePriceConverter extends ValueConverter {
  private final double base;


  public AbsolutePriceConverter(double base) {
    this.base = base;
  }


  public TheoreticalPriceSet.UnderDomainType getDomainType() {
    return TheoreticalPriceSet.UnderDomainType.AbsolutePrice;
  }


  public double toDisplay(double internalDomain) {
    return internalDomain * this.base;
  }


  /**
   * Divides by base, so a zero base yields an infinite or NaN result.
   */
  public double fromDisplay(double displayDomain) {
    return displayDomain / this.base;
  }
}
