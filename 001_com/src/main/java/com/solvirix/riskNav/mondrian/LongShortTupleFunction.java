package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.AppServices;

import java.text.NumberFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

/**
 * <code>LongShortTupleFunction</code> is custom MDX function that generates formatted
 * tuple using long and short values.
 * 
 */
public class LongShortTupleFunction implements UserDefinedFunction {

	/**
	 * Generate tuple that consist of long and short values; also can generate
	 * long or short values but in tuple format.
	 */
	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		// Either value may be null; only when both are null is the result null.
		Double nv = UdfArgs.toDouble(arguments[0].evaluateScalar(evaluator));
		Double tv = UdfArgs.toDouble(arguments[1].evaluateScalar(evaluator));
		Object formatName = arguments[2].evaluate(evaluator);
		if (nv == null && tv == null)
			return null;
		// The third argument names a number format; a null format name would fail here.
		NumberFormat format = AppServices.getFormats().getNumberFormat(formatName.toString());
		if (nv != null && tv != null) {
			// Both NaN collapses to a single NaN label, while a single NaN inside the pair shows
			// the unknown-value label instead.
			if (tv.isNaN() && nv.isNaN()) {
				return RiskNavLanguage.getInstance().getString("RiskNav.NaN");
			}
			String tvFormated = formatValue(format, tv);
			String nvFormated = formatValue(format, nv);
			// Long value comes first, e.g. "(10; -5)".
			return "(" + nvFormated + "; " + tvFormated + ")";
		} else if (nv == null) {
			// With one value missing the result is that value alone, without parentheses.
			return tv.isNaN() ? RiskNavLanguage.getInstance().getString("RiskNav.NaN") : format.format(tv);
		} else {
			return nv.isNaN() ? RiskNavLanguage.getInstance().getString("RiskNav.NaN") : format.format(nv);
		}
	}

	/**
	 * Format specified value using given format. If value is {@linkplain Double#isNaN() NaN} then
	 * returns string for unknown value.
	 */
	private static final String formatValue(NumberFormat format, Double v) {
		return v.isNaN() ? RiskNavLanguage.getInstance().getString("Pivot.UnknownValue") : format.format(v);
	}
	

	/**
	 * Returns description for this UDF.
	 */
	@Override
	public String getDescription() {
		return "Returns tuple format of long and short values.";
	}

	/**
	 * Returns name of UDF.
	 */
	@Override
	public String getName() {
		return "LongShortTuple";
	}

	/**
	 * Returns array of parameter types.
	 */
	@Override
	public Type[] getParameterTypes() {
		return new Type[] { new NumericType(), new NumericType(), new StringType() };
	}

	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String[] getReservedWords() {
		return null;
	}

	/**
	 * Returns return type.
	 */
	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	/**
	 * Returns syntax of this function.
	 */
	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

}
