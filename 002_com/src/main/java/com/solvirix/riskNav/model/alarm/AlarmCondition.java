package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.db.rdbms.AlarmSQLFragments;
import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.text.ParseException;
import java.util.Objects;

/**
 * Represents a single alarm condition: a risk measure
 * compared against a threshold.
 * 
 *
 */
public class AlarmCondition {

	/** available measures for alarms based on <b>futures</b> */
	static final RiskMeasure[] futuresMeasures = { 
			RiskMeasure.Delta,
			RiskMeasure.Gamma,
			RiskMeasure.Vega,
			RiskMeasure.VegaAdj1,
			RiskMeasure.VegaAdj2,
			RiskMeasure.Theta,
			RiskMeasure.FuturesDelta,
			RiskMeasure.DeltaDollars,
			RiskMeasure.GammaDollars
		}; 
	
	
	/** Option portfolio measures */
	static final RiskMeasure[] portfolioMeasures = AlarmSQLFragments.EQ_PORTFOLIO_SUPPORTED_MEASURES.
			toArray(new RiskMeasure[AlarmSQLFragments.EQ_PORTFOLIO_SUPPORTED_MEASURES.size()]);
	
	/**
	 * Valid trigger types for an alarm based on bonds.
	 */ 
	static final RiskMeasure[] bondMeasures = {
		RiskMeasure.Duration, RiskMeasure.Convexity, RiskMeasure.Dv01, RiskMeasure.Hedge10yr };
	
	/** available measures for alarms based on <b>equity options</b> */
	static final RiskMeasure[] equityOptionMeasures = {
		RiskMeasure.Delta, 
		RiskMeasure.Gamma,
		RiskMeasure.Vega,
		RiskMeasure.VegaAdj1,
		RiskMeasure.VegaAdj2,
		RiskMeasure.Theta, 
		RiskMeasure.DeltaDollars, 
		RiskMeasure.GammaDollars
	}; 
	

	/**
	 * The {@link RiskMeasure} that might be used in the condition.
	 */
	private RiskMeasure measure;
	
	/**
	 * The side, used only for measures that require one.
	 */
	private AlarmCondition.Side side;
	
	/**
	 * How the threshold value is compared against the measure value.
	 */
	private AlarmCondition.ConditionOperator operator = AlarmCondition.ConditionOperator.Greater;
	
	/**
	 * The threshold value the measure value is compared against.
	 */
	private Double threshold;
	
	/**
	 * The aggregation method, used only when compatible with the measure.
	 */
	private RiskNavConstants.GreekAggregationMethod aggregationMethod;

	
	
	/**
	 * The measure value of the most recent evaluation,
	 * or {@link Double#NaN} if there was none.
	 */
	private transient double value = Double.NaN;
	
	/**
	 * Set to true when the condition was true as of the most
	 * recent evaluation, false otherwise.
	 */
	private transient boolean triggered = false;
	
	/**
	 * Cleared when any portion of the condition changes
	 * and when an evaluation does not trigger.
	 */
	private transient boolean stale = false;

	
	
	/** base no-param ctor */
	public AlarmCondition() {
		
		this(null);
	}

	
	/** measure ctor */
	public AlarmCondition(RiskMeasure measure) {
		this.measure = measure;
	}

	
	public RiskMeasure getMeasure() { return measure; }
	
	public AlarmCondition.ConditionOperator getOperator() { return operator; }
	
	public Double getThreshold() { return threshold; }
	
	public boolean isTriggered() { return triggered; }

	
	public AlarmCondition.Side getSide() { 
		if (!AlarmCondition.Side.isSideRequired(getMeasure()))
			return null;
		
		// A missing side defaults to Long, but only for measures that need a side; for other
		// measures the stored side is hidden.
		return side == null ? AlarmCondition.Side.Long : side;
	}
	public RiskNavConstants.GreekAggregationMethod getAggregationMethod() {
		// A stored method that does not suit the current measure is kept but reported as null, so
		// it comes back if the measure changes back.
		if (aggregationMethod != null && aggregationMethod.isRiskMeasureCompatible(measure)) 
			return aggregationMethod;
		
		return null;
	}
	
	
	public double getValue() { return value; }
	
