package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import mondrian.olap.type.NumericType;

/**
 * A function which calculates combo price for a contract in a portfolio based
 * on the contract conid that is double value result
 *
 */
public class ComboPriceNumFunc extends BasePriceFunction {
    @Override
    protected Object formatResult(TpsContract contract, double priceVal, int conid, String acct) {
        // The raw double is returned as is, so NaN and -1 reach the caller unchanged.
        return priceVal;
    }

    @Override
    public String getDescription() {
        return "Returns the numeric combo price";
    }

    @Override
    public String getName() {
        return "ComboPriceNum";
    }

    @Override
    public mondrian.olap.type.Type getReturnType(mondrian.olap.type.Type[] arg0) {
        // Numeric counterpart of ComboPrice, which returns text.
        return new NumericType();
    }
}
