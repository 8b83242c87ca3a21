/*
 * Implements the MDX function VolFormat as a Mondrian user-defined function, turning a contract's
 * volatility or spread statistic into a display string. execute hands the five arguments to
 * formatVolatility, which checks them and looks up the contract with findStrategy. It then takes
 * one of two paths: computeChange for spread statistics, or resolveVolatility for volatility
 * statistics. The resulting number goes through formatByStrategy, which uses pattern and divisor
 * lookups keyed by symbol. The volatility unit is static state shared by every call and is changed
 * only through setVolUnit.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.Volatility;
import com.ib.jolt.ref.Volatility.VolUnit;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicReference;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction.Argument;

import static com.ib.jolt.ref.Volatility.VolUnit.PerYear;
import static com.ib.jolt.util.log.LogWriter.Info;

/**
 * MDX UDF for formatting volatility and spread statistics.
 *
 * <p>Implements the {@code VolFormat()} MDX function.
 * Usage: {@code VolFormat(conId, symbol, statistic, level, value)}
 * value is a fallback value and is required at the third level.</p>
 */
public final class VolatilityFormatFunction extends AbstractContractFunction {
	// Strategy constants
	static final int PERCENT_CHANGE = 5;
	static final int PERCENT_CHANGE_ALT = 6;
	static final int PLAIN_VALUE = 10;
	static final int PERCENT_VALUE = 11;
	static final int PERCENT_VALUE_ALT = 110;
	static final int POINT_CHANGE = 12;
	static final int POINT_CHANGE_ALT = 120;
	static final int POINT_PERCENT = 13;
	static final int POINT_PERCENT_ALT = 130;
	static final int RATIO_PERCENT = 21;
	static final int RATIO_PLAIN = 22;
	static final int DELTA_PERCENT = 23;

	/**
	 * Level ids form the range 1..3; formatVolatility throws for any level outside it.
	 */
	static final int FIRST_LEVEL = 1;
	static final int SECOND_LEVEL = 2;
	static final int THIRD_LEVEL = 3;

	/**
	 * Used only for PLAIN_VALUE, with no divisor: grouping separators and up to fourteen fraction
	 * digits, so 1234.5 prints as "1,234.5" where the locale groups with commas.
	 */
	private static final NumberFormat plainFormat = new DecimalFormat("#,###.##############");
	/**
	 * formatVolatility reads this once per call, so a single evaluation keeps one unit even if
	 * setVolUnit runs at the same time.
	 */
	private static final AtomicReference<VolUnit> defaultVolUnit = new AtomicReference<>(PerYear);

	/**
	 * Sets the preference for displayed volatility units
	 */
	public static void setVolUnit(VolUnit unit) {
		// A null unit is ignored and the previous unit stays in force.
		if (unit != null) {
			defaultVolUnit.set(unit);
			Info(VolatilityFormatFunction.class, "Volatility unit set to:", unit);
		}
	}

	/**
	 * Format volatility based on strategy and contract type.
	 */
	public String formatVolatility(Evaluator evaluator, Argument[] args) {
		// Stays null when an argument is missing, no contract is found or no valid number results;
		// the MDX caller then receives null.
		String result = null;

		// Argument indices follow the order declared in getParameterTypes.
		ContractID cid = UdfArgumentParser.toContractId(args[0].evaluateScalar(evaluator));
		Object symbol = args[1].evaluate(evaluator);
		Double strategyDbl = UdfArgumentParser.toDouble(args[2].evaluateScalar(evaluator));
		Double levelDbl = UdfArgumentParser.toDouble(args[3].evaluateScalar(evaluator));

		// A missing argument gives null quietly; only a level outside 1..3 raises an error.
		if (symbol != null && ContractID.isValidConId(cid) && strategyDbl != null && levelDbl != null) {
			String symStr = symbol.toString();
			// intValue truncates the MDX number, so a statistic of 12.9 is handled as 12.
			int statistic = strategyDbl.intValue();
			int level = levelDbl.intValue();

			if (level < FIRST_LEVEL || level > THIRD_LEVEL) {
				throw new IllegalArgumentException("Invalid level id: " + level);
			}

			// Fallback value; the third level requires it
			Double fallbackValue = UdfArgumentParser.toDouble(args[4].evaluateScalar(evaluator));
			if (level == THIRD_LEVEL && fallbackValue == null) {
				return null;
			}

			// Find the contract based on level
			TpsContract trade = findStrategy(cid, symStr, level);
			if (trade != null) {
				Double changeValue = null;
				VolUnit unit = defaultVolUnit.get();

				// Spread ids go to computeChange; every other id goes to resolveVolatility, which
				// throws for ids it does not know.
				if (isSpreadStrategy(statistic)) {
					// Handle change strategies
					changeValue = computeChange(trade, statistic, fallbackValue, unit);
				} else {
					// Handle volatility strategies
					Volatility vol = resolveVolatility(trade, statistic, fallbackValue, unit);

					if (Volatility.isValid(vol)) {
						// A price-based volatility is formatted by the contract itself, and
						// formatByStrategy is skipped because changeValue stays null.
						if (vol.isPriceBased()) {
							result = trade.formatPrice(vol.getVol(unit));
						} else {
							changeValue = vol.getVol(unit);
						}
					}
				}

				// Also filters out null or invalid results coming back from computeChange.
				if (Doubles.isValid(changeValue)) {
					result = formatByStrategy(statistic, symStr, changeValue);
				}
			}
		}

		return result;
	}

