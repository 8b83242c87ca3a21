/*
 * Converts a price ratio to an absolute price by scaling it by a fixed underlying price, and
 * divides to go back.
 */
package com.solvirix.riskNav.model.tps;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

class AbsolutePriceConverter extends PriceConverter {
  private final double value;

  public AbsolutePriceConverter( double v ){
    this.value = v;
  }

  @Override public TheoreticalPriceSet.UnderDomainType getUnderDomainType () {
    return TheoreticalPriceSet.UnderDomainType.AbsolutePrice;
  }

  @Override
  public double convert( double v ) {
    // With a stored price of 200, a ratio of 1.05 converts to 210, and invert turns 210 back into
    // 1.05.
    return v * this.value;
  }

  @Override
  public double invert( double v ) {
    return v / this.value;
  }
}
