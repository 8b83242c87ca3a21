/*
 * Resolves a price figure for one contract held under an account and hands it to a subclass for
 * presentation. execute reads four arguments (model, account, contract id, kind) and finds the
 * trade with findTrade. It then gets the kind-specific number from priceFor and passes it to
 * formatResult, which each subclass implements. Kinds 1, 4, 5, 7, 8 and 9 read a model price from
 * the contract, kind 10 returns the account's portfolio value in the contract currency, and every
 * other kind gives NaN.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

import java.util.Objects;

import mondrian.olap.Evaluator;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * A base class for functions that calculate contract prices
 *
 */
public abstract class BasePriceFunction extends AbstractContractFunction {

    /**
     * Returns the combo price for the passed contract id. Note, that in order to
     * compute it, another account information should be passed
     *
     * @see mondrian.spi.UserDefinedFunction#execute(Evaluator, Argument[])
     */
    @Override
    public Object execute(
            Evaluator evaluator,
            Argument[] arguments
    ) {
        String model =  Objects.toString(UdfArgumentParser.evaluateArgument(evaluator, arguments, 0), null);
        String acct =  Objects.toString(UdfArgumentParser.evaluateArgument(evaluator, arguments, 1), null);
        ContractID conId = UdfArgumentParser.contractIdArgument(evaluator, arguments, 2);
        // A missing or unparsable kind becomes -1, which matches no case in priceFor and so yields
        // NaN rather than an error.
        int type = UdfArgumentParser.toIntOrDefault(UdfArgumentParser.evaluateArgument(evaluator, arguments, 3), -1);
        if (model == null) {
            return null;
        }
        if (acct == null || conId == null) {
            return null;
        }
        TpsContract contract = findTrade(conId, acct);
        if (contract == null) {
            return null;
        }
        double priceVal = priceFor(contract, model, type, acct);
        // The contract's own numeric conid is passed on, so subclasses can branch on it;
        // ComboPriceFunc treats a conid of 1 specially.
        return formatResult(contract, priceVal, contract.getConid().getConid(), acct);

    }

    protected abstract Object formatResult(TpsContract contract, double priceVal, int conid, String acct);

    @Override
    public mondrian.olap.type.Type[] getParameterTypes() {
        return new mondrian.olap.type.Type[]{
                new mondrian.olap.type.StringType(),
                new mondrian.olap.type.StringType(),
                new mondrian.olap.type.NumericType(),
                new mondrian.olap.type.NumericType()};    }

    /**
     * Maps a kind code to the matching getter, with the model name choosing which price to read.
     * Example: type 5 returns con.getKind5Price(model), while type 2 or 6 falls to default and
     * stays NaN.
     */
    private static double priceFor(TpsContract con, String model, int type, String acct) {
        double price = Double.NaN;

        switch (type) {
            case BasePriceLookupFunc.KIND_1 -> price = con.getKind1Price(model);
            case BasePriceLookupFunc.KIND_4 -> {
                price = con.getKind4Price(model);
            }
            case BasePriceLookupFunc.KIND_5 -> {
                price = con.getKind5Price(model);
            }
            case BasePriceLookupFunc.KIND_7 -> {
                price = con.getKind7Price(model);
            }
            case BasePriceLookupFunc.KIND_8 -> {
                price = con.getKind8Price(model);
            }
            case BasePriceLookupFunc.KIND_9 -> {
                price = con.getKind9Price(model);
            }
            case BasePriceLookupFunc.KIND_10 -> {
                // Kind 10 ignores the model and returns at once, so the -1 failure marker from
                // portfolioValue reaches formatResult unchanged.
                double mult = portfolioValue(con.getCurrency(), acct);
                return mult;
            }
            default -> {
                // unsupported kinds stay NaN
            }
        }
        return price;
    }

    /**
     * Returns the portfolio's value in the given currency, or -1 when the lookup throws, finds
     * nothing, or the value fails Doubles.isValid.
     */
    private static double portfolioValue(Currency cur, String acct) {
        //Check if portfolio is Valid
        Portfolio p = null;
        try {
            p = Messages.getPortfolioStore().findPortfolio(acct, false);
        } catch (UserMessageException ax) {
            LogWriter.Warn(PerContractBetaFunction.class, new Object[]{"problem with retrieving portfolio " + acct, ax});
        }
        if (p == null) {
            return -1;
        }
        Double portfolioVal = p.getValue(cur);
        if (!Doubles.isValid(portfolioVal)) {
            return -1;
        }
        return portfolioVal;
    }

}
