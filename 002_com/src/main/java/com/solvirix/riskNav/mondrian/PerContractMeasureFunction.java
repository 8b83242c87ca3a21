/*
 * Mondrian user-defined function PerContractMeasure that returns a named risk measure for one
 * contract within a portfolio member. execute resolves the portfolio name from argument 2 and the
 * contract id from argument 1, and finds the contract with findTradeSafe. It then asks that
 * contract for the measure named by argument 0 under the TabCategory named by argument 3. Each
 * missing input yields null, and any exception, including an unknown category name, is logged and
 * also gives null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.type.MemberType;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * Function to show per contract risk measure
 */
public class PerContractMeasureFunction extends AbstractContractFunction {

    @Override
    public Object execute(final Evaluator evaluator, final Argument[] args) {
        try {
            Object portfolioOrUltimateUnderlying = args[2].evaluate(evaluator);
            String portfolioName = null;
            if (portfolioOrUltimateUnderlying instanceof Member) {
                portfolioName = ((Member) portfolioOrUltimateUnderlying).getName();
            }
            if (portfolioName == null) {
                return null;
            }
            ContractID contractId = UdfArgumentParser.contractIdArgument(evaluator, args, 1);
            if (!UdfArgumentParser.isPositiveContract(contractId)) {
                return null;
            }
            // Only a name with the Regular OSA prefix is passed as the port name; for other
            // members null is passed, while the full name is still given as the second argument.
            String portName = portfolioName.startsWith(OsaType.Regular.getPrefix()) ? portfolioName : null;
            TpsContract contract = findTradeSafe(portName, portfolioName, contractId);
            if (contract == null) {
                return null;
            }
            Object riskMeasure = args[0].evaluate(evaluator);
            Object tabCategoryName = args[3].evaluate(evaluator);
            if (riskMeasure == null || tabCategoryName == null) {
                return null;
            }

            // valueOf needs the exact enum constant name; a category string that matches no
            // constant throws IllegalArgumentException, which the catch below turns into a null
            // result.
            TabCategory tabCategory = TabCategory.valueOf(tabCategoryName.toString());
            return contract.getRiskMeasure(riskMeasure.toString(), tabCategory);
        } catch (Exception e) {
            LogWriter.Error(this, "Can't present per contract risk measure! ", e);
        }
        return null;
    }

    @Override
    public String getDescription() {
        return "Returns RiskMeasure per contract";
    }

    @Override
    public String getName() {
        return "PerContractMeasure";
    }

    @Override
    public Type[] getParameterTypes() {
        // Order matters: measure name, contract id, member, category name, matching args[0] to
        // args[3] in execute.
        return new Type[] { new StringType(), new NumericType(), new MemberType(null, null, null, null), new StringType() };
    }

    @Override
    public Type getReturnType(final Type[] aParameterTypes) {
        return new NumericType();
    }

}
