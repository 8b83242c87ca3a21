/*
 * String variant of the underlying-price lookup. lookupValue picks a figure by strategy index 1,
 * 2, 4, 5, 7, 8 or 9, and formatResult renders it as text. Index 1 goes to MarkPriceCellFormatter
 * with the contract id and trade format, while other indices use the contract's own price
 * formatting. NaN becomes null or the pivot ellipsis, depending on isSupportedKind.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.RiskNavConstants;

import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;

public class UnderPriceString extends BasePriceLookupFunc {

    @Override
    protected Object formatResult(final TpsContract contract, final double value, final int strategyIdx, final String tradeFormat) {
        if (Double.isNaN(value)) {
            // NaN comes from a missing contract, an unavailable underlying price, or a NaN figure.
            // Indices that isSupportedKind accepts show an empty cell, and all others show the
            // ellipsis placeholder.
            return isSupportedKind(strategyIdx) ? null : RiskNavConstants.pivotEllipsis;
        }
        // strategy 1 is handed to the mark price cell formatter
        if (strategyIdx == 1) {
            return MarkPriceCellFormatter.createDataForFormatter(value, contract.getConid().getConid(), tradeFormat);
        }
        // With no contract the plain Double.toString form is used, for example 12.5 becomes
        // "12.5"; with a contract its formatPrice decides the text.
        return contract == null ? Double.toString(value) : contract.formatPrice(value);
    }

    @Override
    protected double lookupValue(final TpsContract contract, final int strategyIdx) {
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
        // Indices 3 and 6, which UnderPriceCommonNumFunc handles, are not accepted here and throw
        // like any other unknown index.
        default:
            throw new IllegalArgumentException("Invalid strategy identifier: " + strategyIdx);
        }
    }

    @Override
    public String getDescription() {
        return "Returns underlying price";
    }

    @Override
    public String getName() {
        return "UnderPriceCommon";
    }

    @Override
    public Type getReturnType(final Type[] types) {
        return new StringType();
    }

}
