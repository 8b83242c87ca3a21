package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.Messages;

/**
 * Condition for a single Alarm8
 */
public class AlarmCondition
{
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
