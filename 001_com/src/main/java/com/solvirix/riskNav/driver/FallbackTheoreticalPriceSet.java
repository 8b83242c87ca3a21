package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.Volatility;
import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet.BasePriceType;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;
import riskenv.ia.TheoreticalPriceSetIf;

/**
 * Wraps a TPS and serves its preferred price scan for PS_TYPE_PS, optionally falling
 * back to the delegate's general scan.
 */
public class FallbackTheoreticalPriceSet implements TheoreticalPriceSetIf {

  private final TheoreticalPriceSetIf del;
  private final boolean useFallback;

  public FallbackTheoreticalPriceSet(TheoreticalPriceSetIf del, boolean useFallback) {
    this.del = del;
    this.useFallback = useFallback;
  }

  @Override
  public UnderDomainType undDomainType() {
    return del.undDomainType();
  }

  @Override
  public BasePriceType getBasePriceType() {
    return del.getBasePriceType();
  }

  @Override
  public ContractID getConid() {
    return del.getConid();
  }

  @Override
  public Volatility getVolatility() {
    return del.getVolatility();
  }

  @Override
  public ContractID getUnderlyingConid() {
    return del.getUnderlyingConid();
  }

  @Override
  public boolean isDerivativeTPS() {
    return del.isDerivativeTPS();
  }

  @Override
  public boolean hasValidUndConid() {
    return del.hasValidUndConid();
  }

  @Override
  public long getTimeStamp() {
    return del.getTimeStamp();
  }

  @Override
  public boolean isPriceBasedVolatility() {
    return del.isPriceBasedVolatility();
  }

  @Override
  public boolean hasValidScan(PriceScanType scanType) {
    // Only PS_TYPE_PS is answered here; every other scan type reports false even when the delegate
    // has it.
    if (scanType == PriceScanType.PS_TYPE_PS) {
      // criteria for "valid": the delegate has a valid preferred scan.
      if (del.hasValidScan(PriceScanContractSource.defaultScanType)) {
        return true;
      }

      // Without the fallback flag, a delegate that only has a general PS_TYPE_PS scan is reported
      // as having no valid scan.
      if (useFallback) {
        // if we are configured to use the fallback, fallback to general TPS (PS_TYPE_PS)
        // if there is no preferred scan.
        return del.hasValidScan(PriceScanType.PS_TYPE_PS);
      }
    }

    // not something we control here.
    return false;
  }

  /**
   * Never returns null from its own logic: when neither the preferred nor the fallback scan
   * exists, and for every scan type other than PS_TYPE_PS, the shared default scan is returned.
   */
  @Override
  public PriceScanIf getPriceScan(PriceScanType scanType) {
    PriceScanIf res = null;
    if (scanType == PriceScanType.PS_TYPE_PS) {
      // 1. return preferred TPS if we have it
      // 2. if not, fall back to PS_TYPE_PS if we are configured to
      // 3. if still nothing, return the general default TPS

      // 1a. preferred TPS
      res = del.getPriceScan(PriceScanContractSource.defaultScanType);

      if (res == null) {
        // 2a. fallback to general TPS
        if (useFallback) {
          res = del.getPriceScan(PriceScanType.PS_TYPE_PS);
        }
      }
    }

    if (res == null) {
      // 3. return default, also for scan types we do not control here.
      return PriceScanContractSource.getPriceScan();
    }

    return res;
  }

  public boolean isEmpty() {
    PriceScanIf scan = getPriceScan(PriceScanType.PS_TYPE_PS);
    // The null check only applies if the default scan itself can be null.
    if (scan == null) {
      return true;
    }

    return scan.isEmpty();
  }

  public boolean isValid() {
    PriceScanIf scan = getPriceScan(PriceScanType.PS_TYPE_PS);
    if (scan == null) {
      return false;
    }

    // A scan counts as valid only with at least four points; three or fewer points are rejected.
    return scan.size() > 3;
  }

  @Override
  public double getUnderlyingMidPrice() {
    return del.getUnderlyingMidPrice();
  }

  public double getMinX() {
    PriceScanIf scan = getPriceScan(PriceScanType.PS_TYPE_PS);
    if (scan == null) {
      // An absent or empty scan yields a huge negative lower bound, so every x lies above it.
      return -1.7976931348623156E306;
    }

    if (scan.isEmpty()) {
      return -1.7976931348623156E306;
    }

    // the lowest x is taken from the last scan point
    return scan.get(scan.size() - 1).getX();
  }

  public double getMaxX() {
    PriceScanIf scan = getPriceScan(PriceScanType.PS_TYPE_PS);
    if (scan == null) {
      // Mirrors getMinX: an absent or empty scan yields a huge positive upper bound.
      return 1.7976931348623156E306;
    }

    if (scan.isEmpty()) {
      return 1.7976931348623156E306;
    }

    // the highest x is taken from the first scan point
    return scan.get(0).getX();
  }

  @Override
  public double getMarkedMarketValue() {
    return del.getMarkedMarketValue();
  }
}
