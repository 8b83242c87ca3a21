/*
 * Implements the MDX function CorrelationFunc, which computes the correlation between a contract
 * and a portfolio and returns it as formatted text. execute reads a contract id, a portfolio
 * member and a virtual flag. It looks up the contract's position and the portfolio's own position
 * through the contract lookup service, which is fetched once and cached, and combines the
 * contract's beta against the portfolio contract with both variances. Format settings come from
 * the portfolio's context. Every missing input and every thrown exception yields null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.olap.RiskMeasure;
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
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * <b>Correlation User Defined Function (UDF).</b>
 * 
 */
public class CorrelationFunction implements UserDefinedFunction {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		Double beta = null;
		Double varP = null;
		Double varF = null;
		Double betaP = null;
		Double betaF = null;
		Double rP = null;

		try {
			ContractID from = UdfArgs.toContractId(arguments[0].evaluateScalar(evaluator));
			Object toObj = arguments[1].evaluate(evaluator);
			String to = null;
			// Only a Member argument supplies a portfolio name; any other value leaves to null, so
			// execute returns null.
			if (toObj instanceof Member) {
				to = ((Member) toObj).getName();
			}
			if (to != null && UdfArgs.isValid(from)) {
				// "to" is the portfolio name
				ContractPosition fromPosition = lookupPosition(to, from);
				if (fromPosition != null) {
					Portfolio portfolio = loadPortfolio(to);
					ContractID regularPortfolioConId = portfolio == null ? null : portfolio.getConId();
					// The third argument counts as virtual only when it reads as exactly 1; a
					// missing or unreadable value falls back to 0.
					boolean virtual = UdfArgs.toIntOr(arguments[2].evaluateScalar(evaluator), 0) == 1;

					boolean isStockOrFund = fromPosition.getAssetType() == AssetType.STK || fromPosition.getAssetType() == AssetType.FUND;
					// Correlation is computed only for a portfolio with its own contract id, and
					// then only for virtual portfolios or for stock and fund positions.
					if (regularPortfolioConId != null && (virtual || isStockOrFund)) {
						ContractPosition toPosition = lookupPosition(to, regularPortfolioConId);
						beta = fromPosition.getBeta(regularPortfolioConId);
						if (toPosition != null && beta != null) {
							varP = toPosition.getVariance();
							varF = fromPosition.getVariance();
							// varF must be nonzero because its square root is the divisor of
							// betaF.
							if (varP != null && varF != null && varF != 0.0) {
								betaP = beta;
								// This makes rP equal to beta * sqrt(varP / varF); for example
								// beta 0.8, varP 0.04 and varF 0.09 give betaF 0.2 / 0.3 = 0.667
								// and rP 0.533.
								betaF = Math.sqrt(varP) / Math.sqrt(varF);
								rP = betaP * betaF;
								// The portfolio is loaded again here so that its context's measure
								// format decides how the correlation is scaled and rendered.
								return buildPortfolioModel(to).formatValueWithScale(RiskMeasure.Correlation, rP);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure, such as a ScenarioNotFoundException from a position lookup, is logged,
			// and execute falls through to return null.
			LogWriter.Error(this, "Can't present Correlation! ", ex);
		}
		return null;
	}

	/**
	 * Looks up the position of the given contract in the named portfolio.
	 * 
	 * @param portfolioName name of the portfolio
	 * @param contractID contract to look up
	 * @return found position or null
	 */
	private ContractPosition lookupPosition(String portfolioName, ContractID contractID) throws ScenarioNotFoundException {
		// A name that starts with the Regular prefix is passed as its own prefix; any other name
		// passes null.
		String prefixName = portfolioName.startsWith(OsaType.Regular.getPrefix()) ? portfolioName : null;
		return getService().findPosition(prefixName, portfolioName, contractID);
	}

	/**
	 * Builds the measure format settings of the named portfolio.
	 * 
	 * @param portfolioName name of the portfolio
	 * @return format settings, default ones if the portfolio has no context
	 */
	private MeasureFormatSettings buildPortfolioModel(String portfolioName) {
		MeasureFormatSettings settings = new MeasureFormatSettings();
		Portfolio portfolio = loadPortfolio(portfolioName);
		if (portfolio != null) {
			RiskNavContext ctx = portfolio.getRiskNavContext();
			if (ctx != null) {
				ctx.getOlapModel().getSettings().loadMeasureFormat(settings);
			}
		}
		return settings;
	}

	/**
	 * load specified portfolio.
	 * 
	 * @param portfolioName name of portfolio to load.
	 * @return loaded portfolio or null if can't load the portfolio.
	 */
	private static Portfolio loadPortfolio(String portfolioName) {
		Portfolio result = null;
		try {
			// Passes false as the second argument; a UserMessageException is logged as a warning,
			// and null is returned.
			result = AppServices.getObserver().getPortfolio(portfolioName, false);
		} catch (UserMessageException e) {
			LogWriter.Warn(PerContractBetaUdf.class, "problem with retrieving portfolio " + portfolioName, e);
		}
		return result;
	}
	private ContractLookup service;

	/**
	 * Fetches the lookup service from AppServices on the first call and keeps it in the field for
	 * later calls.
	 */
	public ContractLookup getService() {
		if (service == null)
			service = AppServices.getContractLookup();
		return service;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return "Returns Correlation";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "CorrelationFunc";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type[] getParameterTypes() {
		// The order must match execute: contract id, portfolio member, then virtual flag.
		return new Type[] { new NumericType(), new MemberType(null, null, null, null), new NumericType() };
	}



	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getReservedWords() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

}
