/*
 * Converts a price ratio into a percentage change from the start price, and converts back.
 */
package com.solvirix.riskNav.model.tps;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

class PercentageChangeConverter extends PriceConverter {

  private PercentageChangeConverter(){

  }

  @Override public TheoreticalPriceSet.UnderDomainType getUnderDomainType () {
    return TheoreticalPriceSet.UnderDomainType.PercentageChange;
  }

  @Override
  public double convert( double v ) {
    // A ratio of 1.05 gives (1.05 - 1) * 100 = 5, and invert maps 5 back to 1.05.
    return (v - 1.0) * 100.0;
  }

  @Override
  public double invert( double v ) {
    return (v / 100.0) + 1.0;
  }

  /** Package-level access to the private constructor; the argument is ignored. */
  PercentageChangeConverter( UnderDomainTypeMap ignored ){
    this();
  }
}