	public boolean isStale() { return stale; }


	public void setMeasure(RiskMeasure measure) {
		if (measure != this.measure) {
			this.measure = measure;
			clearStale();
		}
	}
	
	
	public void setOperator(AlarmCondition.ConditionOperator operator) { 
		if (operator != this.operator) {
			this.operator = operator;
			clearStale();
		}
	}

	/**
	 * Unlike the other setters, this one clears the stale flag even when the value is unchanged.
	 */
	public void setThreshold(Double threshold) { this.threshold = threshold; clearStale(); }

	public void setSide(AlarmCondition.Side side) {
		if (side != this.side) {
			this.side = side;
			clearStale();
		}
	}
	
	public void setAggregationMethod(RiskNavConstants.GreekAggregationMethod aggregationMethod) {
		if (aggregationMethod != this.aggregationMethod) {
			this.aggregationMethod = aggregationMethod;
			clearStale();
		}
	}

	public void setStale(boolean stale) {
		this.stale = stale;
	}
	
	/**
	 * Evaluate the condition using the given observed value.
	 * <p>
	 * Records the given observed value, evaluates the condition
	 * against the threshold and stores the result as {@link #triggered}.
	 * When the condition is not triggered, {@link #stale} is cleared.
	 * <p>
	 * Returns true when the condition is triggered,
	 * false otherwise.
	 */
	public boolean evaluate(double val) {
		AlarmCondition.ConditionOperator operator = getOperator();
		this.value = val;
		// With no threshold the condition never triggers, whatever the value.
		this.triggered = 
				threshold == null ? false : operator.test(val, threshold);
		// Stale is only ever cleared here; it is set solely through setStale.
		if (!triggered)
			stale = false;
		return triggered;
	}
	
	
	private void clearStale() {
		stale = false;
	}

	
	/**
	 * Returns a human readable description of this condition.
	 * The given {@link MeasureFormatSettings} are used to
	 * format the threshold.
	 */
	public String describe(MeasureFormatSettings formats) {
		StringBuilder sb = new StringBuilder();
		// The measure must be set, or this fails on a null measure.
		sb.append(measure.getCaption());
		if (AlarmCondition.Side.isSideRequired(measure))
			sb.append(" (").append(getSide()).append(")");
		RiskNavConstants.GreekAggregationMethod aggm = getAggregationMethod();
		if (aggm != null)
			sb.append(" [").append(aggm.getCaption()).append("]");
		sb.append(" ");
		sb.append(operator == null ? "" : operator.getHtmlCaption());
		sb.append(" ");
		// Without formats the raw threshold is printed, which shows "null" if it is unset.
		if (formats == null)
			sb.append(threshold);
		else
			formats.appendScaledValue(measure, threshold, sb);
		return sb.toString();
	}
	
	
	public String thresholdText(MeasureFormatSettings formats) {
		
		return formats == null ?
				(threshold == null ? "" : threshold.toString()) :
					formats.formatScaledValue(measure, threshold);
	}
	
	
	/**
	 * Returns the threshold converted to display units
	 * with the given {@link MeasureFormatSettings},
	 * or the threshold itself when no formats are given.
	 */
	public Double thresholdValue(MeasureFormatSettings formats) {
		
		return formats == null ? 
				threshold : formats.toDisplayUnits(measure, threshold);
	}
	

