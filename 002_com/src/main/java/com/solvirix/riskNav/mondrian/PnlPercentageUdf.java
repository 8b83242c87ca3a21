/*
 * Mondrian user-defined function PnlPercentage that divides a P&L value by the absolute value of a
 * denominator. The static percentageOf does the work and is shared with the NaN-handling variant.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.DbUtils;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

public class PnlPercentageUdf implements UserDefinedFunction {

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		return calculate(evaluator, arguments);
	}

	@Override
	public String getName() { return "PnlPercentage"; }

	@Override
	public String getDescription() {
		return "Pnl Percentage calculator UDF";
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
		return new Type[] {new NumericType(), new NumericType()};
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	public Double calculate(Evaluator evaluator, Argument[] arguments) {

		Object pnl = arguments[0].evaluateScalar(evaluator);
		Object denom = arguments[1].evaluateScalar(evaluator);

		return PnlPercentageUdf.percentageOf(pnl, denom);
	}

	public static Double percentageOf(Object pnl, Object denom) {
		if (pnl == null) {
			return null;
		}
		if (denom == null) {
			return null;
		}

		// Arguments are cast to Number directly, so a non-numeric value raises ClassCastException.
		Number denominatorNumber = (Number) denom;

		// The zero test uses intValue, so any denominator with magnitude below 1, such as 0.5 or
		// -0.9, also returns null instead of being divided.
		if (denominatorNumber.intValue() == 0) {
			return null;
		}

		double nominator = ((Number)pnl).doubleValue();
		double denominator =((Number)denom).doubleValue();

		// A missing marker on either side gives NaN. Otherwise the sign follows the P&L: -50 over
		// -200 gives -0.25, a fraction and not a value multiplied by 100.
		return DbUtils.isMissing(nominator)
				? Double.NaN
				: DbUtils.isMissing(denominator) ? Double.NaN : nominator / Math.abs(denominator);
	}
}
