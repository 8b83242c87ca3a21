/*
 * Mondrian user-defined function PnlPercentageHandlingNaN. It takes a P&L value, a denominator and
 * a string argument, and computes the ratio with PnlPercentageUdf.percentageOf. The ratio and the
 * string then go to GetDoubleNaNFunction.nanIfFlagged, which decides the final value. execute only
 * delegates to calculate.
 */
package com.solvirix.riskNav.mondrian;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * UserDefinedFunction computing the Pnl percentage with NaN handling driven by the third argument.
 */
public class PnlPercentageNaNUdf implements UserDefinedFunction {

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		return calculate(evaluator, arguments);
	}

	@Override
	public String getName() { return "PnlPercentageHandlingNaN"; }

	@Override
	public String getDescription() {
		return "Pnl Percentage NaN Handling calculator UDF";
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
		return new Type[] {new NumericType(), new NumericType(), new StringType()};
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	public Double calculate(Evaluator evaluator, Argument[] arguments) {
		Object pnl = arguments[0].evaluateScalar(evaluator);
		Object denom = arguments[1].evaluateScalar(evaluator);
		Object rebatePercentageChangeNaN = arguments[2].evaluateScalar(evaluator);

		// percentageOf already returns null for a null input or a denominator whose integer part
		// is zero. That null is still passed on together with the third argument.
		Double percentageValue = PnlPercentageUdf.percentageOf(pnl, denom);

		return GetDoubleNaNFunction.nanIfFlagged(percentageValue, rebatePercentageChangeNaN);
	}
}
