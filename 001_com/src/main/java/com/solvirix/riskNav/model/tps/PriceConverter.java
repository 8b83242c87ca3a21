package com.solvirix.riskNav.model.tps;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;

import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

//#######################################################################################################

abstract public class PriceConverter {

  /**
   * Converts a price ratio, relative to the underlying price at scan start, into a value of this
   * converter's domain.
   * @param v the price ratio.
   * @return the corresponding domain value.
   */
  public abstract double convert( double v );

  /**
   * Converts a value of this converter's domain back into a price ratio.
   * @param v the domain value.
   * @return the corresponding price ratio.
   */
  public abstract double invert( double v );

  public abstract TheoreticalPriceSet.UnderDomainType getUnderDomainType();

  public static PriceConverter create( Double underlyingOnScanStart ){

    // The absolute converter is chosen only when the start price is present and
    // DbUtils.isValidValue returns true; an invalid or null price gives percentage change.
    return
      underlyingOnScanStart != null && DbUtils.isValidValue( underlyingOnScanStart )
        ? new AbsolutePriceConverter( underlyingOnScanStart )
        : new PercentageChangeConverter( null );
  }

  /**
   * An unsupported domain type is logged and gives null, so callers have to handle null.
   */
  public static PriceConverter create( TheoreticalPriceSet.UnderDomainType v, double underlyingOnScanStart ){
    switch (v){

      case AbsolutePrice:
        return new AbsolutePriceConverter( underlyingOnScanStart );

      case PercentageChange:
        return new PercentageChangeConverter( null );

      default:
        LogWriter.Warn( PriceConverter.class, "Unsupported value type", v );
    }
    return null;
  }

}
