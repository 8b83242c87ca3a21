/*
 * Mondrian function TrackerBeta that takes one numeric contract id, fetches the contract with
 * getTrade and returns PriceRelationUtil.getTrackerBeta for it. An id that isPositiveContract
 * rejects, or a contract that getTrade cannot find, yields null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.PriceRelationUtil;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * Returns the tracker beta
 */
public class TrackerBetaFunction extends AbstractContractFunction {

    /**
     * Unlike the other contract functions here, nothing is caught, so an exception from the lookup
     * or the beta calculation reaches Mondrian.
     */
    @Override
    public Object execute(final Evaluator aEvaluator, final Argument[] aArguments) {
        ContractID reqCtid = UdfArgumentParser.toContractId(aArguments[0].evaluateScalar(aEvaluator));
        if (!UdfArgumentParser.isPositiveContract(reqCtid)) {
            return null;
        }
        TpsContract contract = getTrade(reqCtid);
        if (contract == null) {
            return null;
        }
        return PriceRelationUtil.getTrackerBeta(contract);
    }

    @Override
    public String getDescription() {
        return "Returns Tracker Beta";
    }

    @Override
    public String getName() {
        return "TrackerBeta";
    }

    @Override
    public Type[] getParameterTypes() {
        return new Type[] { new NumericType() };
    }

    @Override
    public Type getReturnType(final Type[] aArgTypes) {
        return new NumericType();
    }

}
