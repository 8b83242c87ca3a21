/*
 * Presents another theoretical price set under the same interface and forwards every query except
 * the scan-related ones. A request for the plain PS_TYPE_PS scan is answered from
 * RiskContractSource.defaultScanType. When the shared RiskContractSource constants array is
 * non-null and that scan is missing, the fallback flag decides whether the wrapped set's own
 * PS_TYPE_PS scan is used instead. The helpers isEmpty, isValid, getMinX and getMaxX all read the
 * scan through getPriceScan(PS_TYPE_PS), so they follow the same substitution. Any other scan type
 * is reported as invalid and empty.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.Volatility;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants;

import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.BasePriceType;
import riskenv.ia.TheoreticalPriceSetIf;

/**
 * Wraps a price set and serves its price scan from the default scan type,
 * optionally falling back to the plain price scan.
 */
public class FallbackPriceSet implements TheoreticalPriceSetIf {

    private final TheoreticalPriceSetIf wrapped;
    /**
     * Only consulted while RiskContractSource.getConstants() is non-null; with null constants the
     * default scan type is the only source.
     */
    private final boolean useFallback;

    public FallbackPriceSet(TheoreticalPriceSetIf wrapped, boolean useFallback) {
        super();
        this.wrapped = wrapped;
        this.useFallback = useFallback;
    }

    @Override
    public TheoreticalPriceSet.UnderDomainType undDomainType() {
        return wrapped.undDomainType();
    }

    @Override
    public BasePriceType getBasePriceType() {
        return wrapped.getBasePriceType();
    }

    @Override
    public ContractID getConid() {
        return wrapped.getConid();
    }

    @Override
    public Volatility getVolatility() {
        return wrapped.getVolatility();
    }

    @Override
    public ContractID getUnderlyingConid() {
        return wrapped.getUnderlyingConid();
    }

    @Override
    public boolean isDerivativeTPS() {
        return wrapped.isDerivativeTPS();
    }

    @Override
    public boolean hasValidUndConid() {
        return wrapped.hasValidUndConid();
    }

    @Override
    public long getTimeStamp() {
        return wrapped.getTimeStamp();
    }

    @Override
    public boolean isPriceBasedVolatility() {
        return wrapped.isPriceBasedVolatility();
    }

    /**
     * Any type other than PS_TYPE_PS gives false. For PS_TYPE_PS the result is true when the
     * wrapped set has a valid default-type scan. Otherwise, with constants set, it is true only
     * when useFallback is on and the wrapped PS_TYPE_PS scan is valid. With null constants only
     * the default-type check counts.
     */
    @Override
    public boolean hasValidScan(PriceScanType pst) {
        final RiskNavConstants[] currentConstants = RiskContractSource.getConstants();

        boolean result = false;
        if (pst == PriceScanType.PS_TYPE_PS) {
            result = wrapped.hasValidScan(RiskContractSource.defaultScanType);
            if (currentConstants == null) {
                return result;
            }

            if (result) {
                result = true;
            } else {
                result = useFallback;
                if (currentConstants != null) {
                    if (result) {
                        result = wrapped.hasValidScan(PriceScanType.PS_TYPE_PS);
                    } else {
                        return false;
                    }
                }
                if (currentConstants == null) {
                    return result;
                }
                if (result) {
                    result = true;
                }
            }
        }

        return result;
    }

    @Override
    public PriceScanIf getPriceScan(PriceScanType pst) {
        final RiskNavConstants[] currentConstants = RiskContractSource.getConstants();
        PriceScanIf result = null;
        if (pst == PriceScanType.PS_TYPE_PS) {
            result = wrapped.getPriceScan(RiskContractSource.defaultScanType);
            if (currentConstants != null && result == null) {
                if (!useFallback) {
                    return TheoreticalPriceSet.EMPTY_PRICESCAN;
                }
                result = wrapped.getPriceScan(PriceScanType.PS_TYPE_PS);
            }
        }
        return result == null ? TheoreticalPriceSet.EMPTY_PRICESCAN : result;
    }

    /**
     * Asks for the scan again on each call instead of caching it, so it reflects the wrapped set
     * and the constants at call time.
     */
    public boolean isEmpty() {
        final RiskNavConstants[] currentConstants = RiskContractSource.getConstants();
        PriceScanIf scanIf = getPriceScan(PriceScanType.PS_TYPE_PS);
        return currentConstants == null ? scanIf.isEmpty()
                : (scanIf == null || scanIf.isEmpty());
    }

    public boolean isValid() {
        final RiskNavConstants[] currentConstants = RiskContractSource.getConstants();
        PriceScanIf scanIf = getPriceScan(PriceScanType.PS_TYPE_PS);
        return currentConstants == null ? (scanIf.size() & 1) != 0
                : (scanIf != null && scanIf.size() > 3);
    }

    @Override
    public double getUnderlyingMidPrice() {
        return wrapped.getUnderlyingMidPrice();
    }

    /**
     * Takes the x of the last scan point. With constants set, an empty scan returns the fixed
     * negative constant instead of indexing into it.
     */
    public double getMinX() {
        final RiskNavConstants[] currentConstants = RiskContractSource.getConstants();
        PriceScanIf scanIf = getPriceScan(PriceScanType.PS_TYPE_PS);
        return currentConstants == null ? scanIf.getX(scanIf.size() - 1)
                : (scanIf == null || scanIf.isEmpty() ? -1.7976931348623156E306 : scanIf.getX(scanIf.size() - 1));
    }

    /**
     * Counterpart of getMinX: it reads the first point's x, and with constants set an empty scan
     * gives the fixed positive constant.
     */
    public double getMaxX() {
        final RiskNavConstants[] currentConstants = RiskContractSource.getConstants();
        PriceScanIf scanIf = getPriceScan(PriceScanType.PS_TYPE_PS);
        return currentConstants == null ? scanIf.getX(0)
                : (scanIf == null || scanIf.isEmpty() ? 1.7976931348623156E306 : scanIf.getX(0));
    }

    @Override
    public double getMarkedMarketValue() {
        return wrapped.getMarkedMarketValue();
    }
}
