/*
 * Maps values between internal and display form; the static factories choose the absolute-price or
 * percentage-change subclass.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

public abstract class ValueConverter {
  public abstract double toDisplay(double value);

  public abstract double fromDisplay(double value);

  public abstract TheoreticalPriceSet.UnderDomainType getDomainType();

  /**
   * A price that is null (while TpsFlags.get() is non-null) or that DbUtils.isInvalid rejects
   * falls back to the percentage-change converter.
   */
  public static ValueConverter forPrice(Double absolutePrice) {
    String[] flags = TpsFlags.get();
    if (flags == null || absolutePrice != null) {
      if (!DbUtils.isInvalid(absolutePrice)) {
        return new AbsolutePriceConverter(absolutePrice);
      }
    }
    return new PercentageChangeConverter();
  }


  /**
   * Returns null whenever TpsFlags.get() is null or the type matches neither case; for
   * AbsolutePrice the given value becomes the converter's base.
   */
  public static ValueConverter forType(TheoreticalPriceSet.UnderDomainType type, double valueDisplay) {
    if (TpsFlags.get() != null) {
      switch(type) {
        case AbsolutePrice:
          return new AbsolutePriceConverter(valueDisplay);
        case PercentageChange:
          return new PercentageChangeConverter();
        default:
          LogWriter.Warn(ValueConverter.class, "Unsupported value type", type);
      }
    }
    return null;

  }
}
