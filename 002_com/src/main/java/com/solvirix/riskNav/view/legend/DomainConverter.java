/*
 * Maps domain values forward and back between domain types; setDomainType defaults to nothing, and
 * isDomainChanged reports a changed type.
 */
package com.solvirix.riskNav.view.legend;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

public interface DomainConverter {

  double convert(double value);

  double convertInverse(double value);

  default void setDomainType(TheoreticalPriceSet.UnderDomainType type) {
  }

  boolean isDomainChanged();
}
