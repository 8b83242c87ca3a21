package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.ondemand.MarginRateEntry;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.util.AppServices;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * <b>GetMarginRate User Defined Function (UDF).</b>
 * 
 */
public class MarginRateFunction implements UserDefinedFunction {

	/**
	 * Application observer that holds the received margin rates.
	 */
	private final RiskNavHost observer = AppServices.getObserver();

	/**
	 * {@inheritDoc}
	 * 
	 * @return margin rate in percent, or <code>null</code> if
	 *         no margin rate information is available.
	 */
	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		// First argument is the contract id, second the margin request id.
		ContractID conId = UdfArgs.toContractId(arguments[0].evaluateScalar(evaluator));
		Long reqID = UdfArgs.toLong(arguments[1].evaluateScalar(evaluator));
		// search in received rates
		MarginSensitivityParser marginRates = reqID == null ? null : observer.getMarginRates().getByRequestId(reqID.longValue());
		if (marginRates == null) {
			return null; // no margin rate for request
		}
		MarginRateEntry rate = marginRates.getPosition(conId);
		if (rate == null) {
			return null; // no margin rate for option
		}
		// return value in percents.
		double percent = 100.;// percent
		// The stored rate is a fraction; e.g. 0.125 is returned as 12.5 percent.
		return rate.getRate() * percent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "Returns Nominal Margin Rate";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "GetMarginRate";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Type[] getParameterTypes() {
		return new Type[] { new NumericType(), new NumericType() };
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
		return new NumericType();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}
}
