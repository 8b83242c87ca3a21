/*
 * Mondrian function that returns a contract's beta within a portfolio, measured against the
 * portfolio's benchmark contract. execute reads the inputs, computeBeta finds the position through
 * the lazily fetched risk model and filters by asset type and a flag, and betaFor supplies the
 * benchmark. Missing data or any exception gives null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioNotFoundException;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.util.UserMessageException;

import mondrian.olap.Evaluator;
import mondrian.olap.Member;
import mondrian.olap.Syntax;
import mondrian.olap.type.MemberType;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
 * Per contract Beta UDF based on the risk model.
 */
public class PerContractBetaUdf implements UserDefinedFunction {

	/**
	 * Set on first use by getRiskModel and then reused, so read it through that method rather than
	 * directly.
	 */
	private ContractLookup riskModel;

	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		try {
			// Argument order follows getParameterTypes: 0 is the contract, 1 is the portfolio
			// member and 2 is the numeric flag.
			Object portfolioMember = args[1].evaluate(evaluator);
			// Anything other than a Member, such as an empty cell, leaves no portfolio name, and
			// the function then yields null.
			String portfolio = portfolioMember instanceof Member? ((Member) portfolioMember).getName() : null;
			if (portfolio == null) {
				return null;
			}
			Object target = args[0].evaluateScalar(evaluator);
			ContractID contractId = UdfArgs.toContractId(target);
			if (!UdfArgs.isValid(contractId)) {
				return null;
			}
			Portfolio loaded = loadPortfolio(portfolio);
			Double beta = computeBeta(evaluator, args, portfolio, contractId);
			return AppServices.presentBeta(loaded, contractId, beta);
		} catch (Exception e) {
			LogWriter.Error(this, new Object[] {"Can't present per contract Beta! ", e});
			return null;
		}
	}

	private Double computeBeta(Evaluator evaluator, Argument[] args, String portfolio, ContractID contractId) throws ScenarioNotFoundException {
		// The portfolio name doubles as the osi only when it starts with the Regular type's
		// prefix; otherwise null is passed.
		String osi = portfolio.startsWith(OsaType.Regular.getPrefix())? portfolio : null;
		ContractPosition cp = getRiskModel().findContractPosition(osi, portfolio, contractId);
		if (cp != null) {
			// With the flag set, every asset type gets a beta; without it, only STK and FUND
			// positions do, and other types return null.
			boolean useUnderlyingIfNoEnhanced = evaluateFlag(evaluator, args[2]);
			if (useUnderlyingIfNoEnhanced) {
				return betaFor(cp, portfolio);
			}
			if (cp.getAssetType() == AssetType.STK) {
				return betaFor(cp, portfolio);
			} else {
				return cp.getAssetType() == AssetType.FUND? betaFor(cp, portfolio) : null;
			}
		} else {
			return null;
		}
	}

	private boolean evaluateFlag(Evaluator evaluator, Argument argument) {
		Object value = argument.evaluate(evaluator);
		// Only a number whose int value is exactly 1 counts as set, so 1.9 is true after
		// truncation, while 2, null or a string is false.
		boolean b = value instanceof Number;
		if (b) {
			int i = ((Number) value).intValue();
			return i == 1;
		}
		return false;
	}

	public ContractLookup getRiskModel() {
		if (riskModel == null) {
			riskModel = AppServices.getRiskModel();
		}
		return riskModel;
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
	public Syntax getSyntax() {
		return Syntax.Function;
	}
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new NumericType();
	}
	@Override
	public Type[] getParameterTypes() {
		return new Type[] {new NumericType(), new MemberType(null, null, null, null), new NumericType()};
	}
	@Override
	public String[] getReservedWords() {
		return null;
	}

	private static Double betaFor(ContractPosition cp, String portfolio) {
		ContractID orig = null;
		Portfolio p = loadPortfolio(portfolio);
		// Without a portfolio or a benchmark id there is nothing to measure against, so the beta
		// is null.
		orig = p == null? null : p.getBenchmarkId();
		return orig == null? null : cp.getBeta(orig);
	}

	private static Portfolio loadPortfolio(String portfolio) {
		Portfolio p = null;
		try {
			p = AppServices.getRiskNavObserver().findPosition(portfolio, false);
		} catch (UserMessageException e) {
			LogWriter.Warn(PerContractBetaUdf.class, new Object[] {"problem with retrieving portfolio " + portfolio, e});
			p = null;
		}
		return p;
	}
}
