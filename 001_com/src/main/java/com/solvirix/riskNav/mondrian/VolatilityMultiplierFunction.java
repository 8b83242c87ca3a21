package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.Volatility.VolUnit;
import com.ib.jolt.util.log.LogWriter;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
 * Mondrian USER defined function that allows the user to apply volatility unit (annualized or
 * daily) to a volatility measure dynamically within the report. The daily multiplier is
 * calculated as follows:<br/>
 * Daily multiplier = 1 / sqrt(252)<br/>
 * Multipliers are bound to measure names by a call to {@link #register(String, VolUnit)}.
 */
public class VolatilityMultiplierFunction implements UserDefinedFunction {

	/**
	 * Shared by every instance and updated from register, rename and remove while queries may run,
	 * hence the concurrent map.
	 */
	private static final ConcurrentMap<String, Double> volatilityMultipliers = new ConcurrentHashMap<>();

	protected static final Double sqrtTradingDays = Math.sqrt(252.0); // sqrt (252)
	/**
	 * Scales an annual volatility to one trading day, about 1/15.87, i.e. roughly 0.063.
	 */
	private static final Double dailyMultiplier = 1d / sqrtTradingDays;
	private static final Double yearlyMultiplier = 1d;


	public static void register(String name, VolUnit unit) {
		// Any unit other than PerYear is treated as daily.
		Double multiplier = unit == VolUnit.PerYear ? yearlyMultiplier : dailyMultiplier;
		volatilityMultipliers.put(name, multiplier);
	}

	/**
	 * Update {@code volatilityMultipliers} to use the new name key for the
	 * multiplier. Does nothing if the {@code oldName} entry does not exist.
	 * @param oldName old name of the metric
	 * @param newName new name of the metric
	 */
	public static void rename(String oldName, String newName) {
		Double multiplier = volatilityMultipliers.get(oldName);

		if (multiplier != null) {
			// putIfAbsent keeps an existing multiplier under newName; the old entry is removed in
			// either case.
			volatilityMultipliers.putIfAbsent(newName, multiplier);
			volatilityMultipliers.remove(oldName);
		}
	}

	/**
	 * Remove multiplier
	 */
	public static void remove(String name) {
		volatilityMultipliers.remove(name);
	}

	public Double getMultiplier(Evaluator evaluator, Argument[] args) {
		boolean checks = AbstractCaptionPart.isInitialized();
		Object nameObj = args[0].evaluateScalar(evaluator);
		Object value = nameObj instanceof String ? volatilityMultipliers.get(nameObj) : nameObj;

		if (checks) {
			if (nameObj instanceof String) {
				// An unregistered name gives null here, not NaN.
				return volatilityMultipliers.get(nameObj);
			}
			else {
				LogWriter.Warn(this, "First argument is not a String", nameObj);
				// Falls back to an arbitrary registered multiplier; with an empty map next()
				// throws NoSuchElementException.
				value = volatilityMultipliers.values().iterator().next();
			}
		}

		Double multiplier = (Double) value;

		if (checks && multiplier == null)
			return Double.NaN;

		return multiplier;
	}

	@Override
	public String getDescription() {
		return "Returns 1.0 for yearly volatility and 1 / sqrt(252) for daily volatility";
	}

	@Override
	public String getName() {
		return "VolatilityMultiplier";
	}

	@Override
	public Syntax getSyntax() {
		return Syntax.Function;
	}

	@Override
	public Type[] getParameterTypes() {
		// The measure name whose registered unit decides the multiplier.
		return new Type[] { new StringType() };
	}

	public Type getReturnType(Type[] parameterTypes) {
		return new NumericType();
	}

	@Override
	public String[] getReservedWords() {
		return null;
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		return getMultiplier(evaluator, args);
	}
}
