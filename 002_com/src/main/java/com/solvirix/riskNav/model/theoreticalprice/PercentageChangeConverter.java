/*
 * Converts an internal value relative to 1 into a percentage change and back: 1.05 displays as 5,
 * and a display value of -20 becomes 0.8.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

class PercentageChangeConverter extends ValueConverter {
  PercentageChangeConverter() {
  }


  public TheoreticalPriceSet.UnderDomainType getDomainType() {
    return TheoreticalPriceSet.UnderDomainType.PercentageChange;
  }


  public double toDisplay(double internalDomain) {
    return (internalDomain - 1.0D) * 100.0D;
  }


  public double fromDisplay(double displayDomain) {
    return 1.0D + displayDomain / 100.0D;
  }

}
