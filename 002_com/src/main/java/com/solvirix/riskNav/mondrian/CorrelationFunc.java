/*
 * Computes a contract's correlation with the benchmark of the portfolio named by a member argument
 * and returns it formatted by that portfolio's model. The figure is the contract's beta against
 * the benchmark times the ratio of benchmark to contract standard deviation, each taken from the
 * stored variances. Any missing input returns null, and any exception is logged and also yields
 * null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.type.MemberType;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * A UDF which calculates correlation value for contract in a portfolio
 *
 */
public class CorrelationFunc extends AbstractContractFunction {
    /**
     * The function execution
     */
    @Override
    public Object execute(Evaluator evaluator, Argument[] args) {
        String ret = null;
        try {
            ContractID conid = UdfArgumentParser.toContractId(args[0].evaluateScalar(evaluator));
            Object param_2 = args[1].evaluate(evaluator);
            String shortName = null;
            if (param_2 instanceof Member) {
                shortName = (((Member) param_2).getName());
            }
            // The second argument must be a Member; any other value leaves shortName null and ends
            // with null.
            if (shortName == null || !UdfArgumentParser.isPositiveContract(conid)) {
                return ret;
            }
            TpsContract currentTrade = getTrade(conid);
            if (currentTrade != null) {
                Portfolio p = UdfArgumentParser.getPortfolio(shortName);
                // The benchmark comes from the portfolio found by the member's name; with no
                // portfolio, rateCon stays null and nothing is computed.
                ContractID rateCon = null;
                if (p != null) {
                    rateCon = p.getBenchmarkId();
                }
                int mode = UdfArgumentParser.toIntOrDefault(args[2].evaluateScalar(evaluator), 0);
                // Any mode other than 1 is treated as 0.
                mode = (mode == 1) ? 1 : 0;
                boolean forceDowngrade = currentTrade.getAssetType() == AssetType.STK || currentTrade.getAssetType() == AssetType.FUND;
                int scaler = forceDowngrade ? 1 : 0;
                if (rateCon == null) {
                    return ret;
                }
                // only computed when requested or for stocks and funds
                if (mode == 0 && scaler == 0) {
                    return ret;
                }
                TpsContract usdReq = getTrade(rateCon);
                Double tradeSwarmBeta = currentTrade.getBeta(rateCon);
                if (usdReq == null || tradeSwarmBeta == null) {
                    return ret;
                }
                Double dayVarUsd = usdReq.getVariance();
                Double tradeDayVar = currentTrade.getVariance();
                if (dayVarUsd == null || tradeDayVar == null) {
                    return ret;
                }
                // A zero contract variance would divide by zero and give an infinite or NaN
                // correlation, so null is returned instead.
                if (tradeDayVar == 0.0) {
                    return ret;
                }
                // Example: beta 1.2, benchmark variance 0.04 (sd 0.2) and contract variance 0.09
                // (sd 0.3) give 1.2 × 0.2 / 0.3 = 0.8.
                Double corr = tradeSwarmBeta * (Math.sqrt(dayVarUsd) / Math.sqrt(tradeDayVar));
                // The value is formatted as RiskMeasure.Correlation by the model loaded for the
                // same portfolio name.
                ret = UdfArgumentParser.loadModelForPortfolio(shortName).formatMeasure(RiskMeasure.Correlation, corr);
            }
        } catch (Exception ax) {
            LogWriter.Error(this, new Object[]{"Can't present Correlation! ", ax});
        }
        return ret;
    }

    /**
     * Function description
     *
     * @see mondrian.spi.UserDefinedFunction#getDescription()
     */
    @Override
    public String getDescription() {
        return "Returns Correlation";
    }

    /**
     * Function name
     *
     * @see mondrian.spi.UserDefinedFunction#getName()
     */
    @Override
    public String getName() {
        return "CorrelationFunc";
    }

    /**
     * Param types
     *
     * @see
     * mondrian.spi.UserDefinedFunction#getParameterTypes()
     */
    @Override
    public mondrian.olap.type.Type[] getParameterTypes() {
        // The member type is built with all-null arguments, so it is not tied to any dimension,
        // hierarchy, level or member.
        return new mondrian.olap.type.Type[]{new NumericType(), new MemberType(null, null, null, null), new NumericType()};
    }

    @Override
    public mondrian.olap.type.Type getReturnType(mondrian.olap.type.Type[] arg0) {
        return new StringType();
    }
}
