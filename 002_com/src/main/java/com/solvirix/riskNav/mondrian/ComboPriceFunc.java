/*
 * Presents the combo price from BasePriceFunction as a string in the contract's own price format.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import mondrian.olap.type.StringType;

/**
 * A function which calculates combo price for a contract in a portfolio based
 * on the contract conid
 *
 */
public class ComboPriceFunc extends BasePriceFunction {
    @Override
    protected Object formatResult(TpsContract contract, double priceVal, int conid, String acct) {
        String res = null;
        // A conid of 1 returns formatter data built from the raw price, conid and account instead
        // of a string, even when the price is NaN; otherwise NaN gives null.
        if (conid == 1) {
            return MarkPriceCellFormatter.createDataForFormatter(priceVal, contract.getConid().getConid(), acct);
        }
        if (!Double.isNaN(priceVal)) {
            res = contract.formatPrice(priceVal);
        }
        return res;
    }

    @Override
    public String getDescription() {
        return "Returns combo price";
    }

    @Override
    public String getName() {
        return "ComboPrice";
    }

    @Override
    public mondrian.olap.type.Type getReturnType(mondrian.olap.type.Type[] arg0) {
        return new StringType();
    }
}
