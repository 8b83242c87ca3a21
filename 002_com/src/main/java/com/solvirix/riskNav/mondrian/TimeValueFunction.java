/*
 * Mondrian function TimeValue that computes an option's time value as the multiplier times the
 * difference between its price and its intrinsic value. execute reads a contract id, an underlying
 * price in USD and an option price in USD. It looks the contract up in TpsRegistry and accepts
 * only option-like asset types. Warrants use a multiplier of 1 and have their price scaled by the
 * store's warrant coefficient. The contract's own intrinsic value is used when present; otherwise
 * it is derived from the underlying price, the right and the strike. Any exception is printed and
 * the result is null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction.Argument;

import psagg.ContractParameterIf.Right;

/**
 * Function that computes the time value of the input option contract.
 */
public class TimeValueFunction extends AbstractContractFunction {

    @Override
    public Object execute(final Evaluator evaluator, final Argument[] args) {
        try {
            // Argument 0 identifies the option contract itself, which is what
            // TpsRegistry.findContract looks up below; arguments 1 and 2 are the underlying price
            // and option price, both in USD.
            ContractID underlying = UdfArgumentParser.toContractId(args[0].evaluateScalar(evaluator));
            Double alienUnderUsd = UdfArgumentParser.toDouble(args[1].evaluateScalar(evaluator));
            Double priceUsd = UdfArgumentParser.toDouble(args[2].evaluateScalar(evaluator));
            if (!UdfArgumentParser.isPositiveContract(underlying) || (alienUnderUsd == null) || (priceUsd == null)) {
                return null;
            }
            TpsContract optTpsContract = TpsRegistry.findContract(underlying);
            if ((optTpsContract == null) || !optTpsContract.getAssetType().isLikeOption()) {
                return null;
            }

            double underPriceUsd = alienUnderUsd.doubleValue();
            double optionMultiplier = contractMultiplier(optTpsContract);
            // getStore() supplies the registry for warrant coefficients; for a warrant with no
            // store the price becomes NaN, so the returned time value is NaN too.
            double optionPrice = warrantAdjustedPrice(priceUsd.doubleValue(), optTpsContract, getStore());
            double strikePrice = optTpsContract.getStrike().doubleValue();
            Double optionIntrinsicValue = optTpsContract.getIntrinsicValue();
            // use the contract's own intrinsic value when it has one
            if (optionIntrinsicValue != null) {
                // Example: multiplier 100, option price 2.5 and intrinsic value 1.75 give 100 ×
                // 0.75 = 75.
                return optionMultiplier * (optionPrice - optionIntrinsicValue.doubleValue());
            }
            // Fallback path, for example a call with underlying 52 and strike 50 has intrinsic
            // value 2, so option price 3 with multiplier 100 yields 100 × (3 − 2) = 100.
            double intrinsicValue = intrinsicValue(underPriceUsd, optTpsContract.getRight(), strikePrice);

            return optionMultiplier * (optionPrice - intrinsicValue);
        } catch (Exception e) {
            // maybe different logging?
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Warrants are valued per unit here, so their multiplier is fixed at 1.0; other types use the
     * contract's own multiplier.
     */
    private static double contractMultiplier(final TpsContract optTpsContract) {
        return optTpsContract.getAssetType() == AssetType.WAR ? 1.0 : optTpsContract.getMultiplier();
    }

    private static double warrantAdjustedPrice(final double optionPrice,
                                               final TpsContract optTpsContract,
                                               final TpsRegistry contractStore) {
        // A null or NaN coefficient leaves the price unchanged; otherwise it scales the price, for
        // example price 0.40 with coefficient 0.5 becomes 0.20.
        if (optTpsContract.getAssetType() == AssetType.WAR) {
            if (contractStore == null) {
                LogWriter.Warn(TimeValueFunction.class, "Missing contract store!");
                return Double.NaN;
            }
            Double warCoefficient = contractStore.getWarrantCoefficient(optTpsContract.getConid());
            return warCoefficient == null ? optionPrice : warCoefficient.isNaN() ? optionPrice : optionPrice * warCoefficient.doubleValue();
        }
        return optionPrice;
    }

    /**
     * Evaluates the intrinsic value of an option. Negative values are truncated to 0 regardless of the option type(call/put).
     * <p>
     * This method is <strong>deprecated, use {@link TpsContract#getIntrinsicValue()} instead!</strong>.
     *
     * @param underPriceUsd underlying market value in USD
     * @param right the right of the contract in question(call/put)
     * @param strikePrice strike price of the option in question
     * @return the intrinsic value of the option
     */
    @Deprecated
    private static double intrinsicValue(final double underPriceUsd, final Right right, final double strikePrice) {
        // Put example: strike 50 with underlying 47 gives 3, while underlying 55 gives 0 because
        // of the max with zero.
        switch (right) {
        case CALL:
            return Math.max(underPriceUsd - strikePrice, 0);
        case PUT:
            return Math.max(strikePrice - underPriceUsd, 0);
        default:
            return Math.max(0, 0);
        }
    }

    @Override
    public String getDescription() {
        return "Calculates time value of options";
    }

    @Override
    public String getName() {
        return "TimeValue";
    }

    @Override
    public Type[] getParameterTypes() {
        // Contract id, underlying price in USD and option price in USD, in that order.
        return new Type[] { new NumericType(), new NumericType(), new NumericType() };
    }

    @Override
    public Type getReturnType(final Type[] aArgTypes) {
        return new NumericType();
    }

}