	private static boolean isSpreadStrategy(int spreadStrategy) {
		return switch (spreadStrategy) {
			case POINT_CHANGE, POINT_PERCENT,
					POINT_CHANGE_ALT, POINT_PERCENT_ALT,
					RATIO_PLAIN, DELTA_PERCENT -> true;
			default -> false;
		};
	}

	/**
	 * Prefers the contract's own figure for the statistic and falls back to the supplied value
	 * only when that figure is invalid.
	 */
	private static Double computeChange(TpsContract trade, int spreadStrategy, Double changeValue, VolUnit unit) {
		Double result = changeValue;
		// Becomes false for POINT_PERCENT, POINT_PERCENT_ALT and DELTA_PERCENT, and those skip the
		// unit conversion of the fallback.
		boolean isPercentage = true;

		// Calculate the appropriate change value
		result = switch (spreadStrategy) {
			case POINT_CHANGE -> trade.getPointChange(unit);
			case POINT_PERCENT -> {
				isPercentage = false;
				yield trade.getPointPercent(unit);
			}
			case POINT_CHANGE_ALT -> trade.getPointChangeAlt(unit);
			case POINT_PERCENT_ALT -> {
				isPercentage = false;
				yield trade.getPointPercentAlt(unit);
			}
			case RATIO_PLAIN -> trade.getRatioPlain(unit);
			case DELTA_PERCENT -> {
				isPercentage = false;
				yield trade.getDeltaPercent(unit);
			}
			default -> throw new IllegalArgumentException("Not a change strategy identifier:" + spreadStrategy);
		};

		// If already valid, return
		if (Doubles.isValid(result)) {
			return result;
		}

		// If input is invalid, return calculated result
		if (!Doubles.isValid(changeValue)) {
			return result;
		}

		Double value = changeValue;

		// Convert if needed
		if (unit != PerYear && isPercentage) {
			value = Volatility.convertUnit(changeValue, PerYear, unit);
		}
		
		// Get comparison volatility
		Volatility comparisonVol = switch (spreadStrategy) {
			case POINT_CHANGE -> {
				Volatility vol = trade.getVolatility();
				yield Volatility.isValid(vol) ? vol : trade.getAltVolatility();
			}
			case POINT_CHANGE_ALT -> trade.getAltVolatility();
			case RATIO_PLAIN -> trade.getRatioVolatility();
			default -> Volatility.NAN;
		};

		// For example, a fallback of 0.25 with a valid non-price-based comparison becomes 25.0.
		if (Volatility.isValid(comparisonVol) && !comparisonVol.isPriceBased()) {
			value *= 100;
		}

		return value;
	}

	/**
	 * Only the first level falls back to the keyed lookup. At levels 2 and 3 a null from findTrade
	 * makes formatVolatility return null.
	 */
	private TpsContract findStrategy(ContractID cid, String symbol, int level) {
		TpsContract trade = findTrade(cid, symbol);

		if (level == FIRST_LEVEL) {
			// At the first level, fall back to the keyed lookup when nothing is set
			if (isUnset(trade)) {
				trade = findTradeKeyed(cid, symbol);
			}
		}

		return trade;
	}

	private static boolean isUnset(TpsContract trade) {
		// Unset if the trade has no valid volatility data
		return trade == null || trade.isEmpty() ||
		 (!trade.getVolatilityData().isValid() &&
		  !trade.getAltVolatilityData().isValid());
	}

