/*
 * Returns the long name of the contract whose id is the single numeric argument, or null when the
 * id fails isPositiveContract, no trade is found, or any exception occurs, which is logged.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * A UDF which returns a long name for a contract
 *
 */
public class LongNameFunc extends AbstractContractFunction {

    @Override
    public Object execute(Evaluator evaluator, Argument[] args) {
        String ret = null;
        try {
            ContractID frontConId = UdfArgumentParser.toContractId(args[0].evaluateScalar(evaluator));
            // The positive-contract check comes before getTrade, so ids that fail it never reach
            // the lookup.
            if (UdfArgumentParser.isPositiveContract(frontConId)) {
                TpsContract contra = getTrade(frontConId);
                if (contra != null) {
                    ret = contra.getLongName();
                }
            }
        } catch (Exception ax) {
            // The exception is logged and not rethrown, so a bad cell yields null instead of
            // failing the whole evaluation.
            LogWriter.Error(this, new Object[]{"Can't present LongName (Description)! ", ax});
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
        return "Returns Description";
    }

    /**
     * Function name
     *
     * @see mondrian.spi.UserDefinedFunction#getName()
     */
    @Override
    public String getName() {
        return "LongNameFunc";
    }

    /**
     * Param types
     *
     * @see mondrian.spi.UserDefinedFunction#getParameterTypes()
     */
    @Override
    public mondrian.olap.type.Type[] getParameterTypes() {
        // One numeric parameter: the contract id.
        return new mondrian.olap.type.Type[]{new NumericType()};
    }

    @Override
    public mondrian.olap.type.Type getReturnType(mondrian.olap.type.Type[] arg0) {
        return new StringType();
    }
}
