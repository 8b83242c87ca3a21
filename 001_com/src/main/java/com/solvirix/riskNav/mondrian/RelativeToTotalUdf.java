/*
 * Base for Mondrian functions that divide a numeric cell value by one kind of portfolio total,
 * which the subclass chooses through the constructor. execute delegates to evaluate, which reads
 * the value and portfolio name and calls relativeTo to screen their types; relativeValue then
 * loads the portfolio and divides by its total. Fallbacks go through defaultValue, which
 * subclasses can override.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.util.UserMessageException;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * Abstract UDF that compute the relative value of a children to the total value of <code>PortfolioTotalValueType</code>.
 * @see RelativeToNlvUdf
 * @see RelativeToNlvNanUdf
 * @see RelativeToMtmPnlMtdUdf
 * @see RelativeToMtmPnlYtdUdf
 */
public abstract class RelativeToTotalUdf implements UserDefinedFunction {

	/**
	 * Fetched once per instance during construction and reused for every portfolio lookup.
	 */
	private final RiskNavHost navService = AppServices.getRiskNavObserver();
	private final PortfolioTotalValueType valueType;

	public RelativeToTotalUdf(PortfolioTotalValueType valueType) {
		this.valueType = valueType;
	}

	public Double evaluate(Evaluator evaluator, final Argument[] args) {
		Object o1 = args[0].evaluateScalar(evaluator);
		Object o2 = args[1].evaluateScalar(evaluator);
		return relativeTo(o1, o2);
	}

	protected final Double relativeTo(Object o1, Object o2) {
		// A null value gives null, while a non-number value or a non-string portfolio gives
		// defaultValue.
		if (o1 == null) {
			return null;
		} else if (!(o1 instanceof Number)) {
			return defaultValue();
		} else if (o2 instanceof String) {
			double val = ((Number) o1).doubleValue();
			String portfolio = (String) o2;
			return relativeValue(val, portfolio);
		} else {
			return defaultValue();
		}
	}

	private Double relativeValue(double val, String portfolio) {
		try {
			Portfolio p = navService.findPosition(portfolio, false);
			if (p != null) {
				ValueWithCurrencyITF grandTotal = p.toValueWithCurrency(p.getTotalValue(valueType));
				if (grandTotal != null 
						&& grandTotal.getValue() != null 
						&& !DbUtils.isInvalid(grandTotal.getValue().doubleValue())) {
					// a grand total that truncates to zero yields no value
					if (grandTotal.getValue().intValue() == 0) {
						return null;
					}
					// For example, a value of 50 against a total of 200 yields 0.25.
					return val / grandTotal.getValue();
				} else {
					return defaultValue();
				}
			}
		} catch (UserMessageException e) {}
		return defaultValue();
	}
	protected Double defaultValue() {
		return NaNFunction.NAN;
	}

	public Syntax getSyntax() {
		return Syntax.Function;
	}
	public Type getReturnType(Type[] parameterTypes) {
		return new NumericType();
	}
	public Type[] getParameterTypes() {
		return new Type[] {new NumericType(), new StringType()};
	}
	public String[] getReservedWords() {
		return null;
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		return evaluate(evaluator, args);
	}
}