	/**
	 * PLAIN_VALUE and PERCENT_VALUE read the same volatility and differ only in how
	 * formatByStrategy prints it.
	 */
	private static Volatility resolveVolatility(TpsContract trade, int statistic, Double changeValue, VolUnit unit) {
		Volatility vol = Volatility.NAN;

		switch (statistic) {
			case PERCENT_CHANGE:
				vol = trade.getChangeVolatility();
				break;
			case PERCENT_CHANGE_ALT:
				vol = trade.getChangeAltVolatility();
				break;
			case PLAIN_VALUE, PERCENT_VALUE:
				vol = trade.getVolatility();
				break;
			case RATIO_PERCENT:
				vol = trade.getRatioVolatility();
				break;
			case PERCENT_VALUE_ALT:
				vol = trade.getAltVolatility();
				break;
			default:
				throw new IllegalArgumentException("Invalid strategy identifier for Volatility: " + statistic);
		}

		// Use provided value if volatility is invalid
		if (changeValue != null && !Volatility.isValid(vol)) {
			Double val = changeValue;

			if (Doubles.isValidValue(val)) {
				// The converted value is not used; the volatility is built from the per-year value
				if (unit != PerYear) {
					Volatility.convertUnit(val, PerYear, unit);
				}

				vol = Volatility.ofVolatilityPerYear(val);
			}
		}

		return vol;
	}

	/**
	 * DecimalFormat multiplies by 100 when a pattern contains '%'. So with divisor 1 and pattern
	 * "0%", a value of 0.05 prints as "5%".
	 */
	private static String formatByStrategy(int strategy, String symbol, Double changeValue) {
		String result = null;

		switch (strategy) {
			case PERCENT_CHANGE, PERCENT_CHANGE_ALT,
					PERCENT_VALUE, PERCENT_VALUE_ALT:
				result = formatWithPattern(SchemaProcessor.getPattern(symbol) + "%", SchemaProcessor.getDivisor(symbol), changeValue);
				break;
			case PLAIN_VALUE:
				result = plainFormat.format(changeValue.doubleValue());
				break;
			case POINT_CHANGE, POINT_CHANGE_ALT:
				result = formatWithPattern(SchemaProcessor.getPattern(symbol), SchemaProcessor.getDivisor(symbol), changeValue);
				break;
			case POINT_PERCENT, POINT_PERCENT_ALT:
				result = formatWithPattern(SchemaProcessor.getPercentPattern(symbol) + "%", 1, changeValue);
				break;
			case RATIO_PERCENT:
				result = formatWithPattern(SchemaProcessor.getRatioPattern(symbol) + "%", SchemaProcessor.getRatioDivisor(symbol), changeValue);
				break;
			case RATIO_PLAIN:
				result = formatWithPattern(SchemaProcessor.getRatioPattern(symbol), SchemaProcessor.getRatioDivisor(symbol), changeValue);
				break;
			case DELTA_PERCENT:
				result = formatWithPattern(SchemaProcessor.getDeltaPattern(symbol) + "%", 1.0, changeValue);
				break;
			default:
				throw new IllegalArgumentException("Invalid strategy identifier for Formatting: " + strategy);
		}

		return result;
	}

	private static String formatWithPattern(String pattern, double divisor, Double value) {
		String result = null;

		// Division happens before formatting. A zero divisor yields an infinite or NaN double
		// rather than an exception.
		double adjustedValue = value / divisor;
		DecimalFormat decimalFormat = Messages.getFormats().getNumberFormat();

		// applyPattern replaces whatever pattern the returned format held before, so each call
		// sets its own pattern first.
		decimalFormat.applyPattern(pattern);
		result = decimalFormat.format(adjustedValue);

		return result;
	}

	@Override
	public String getName() {
		// The name by which MDX expressions call this function.
		return "VolFormat";
	}

	@Override
	public String getDescription() {
		return "Returns formatted Volatility Value";
	}

	@Override
	public Type[] getParameterTypes() {
		// Positions here match the args indices read in formatVolatility.
		return new Type[]{
				new NumericType(),  // contract id
				new StringType(),   // symbol
				new NumericType(),  // statistic
				new NumericType(),  // level
				new NumericType() // fallback value -- required at the third level
		};
	}

	@Override
	public Type getReturnType(Type[] parameterTypes) {
		return new StringType();
	}

	@Override
	public Object execute(Evaluator evaluator, Argument[] args) {
		// May return null, which Mondrian receives as the cell value.
		return formatVolatility(evaluator, args);
	}
}
