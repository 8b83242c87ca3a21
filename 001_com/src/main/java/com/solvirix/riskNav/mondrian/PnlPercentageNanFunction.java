/*
 * Implements the Mondrian function PnlPercentageHandlingNaN; execute delegates to pnlPercentage
 * and returns its Double. pnlPercentage evaluates the two numeric arguments and the string, and
 * computes the percentage from the first two with PnlPercentageFunction.computePnlPercentage. It
 * then passes that result, together with the third argument, to NaNFunction.nanIfMatch.
 */
package com.solvirix.riskNav.mondrian;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

public class PnlPercentageNanFunction implements UserDefinedFunction {

	@Override
	public String getName() {
		return "PnlPercentageHandlingNaN";
	}
	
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
		return new Type[]{new NumericType(), new NumericType(), new StringType()} ;
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	public Double pnlPercentage( Evaluator eval, Argument[] arguments )
	{
		Object paramFirst = arguments[0].evaluateScalar(eval);
		Object paramSecond = arguments[1].evaluateScalar(eval);
		Object paramThird = arguments[2].evaluateScalar(eval);
		
		// The third argument plays no part in the percentage itself; it only goes to nanIfMatch
		// along with the computed value.
		return NaNFunction.nanIfMatch(PnlPercentageFunction.computePnlPercentage(paramFirst, paramSecond), paramThird);
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		return this.pnlPercentage(evaluator, arguments);
	}

}
