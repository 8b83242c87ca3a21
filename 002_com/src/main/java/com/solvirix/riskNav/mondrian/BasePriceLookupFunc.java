/*
 * Shared execute logic for functions that take a contract id, a model name and a kind code, find
 * the matching trade and let subclasses pull out and present a value. lookupValue and formatResult
 * are the subclass hooks, called in that order, with lookupValue possibly called twice.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * Helper methods for contract-based price calculation functions
 *
 */
public abstract class BasePriceLookupFunc extends AbstractContractFunction {

    static final int KIND_1 = 1;
    
    static final int KIND_2 = 2;
    
    static final int KIND_3 = 3;
    
    static final int KIND_4 = 4;
   
    static final int KIND_5 = 5;
    
    static final int KIND_6 = 6;
    
    static final int KIND_7 = 7;
    
    static final int KIND_8 = 8;
    
    static final int KIND_9 = 9;
    
    static final int KIND_10 = 10;

    @Override
    public Object execute(
            Evaluator evaluator,
            Argument[] args
    ) {
        ContractID acctId = UdfArgumentParser.toContractId(args[0].evaluateScalar(evaluator));
        Object modelNameObj = args[1].evaluate(evaluator);
        // A missing kind defaults to 0, which isSupportedKind rejects.
        int kind = UdfArgumentParser.toIntOrDefault(args[2].evaluateScalar(evaluator), 0);
        Object ret = null;
        if (modelNameObj != null) {
            if (!UdfArgumentParser.isPositiveContract(acctId)) {
                return null;
            }
            String modelName = modelNameObj.toString();
            TpsContract contract = findTrade(acctId, modelName);
            double price = lookupValue(contract, kind);
            // The keyed lookup is a second attempt made only when the first value is NaN and the
            // first contract is absent or invalid; a valid contract with a NaN value is kept.
            if (Double.isNaN(price)) {
                if (contract == null || !contract.isValid()) {
                    contract = findTradeKeyed(acctId, modelName);
                    price = lookupValue(contract, kind);
                }
            }
            // contract can still be null here, so formatResult implementations must accept a null
            // contract.
            ret = formatResult(contract, price, kind, modelName);
        }
        return ret;
    }

    /**
     * True for kinds 1 to 5 and 7 to 9; 6, 10 and anything outside 1 to 10 fail both ranges.
     */
    static boolean isSupportedKind(int kind) {
        return (kind >= KIND_1 && kind <= KIND_5) || (kind >= KIND_7 && kind <= KIND_9);
    }

    protected abstract double lookupValue(TpsContract contract, int kind);

    protected abstract Object formatResult(TpsContract contract, double value, int kind, String modelName);

    @Override
    public mondrian.olap.type.Type[] getParameterTypes() {
        return new mondrian.olap.type.Type[]{new NumericType(), new StringType(), new NumericType()};
    }
}
