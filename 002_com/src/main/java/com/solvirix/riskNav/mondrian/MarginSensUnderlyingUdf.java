/*
 * Mondrian user-defined function MarginSensUnd that returns the initial or maintenance margin
 * sensitivity of one underlying from a scenario's margin sensitivity report, optionally divided by
 * a fourth argument. execute evaluates the four scalar arguments and replaces null ones with
 * defaults. It then fetches the report from the host database and hands it to measureValue, which
 * picks the direction and the field from the measure string. Null is returned when there is no
 * host, no report, no segment entry or an unrecognised measure.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.ondemand.GroupSensitivityChange;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.ondemand.MarginSensitivityReport.PositionChangeDirection;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;
import mondrian.spi.UserDefinedFunction.Argument;

public class MarginSensUnderlyingUdf implements UserDefinedFunction {
	private final RiskNavHost context = Messages.getHost();

	@Override
	public String getName() { return "MarginSensUnd"; }

	@Override
	public String getDescription() {
		return "Returns the aggregated margin sens value for a certain underlying and portfolio";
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
		return new Type[] {new StringType(), new StringType(), new NumericType(), new NumericType()};
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] arguments) {
		Object obj1 = arguments[0].evaluateScalar(evaluator);
		Object obj2 = arguments[1].evaluateScalar(evaluator);
		Object obj3 = arguments[2].evaluateScalar(evaluator);
		Object obj4 = arguments[3].evaluateScalar(evaluator);

		final Double toDivide = UdfArgumentParser.toDouble(obj4);

		// Null arguments fall back to the invalid contract id, an empty measure and scenario -1.
		// An empty measure matches neither prefix in measureValue, so it always ends in null.
		String underlying = obj1 == null ? ContractID.INVALID_CONID.toString() : obj1.toString();
		String measure = obj2 == null ? "" : (String)obj2;
		long scenarioId = obj3 == null ? -1L : ((Number)obj3).longValue();

		// With no host, or no report stored for the scenario id, the function yields null instead
		// of a number.
		MarginSensitivityParser parser = context == null ? null : context.getDatabase().getMarginSensReport(scenarioId);
		if (parser == null) {
			return null;
		}

		Double result = measureValue(parser, underlying, measure);
		// The divisor is only applied when both values are present
		if (result != null && toDivide != null) {
			result = result / toDivide;
		}

		if (RiskNavConstants.getCurrentTitle() != null) {
			BaseReplacement.setFlags(new int[1]);
		}

		return result;
	}

	private Double measureValue(MarginSensitivityParser parser, String underlying, String measure) {
		int[] flags = BaseReplacement.getFlags();
		// The suffix selects the direction: "InitMarginUp" reads the Increased segment, while
		// "MaintMarginDown" or any other measure not ending in "Up" reads the Decreased segment.
		boolean upDown = measure.endsWith("Up");
		GroupSensitivityChange gsc = parser.getSegmentMargin(upDown ? PositionChangeDirection.Increased : PositionChangeDirection.Decreased, underlying);
		if (gsc == null) {
			return null;
		}

		// The prefix then selects the field, so "InitMarginUp" returns getInitial. Any other
		// prefix is logged as a warning and gives null.
		if (measure.startsWith("InitMargin")) {
			return gsc.getInitial();
		}
		else if (measure.startsWith("MaintMargin")) {
			return gsc.getMaintenance();
		}
		else {
			LogWriter.Warn(this, "unknown measure: " + measure);
			return null;
		}
	}
}
