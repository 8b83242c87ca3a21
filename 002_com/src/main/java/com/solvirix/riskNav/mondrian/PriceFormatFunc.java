/*
 * Formats a numeric value for a contract and, when a trade value exists for that contract, returns
 * the formatted product of the two instead. formatValue reads the contract id, the value and a
 * fallback flag and builds text with the contract's price format. It then multiplies by
 * getTradeValue, using a number format taken from the shared format settings when the field is
 * created.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * A UDF which returns a price-formatted presentation for a contract.
 *
 */
public class PriceFormatFunc extends AbstractContractFunction {

    private NumberFormat numberFormat = Messages.getFormatSettings().getNumberInstanceOfNumberFormat();

    public String formatValue(Evaluator evaluator, Argument[] args) {
        String result;
        ContractID frontConId = UdfArgumentParser.toContractId(args[0].evaluateScalar(evaluator));
        Double dayChange = UdfArgumentParser.toDouble(args[1].evaluateScalar(evaluator));
        if (dayChange == null || frontConId == null) {
            return null;
        }
        if (!UdfArgumentParser.isPositiveContract(frontConId)) {
            // Ids that fail isPositiveContract skip all formatting and return the plain Double
            // string.
            return Double.toString(dayChange.doubleValue());
        }
        TpsContract contract = getTrade(frontConId);
        if (contract == null) {
            result = Double.toString(dayChange.doubleValue());
        } else if (!dayChange.isNaN()) {
            result = contract.formatPrice(dayChange.doubleValue());
        } else {
            // For a NaN value, a non-zero third argument shows the localized RiskNav.NaN text;
            // zero or a missing argument gives an empty string.
            Double fallback = UdfArgumentParser.toDouble(args[2].evaluateScalar(evaluator));
            if (fallback != null && fallback.doubleValue() != 0.0) {
                result = RiskNavLanguage.getInstance().getText("RiskNav.NaN");
            } else {
                result = "";
            }
        }

        Double price = getTradeValue(frontConId);
        if (price == null) {
            return result;
        }
        if (!dayChange.isNaN()) {
            try {
                // Example: a trade value of 100 and a value of 0.5 format as 50; a NaN value never
                // reaches here and returns the text built above.
                return numberFormat.format(price.doubleValue() * dayChange.doubleValue());
            } catch (Exception ax) {
                // If formatting throws, a non-blank result is shown as an expression such as
                // =100.0 * 0.50, and a blank one is returned as is.
                return result.trim().length() > 0 ? "=" + price + " * " + result : result;
            }
        }
        return result;
    }

    @Override
    public String getDescription() {
        return "Returns formatted Price Value";
    }

    @Override
    public String getName() {
        return "PriceFormat";
    }

    @Override
    public mondrian.olap.type.Type[] getParameterTypes() {
        return new mondrian.olap.type.Type[]{new NumericType(), new NumericType(), new NumericType()};
    }

    @Override
    public mondrian.olap.type.Type getReturnType(mondrian.olap.type.Type[] arg0) {
        return new StringType();
    }

    @Override
    public Object execute(Evaluator evaluator, Argument[] args) {
        return formatValue(evaluator, args);
    }

}
