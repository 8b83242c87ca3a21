package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.DbUtils;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * "Profit and Loss" Percentage Function UDF.
 */
public class PnlPercentageFunction implements UserDefinedFunction {

	/** Evaluates both scalar arguments and computes the percentage from them. */
	public Double evaluate(final Evaluator evaluator, final Argument[] args) {
		// Both arguments are evaluated even when the first is null.
		final Object risk = args[0].evaluateScalar(evaluator);
		final Object risk1 = args[1].evaluateScalar(evaluator);

		return computePnlPercentage(risk, risk1);
	}

	/**
	 * @param value1 numerator
	 * @param value2 denominator, of which the absolute value is used
	 * @return null if a value is missing or the denominator's integer part is 0, NaN if a value is missing in the
	 *         database sense, else the result of the calculation
	 */
	public static Double computePnlPercentage(final Object value1, final Object value2) {
		final Double dd;
		if (value1 == null) {
			dd = null;

		} else if (value2 == null) {
			dd = null;

		} else if (((Number)value2).intValue() == 0) {
			dd = null;

		} else {
			// A non-Number argument throws ClassCastException here.
			double bid = ((Number)value1).doubleValue();
			double ask = ((Number)value2).doubleValue();

			if (DbUtils.isMissing(bid)) {
				dd = Double.NaN;
			} else if (DbUtils.isMissing(ask)) {
				dd = Double.NaN;
			} else {
				// Only the denominator's absolute value is used, so the sign comes from the
				// numerator: -50 and -200 give -0.25. The result is a ratio; it is not multiplied
				// by 100.
				dd = (bid / Math.abs(ask));
			}
		}

		return dd;
	}

	/** @see mondrian.spi.UserDefinedFunction#getDescription() */
	public String getDescription() {
		return "Pnl Percentage calculator UDF";
	}

	/** @see mondrian.spi.UserDefinedFunction#getName() */
	public String getName() {
		return "PnlPercentage";
	}

	/** @see mondrian.spi.UserDefinedFunction#getParameterTypes() */
	public Type[] getParameterTypes() {
		return new Type[] { new NumericType(), new NumericType() };
	}

	/** @see mondrian.spi.UserDefinedFunction#getReservedWords() */
	public String[] getReservedWords() {
		return null;
	}

	/** @see mondrian.spi.UserDefinedFunction#getReturnType(Type[]) */
	public Type getReturnType(final Type[] parameterTypes) {
		return new NumericType();
	}

	/** @see mondrian.spi.UserDefinedFunction#getSyntax() */
	public Syntax getSyntax() {
		return Syntax.Function;
	}

	/** @see mondrian.spi.UserDefinedFunction#execute(Evaluator, Argument[]) */
	@Override
	public Object execute(Evaluator arg0, Argument[] arg1) {
		return evaluate(arg0, arg1);
	}
}
