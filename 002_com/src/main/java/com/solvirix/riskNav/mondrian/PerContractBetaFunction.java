/*
 * Mondrian user-defined function PerContractBeta that yields a beta for one contract within a
 * portfolio or ultimate-underlying member. execute reads the member name from the second argument
 * and the contract id from the first, and returns null for a missing name or for a contract id
 * that isPositiveContract rejects. It then loads the portfolio and computes a beta through
 * computeBeta and betaFor. When a portfolio is found, the raw beta is passed through
 * Messages.adjustBeta; otherwise the raw value, possibly null, is returned. Any exception is
 * logged and turns into null, so the cell shows empty rather than failing the query.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.type.MemberType;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * Function to show per contract beta
 */
public class PerContractBetaFunction extends AbstractContractFunction {

    @Override
    public Object execute(final Evaluator evaluator, final Argument[] args) {
        try {
            // Argument 1 is declared as a member type; anything that does not evaluate to a Member
            // leaves portfolioName null, and the function returns null.
            Object portfolioOrUltimateUnderlying = args[1].evaluate(evaluator);
            String portfolioName = null;
            if (portfolioOrUltimateUnderlying instanceof Member) {
                portfolioName = ((Member) portfolioOrUltimateUnderlying).getName();
            }
            if (portfolioName == null) {
                return null;
            }
            ContractID contractId = UdfArgumentParser.contractIdArgument(evaluator, args, 0);
            if (!UdfArgumentParser.isPositiveContract(contractId)) {
                return null;
            }
            // loadPortfolio logs and swallows UserMessageException, so a null here means no
            // portfolio was available, and the beta is then returned unadjusted.
            Portfolio portfolio = loadPortfolio(portfolioName);
            Double beta = computeBeta(evaluator, args, portfolioName, contractId);
            if (portfolio == null) {
                return beta;
            }

            return Messages.adjustBeta(portfolio, contractId, beta);
        } catch (Exception e) {
            LogWriter.Error(this, "Can't present per contract Beta! ", e);
            return null;
        }
    }

    /**
     * Looks up the contract through findTradeSafe, passing the portfolio name as the first
     * argument only when it carries the Regular OSA prefix, else null. The third argument is read
     * as an int flag with 0 as the default. A value of 1 selects the underlying level, where any
     * asset type gets a beta. Any other value restricts the result to STK and FUND contracts and
     * yields null for other types, such as options.
     */
    private Double computeBeta(final Evaluator evaluator, final Argument[] args, final String portfolioName, final ContractID contractId) {
        String portName = portfolioName.startsWith(OsaType.Regular.getPrefix()) ? portfolioName : null;
        TpsContract contract = findTradeSafe(portName, portfolioName, contractId);
        if (contract == null) {
            return null;
        }
        boolean underlying = UdfArgumentParser.toIntOrDefault(args[2].evaluateScalar(evaluator), 0) == 1;
        Double beta;
        if (underlying) {
            beta = betaFor(contract, portfolioName);
        } else {
            if (contract.getAssetType() != AssetType.STK && contract.getAssetType() != AssetType.FUND) {
                return null;
            }
            beta = betaFor(contract, portfolioName);
        }
        return beta;
    }

    @Override
    public String getDescription() {
        return "Returns Beta per contract, with some special features on Ultimate Underlying level";
    }

    @Override
    public String getName() {
        return "PerContractBeta";
    }

    @Override
    public Type[] getParameterTypes() {
        // Positional contract: numeric contract id, portfolio or ultimate-underlying member,
        // numeric underlying-level flag; execute reads them as args[0], args[1] and args[2].
        return new Type[] { new NumericType(), new MemberType(null, null, null, null), new NumericType() };
    }

    @Override
    public Type getReturnType(final Type[] aParameterTypes) {
        return new NumericType();
    }

    /**
     * Beta is taken relative to the portfolio's underlying contract id. No portfolio or no
     * underlying id gives null, and getBeta is called only when an id exists.
     */
    private static Double betaFor(final TpsContract contract, final String portfolioName) {
        Portfolio portfolio = loadPortfolio(portfolioName);
        ContractID underlyingConId = portfolio == null ? null : portfolio.getUnderlyingConid();
        return underlyingConId == null ? null : contract.getBeta(underlyingConId);
    }

    /**
     * Asks the portfolio manager for the named portfolio with false as the second argument; a
     * UserMessageException is logged as a warning and yields null instead of propagating.
     */
    private static Portfolio loadPortfolio(final String portfolioName) {
        Portfolio portfolio = null;
        try {
            portfolio = Messages.getPortfolioManager().findPortfolio(portfolioName, false);
        } catch (UserMessageException e) {
            LogWriter.Warn(PerContractBetaFunction.class, "problem with retrieving portfolio " + portfolioName, e);
        }
        return portfolio;
    }
}