	/** sets the threshold from the given value, converted to raw units when formats are given */
	public void setThresholdFrom(Double value, MeasureFormatSettings formats) {
		
		// A value is turned into raw units on the way in, the reverse of thresholdValue.
		setThreshold(
				formats == null ? 
						value : formats.toRawUnits(measure, value));	
	}
	
	
	/** Measures offered for an {@link Alarm} of an equity key (callers of the 001 copy). */
	static final RiskMeasure[] EQUITY_MEASURES = {
		RiskMeasure.Delta,
		RiskMeasure.Gamma,
		RiskMeasure.Vega,
		RiskMeasure.Theta,
		RiskMeasure.DeltaDollars,
		RiskMeasure.GammaDollars
	};

	/** Measures offered for an {@link Alarm} of a futures-like key (callers of the 001 copy). */
	static final RiskMeasure[] FUTURES_MEASURES = {
		RiskMeasure.Delta,
		RiskMeasure.Gamma,
		RiskMeasure.Vega,
		RiskMeasure.Theta,
		RiskMeasure.FuturesDelta,
		RiskMeasure.DeltaDollars,
		RiskMeasure.GammaDollars
	};

	public double getLastValue() { return getValue(); }

	public boolean isDirty() { return isStale(); }

	public void setDirty(boolean dirty) { setStale(dirty); }

	public Double valueFor(MeasureFormatSettings formats) { return thresholdValue(formats); }

	public static RiskMeasure[] getMeasuresFor(AlarmGroup alarm) { return measuresFor(alarm); }


	/** returns the {@link RiskMeasure} that apply to the given {@link AlarmGroup} */
	public static RiskMeasure[] measuresFor(AlarmGroup alarm) {
		
		// Order matters: a key that is both a bond and a future gets bond measures, and portfolio
		// measures are used only for keys that are neither.
		if (alarm.getKey().isBond())
			return bondMeasures;
		else if (alarm.getKey().isFutureOption() || alarm.getKey().isFuture() || alarm.getKey().isFutureUnderlying())
			return futuresMeasures;
		else if (alarm.getKey().isPortfolio())
			return portfolioMeasures;
		else
			return equityOptionMeasures;
	}
	
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		RiskMeasure rmeasure = getMeasure();
		
		sb.append(rmeasure == null ? " " : rmeasure).append("@");
		sb.append(getSide() == null ? " " : getSide()).append("@");
		sb.append(getOperator() == null ? " " : getOperator()).append("@");
		sb.append(getThreshold() == null ? " " : getThreshold()).append("@");
		sb.append(aggregationMethod == null ? " " : aggregationMethod);
		
		String s = sb.toString();
		
