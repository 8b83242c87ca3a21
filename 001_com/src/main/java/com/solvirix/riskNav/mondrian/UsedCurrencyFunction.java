/*
 * Mondrian user-defined function registered as UsedCurrency that takes one string argument and
 * returns its evaluated scalar value as a string, or null when that value is null.
 */
package com.solvirix.riskNav.mondrian;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class UsedCurrencyFunction implements UserDefinedFunction {

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
	    // Only the first argument is read, and toString converts any non-string result.
	    Object obj = arguments[0].evaluateScalar(evaluator);
	    return obj == null ? null : obj.toString();
	}

	@Override
	public String getDescription() {
		return "Returns proper currency for the given aggregation level";
	}

	@Override
	public String getName() {
		return "UsedCurrency";
	}

	@Override
	public Type[] getParameterTypes() {
		return new Type[] { new StringType() };

	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

}
