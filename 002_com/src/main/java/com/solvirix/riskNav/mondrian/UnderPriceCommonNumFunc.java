/*
 * Supplies the two hooks of BasePriceLookupFunc for a numeric result. lookupValue picks one
 * underlying price figure by strategy index 1 to 9, and formatResult returns it as a plain number,
 * with NaN turned into null so the cell is empty.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.math.Doubles;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;

/**
 * Returns underlying price or price change or price change percentage
 */
public class UnderPriceCommonNumFunc extends BasePriceLookupFunc {

    @Override
    protected Object formatResult(final TpsContract contract, final double value, final int strategyIdx, final String tradeFormat) {
        // NaN is the marker for a missing contract or an unavailable underlying price from
        // lookupValue, as well as for a figure that is itself NaN.
        if (Double.isNaN(value)) {
            return null;
        }
        return value;
    }

    @Override
    protected double lookupValue(final TpsContract contract, final int strategyIdx) {
        // A missing contract or an unavailable underlying price becomes NaN, which formatResult
        // turns into null rather than an error.
        if (contract == null || contract.isUnderPriceUnavailable()) {
            return Double.NaN;
        }
        // strategy identifiers select the underlying price value to show
        switch (strategyIdx) {
        case 1:
            return contract.getUnderPrice();
        case 9:
            return contract.getBidUnderPrice();
        case 8:
            return contract.getAskUnderPrice();
        case 7:
            return contract.getMidMarketUnderPrice();
        case 5:
            return contract.getUnderPriceChange();
        case 4:
            return contract.getUnderPriceChangePercentage();
        case 2:
            return contract.getCloseUnderPrice();
        // Indices 3 and 6 exist only in this numeric version; the string variant throws for them.
        case 3:
            return contract.getContractMarkUnderPrice();
        case 6:
            return Doubles.notNull(contract.getUnderPriceAtMark());
        default:
            // Any index outside 1 to 9 throws IllegalArgumentException; unlike the
            // unavailable-price case, this is not turned into null here.
            throw new IllegalArgumentException("Invalid strategy identifier: " + strategyIdx);
        }
    }

    @Override
    public String getDescription() {
        return "Returns the numeric underlying price / price change / price change percentage according"
               + " to the strategy identifier";
    }

    @Override
    public String getName() {
        return "UnderPriceCommonNum";
    }

    @Override
    public Type getReturnType(final Type[] aParameterTypes) {
        return new NumericType();
    }

}