		return s;
	}
	
	public static AlarmCondition parse(String as) throws ParseException {
		AlarmCondition condition = null;
		String s = as != null ? as.trim() : null;
		if (s != null && s.length() > 0) {
			// the untrimmed input is split
			String[] split = as.split("@");
			// Any other field count makes the result null, not a parse error.
			if (split.length == 5) {
				condition = new AlarmCondition();
				
				try {
					// Fields of length one or less are treated as empty, matching the single space
					// written by toString.
					if (split[0].length() > 1)
						condition.setMeasure(RiskMeasure.valueOf(split[0]));
					if (split[1].length() > 1)
						condition.setSide(AlarmCondition.Side.valueOf(split[1]));
					if (split[2].length() > 1)
						condition.setOperator(AlarmCondition.ConditionOperator.valueOf(split[2]));
					if (split[3].length() > 1)
						condition.setThreshold(Double.parseDouble(split[3]));
					if (split[4].length() > 1)
						condition.setAggregationMethod(RiskNavConstants.GreekAggregationMethod.valueOf(split[4]));
				} catch (Exception e) {
					throw new ParseException(as + "|" + e.getMessage(), 0);
				} 
			}
		}
		
		return condition;
	}


	@Override
	public boolean equals(Object that) {
		
		// Equality compares toString output, which uses the hidden side and raw aggregation
		// method, so two conditions with different stored sides can still be equal.
		return that == this ? true :
			(that == null ? false :
				(!(that instanceof AlarmCondition)) ? false :
					(Objects.equals(toString(), that.toString())));
	}


	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	/**
	 * Measure is to be calculated on long (LONG) or short (SHORT) positions.
	 * Useful for Convexity and Duration.
	 */
	public enum Side
	{
		Long,
		Short;

		/**
		 * @param t (e.g. Duration)
		 * @return TRUE if the side-value is mandatory. False: Disabled.
		 */
		public static boolean isSideRequired(RiskMeasure t)
		{
			// Only Convexity and Duration need a Long/Short side; for every other measure,
			// including null, the side is disabled.
			if (t == RiskMeasure.Convexity)
			{
				return true;
			}
			if (t == RiskMeasure.Duration)
			{
				return true;
			}
			return false;
		}

	}

	/** operator for the condition: is able to test values */
	public enum ConditionOperator {
		/**
		 * The caption is the plain symbol, the HTML caption escapes < and > for rendering in HTML
		 * labels, the description is localized.
		 */
		Less						("<", "&lt;", Messages.getString("ConditionLess")), //$NON-NLS-1$ //$NON-NLS-2$
		LessOrEqual					("<=", "&lt;=", Messages.getString("ConditionLessOrEquals")), //$NON-NLS-1$ //$NON-NLS-2$
		Equal						("=", "=", Messages.getString("ConditionEqual")), //$NON-NLS-1$ //$NON-NLS-2$
		NotEqual					("<>", "&lt;&gt;", Messages.getString("ConditionNotEqual")), //$NON-NLS-1$ //$NON-NLS-2$
		GreaterOrEqual				(">=", "&gt;=", Messages.getString("ConditionGreaterOrEquals")), //$NON-NLS-1$ //$NON-NLS-2$
		Greater					(">", "&gt;", Messages.getString("ConditionGreater")); //$NON-NLS-1$ //$NON-NLS-2$

		private final String caption_;
		private final String htmlCaption_;
		private final String description_;

		/**
		 * Constructor
		 */
		ConditionOperator(String caption, String htmlCaption, String description)
		{
			this.caption_ = caption;
			this.htmlCaption_ = htmlCaption;
			this.description_ = description;
		}

		public String getCaption()
		{
			return caption_;
		}

		public String getHtmlCaption()
		{
			return htmlCaption_;
		}

		public String getDescription()
		{
			return description_;
		}

		/**
		 * Apply the operator to both operands.
		 * @param num1 left operand
		 * @param num2 right operand
		 * @return FALSE if either operand is NaN, else the result of the comparison
		 */
		public boolean test(double num1, double num2)
		{
			// NaN on either side makes every operator false, including NotEqual, so a missing
			// value never fires an alarm.
			if (Double.isNaN(num1))
			{
				return false;
			}
			if (Double.isNaN(num2))
			{
				return false;
			}
			int diff;
			switch (this)
			{
			// Unreachable while all six constants have a case; a new constant without a case
			// always tests false.
			default:
				return false;
			case Less:
				// NaN was already rejected above, so the three-way diff is exact here; Less holds
				// only when num1 < num2, e.g. test(1.0, 2.0) is true, test(2.0, 2.0) is false.
				diff = (num1 < num2) ? -1 : (num1 == num2 ? 0 : 1);
				return diff < 0;
			case LessOrEqual:
				diff = (num1 < num2) ? -1 : (num1 == num2 ? 0 : 1);
				return diff <= 0;
			case Equal:
				diff = (num1 > num2) ? 1 : (num1 == num2 ? 0 : -1);
				return diff == 0;
			case NotEqual:
				diff = (num1 > num2) ? 1 : (num1 == num2 ? 0 : -1);
				return diff != 0;
			case GreaterOrEqual:
				diff = (num1 > num2) ? 1 : (num1 == num2 ? 0 : -1);
				return diff >= 0;
			case Greater:
				diff = (num1 > num2) ? 1 : (num1 == num2 ? 0 : -1);
				return diff > 0;
			}
		}

	}
}
