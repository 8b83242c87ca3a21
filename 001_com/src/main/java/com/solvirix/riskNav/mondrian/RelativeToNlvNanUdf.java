/*
 * Variant of the net-value ratio function that takes a third string argument and passes the ratio,
 * together with that argument, through NaNFunction.nanIfMatch.
 */
package com.solvirix.riskNav.mondrian;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class RelativeToNlvNanUdf extends RelativeToNlvUdf implements UserDefinedFunction {

	@Override
	public Double evaluate(Evaluator evaluator, final Argument[] args) {
		Object o1 = args[0].evaluateScalar(evaluator);
		Object o2 = args[1].evaluateScalar(evaluator);
		Object o3 = args[2].evaluateScalar(evaluator);
		Double result = relativeTo(o1, o2);
		return NaNFunction.nanIfMatch(result, o3);
	}
	
	@Override
	protected Double defaultValue() {
		return null;
	}
	
	@Override
	public String getName() {
		return "RelativeToNLVHandlingNaN";
	}
	
	@Override
	public Type[] getParameterTypes() {
		return new Type[] {new NumericType(), new StringType(), new StringType()};
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		return evaluate(evaluator, args);
	}
	
}
