package com.solvirix.riskNav.model.alarm;

import com.solvirix.riskNav.model.MeasureFormatSettings;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import ji18n.RiskNavLanguage;
import java.text.ParseException;

/**
 * Represents the trigger condition for a {@link Alarm}, specifying the
 * comparison between a {@link RiskMeasure} and a threshold value.
 *
 */
public class AlarmCondition
{
  /** Measures offered for bond-like alarm keys. */
  static final RiskMeasure[] BOND_MEASURES = 
  {
      RiskMeasure.Duration,
      RiskMeasure.Convexity,
      RiskMeasure.Dv01,
      RiskMeasure.Hedge10yr
  };

  /** Measures offered by default. */
  static final RiskMeasure[] EQUITY_MEASURES =
  { 
      RiskMeasure.Delta,
      RiskMeasure.Gamma,
      RiskMeasure.Vega,
      RiskMeasure.Theta,
      RiskMeasure.DeltaDollars,
      RiskMeasure.GammaDollars
  };

  /** Measures offered for futures-like alarm keys. */
  static final RiskMeasure[] FUTURES_MEASURES =
  { 
      RiskMeasure.Delta,
      RiskMeasure.Gamma,
      RiskMeasure.Vega,
      RiskMeasure.Theta,
      RiskMeasure.FuturesDelta,
      RiskMeasure.DeltaDollars,
      RiskMeasure.GammaDollars
  };

  /**
   * The risk measure to evaluate for this condition.
   */
  private RiskMeasure measure;

  /**
   * The side (long or short) to evaluate for this condition.
   */
  private AlarmCondition.Side side;

  /**
   * The comparison operator to apply.
   */
  private AlarmCondition.ConditionOperator operator = AlarmCondition.ConditionOperator.Greater;

  /**
   * The threshold value in raw units (before display scaling).
   */
  private Double threshold;

  /**
   * the option greek aggregation method
   */
  private GreekAggregationMethod aggregationMethod;

  /** The value last passed to {@link #evaluate(double)}. */
  private transient double lastValue = Double.NaN;
  /** Whether the last evaluation met the condition. */
  private transient boolean triggered = false;
  /** The dirty flag, cleared whenever the condition changes. */
  private transient boolean dirty = false;

  /**
   * Constructs a condition with no measure (incomplete/invalid by default).
   */
  public AlarmCondition()
  {
    this(null);
  }

  /**
   * Constructs a condition with the specified measure.
   */
  public AlarmCondition(RiskMeasure m)
  {
    measure = m;
  }

  /**
   * Returns the risk measure for this condition.
   */
  public RiskMeasure getMeasure()
  {
    return measure;
  }

  /**
   * Returns the comparison operator for this condition.
   */
  public AlarmCondition.ConditionOperator getOperator()
  {
    return operator;
  }

  /**
   * Returns the threshold value in raw units.
   */
  public Double getThreshold()
  {
    return threshold;
  }

  /**
   * @return the {@link #triggered} flag.
   */
  public boolean isTriggered()
  {
    return triggered;
  }

  /**
   * Returns the side (long or short) for this condition, or null if not applicable.
   */
  public AlarmCondition.Side getSide()
  {
    // Side is meaningless for some measures, so for those return null.
    // Note that saved Side values are retained, in case the measure changes. But they're
    // not applied until the measure is valid again.
    if (!AlarmCondition.Side.isSideRequired(getMeasure()))
    {
      return null;
    }
    // Return a sensible side in case it's unset or the measure has changed to one that needs a side.
    return ((side != null) ? side : AlarmCondition.Side.Long);
  }

  /**
   * Returns the {@link GreekAggregationMethod} for this condition, or null if it is unset or
   * not compatible with the {@link #measure}.
   */
  public GreekAggregationMethod getAggregationMethod()
  {
    // An aggregation method kept from an earlier measure stays stored but is hidden while the
    // current measure is incompatible with it.
    return ((aggregationMethod == null) ? null : (aggregationMethod.isRiskMeasureCompatible(measure)?aggregationMethod:null));
  }

  /**
   * @return the {@link #lastValue}.
   */
  public double getLastValue()
  {
    return lastValue;
  }

  /**
   * @return the {@link #dirty} flag/
   */
  public boolean isDirty()
  {
    return dirty;
  }

  /**
   * Sets the risk measure for this condition.
   */
  public void setMeasure(RiskMeasure m)
  {
    // Ignore if no change.
    if (m == measure) return;
    measure = m;
    // Any real change to the condition invalidates an earlier dirty mark.
    clearDirty();
  }

  /**
   * Sets the comparison operator for this condition.
   */
  public void setOperator(AlarmCondition.ConditionOperator op)
  {
    // Ignore if no change.
    if (op == operator) return;
    operator = op;
    clearDirty();
  }

  /**
   * Sets the threshold value in raw units.
   */
  public void setThreshold(Double r)
  {
    // Always clears the dirty flag, even if the value is unchanged.
    threshold = r;
    clearDirty();
  }

  /**
   * Sets the side (long or short) for this condition.
   */
  public void setSide(AlarmCondition.Side s)
  {
    // Ignore if no change.
    if (s == side) return;
    side = s;
    clearDirty();
  }

  /**
   * Sets the {@link #aggregationMethod} for this condition.
   */
  public void setAggregationMethod(GreekAggregationMethod agg)
  {
    // Ignore if no change.
    if (agg == aggregationMethod) return;
    aggregationMethod = agg;
    clearDirty();
  }

  /**
   * @param d the dirty flag to set
   */
  public void setDirty(boolean d)
  {
    // Only here and in evaluate can dirty become true; every setter clears it.
    dirty = d;
  }

  /**
   * Evaluates this condition against the given value.
   *
   * @param value the raw (unscaled) numeric value to check against the getThreshold
   * @return true if the condition is triggered
   */
  public boolean evaluate(double value)
  {
    AlarmCondition.ConditionOperator op = getOperator();
    lastValue = value;
    // A null threshold never triggers, whatever the operator; getOperator must not be null or test
    // throws.
    triggered = threshold != null && op.test(value, threshold);
    // A trigger keeps any dirty mark set by the caller; a non-trigger always drops it.
    if (!triggered) dirty = false;
    return triggered;
  }

  /**
   * Clears the dirty flag.
   */
  private void clearDirty()
  {
    dirty = false;
  }

  /**
   * Returns a human-readable description of this condition.
   *
   * @return the description of the measure, side, aggregation, operator and threshold
   */
  public String describe(MeasureFormatSettings fmt)
  {
    StringBuilder sb = new StringBuilder();
    // Throws NullPointerException when no measure is set, as with the no-argument constructor.
    sb.append(measure.getCaption());
    if (AlarmCondition.Side.isSideRequired(measure))
    {
      sb.append(" (").append(getSide()).append(")");
    }
    GreekAggregationMethod agg = getAggregationMethod();
    if (agg != null)
    {
      sb.append(" [").append(agg.getCaption()).append("]");
    }
    // Operator and threshold are surrounded by spaces, e.g. "Delta (Long) > 100.0" without a
    // formatter.
    sb.append(" ").append(operator == null ? "" : operator.getHtmlCaption()).append(" ");

    if(fmt == null)
    {
      sb.append(threshold);
    }
    else 
    {
      fmt.appendValue(measure, threshold, sb);
    }
    
    return sb.toString();
  }

  /**
   * Returns a scaled, display-friendly threshold string using the specified
   * format settings.
   *
   * @param fmt the formatter for display.
   * @return the formatted threshold; without a formatter, "" if this condition has no threshold value.
   */
  public String valueString(MeasureFormatSettings fmt)
  {
    if (fmt == null)
    {
      // No format settings, use as-is.
      return ((this.threshold == null) ? "" : this.threshold.toString());
    }
    else {
      return fmt.formatValueWithScale(measure, this.threshold);
    }
  }

  /**
   * Returns {@link #threshold} in normal units.
   *
   * @param fmt the {@link MeasureFormatSettings} to use for converting the value to normal units.
   * @return {@link #threshold} in normal units.
   */
  public Double valueFor(MeasureFormatSettings fmt)
  {
    // Returns null unchanged when there is no formatter and no threshold.
    return ((fmt == null) ? threshold : fmt.toDisplayUnits(measure, threshold));
  }

  /**
   * Sets the {@link #threshold} from a value in normal units according to the {@link MeasureFormatSettings} on the given
   * context.
   *
   * @param val the value in nromal units for the {@link #measure}
   * @param fmt the {@link MeasureFormatSettings} to use for converting the value to raw units.
   */
  public void setValueFor(Double val, MeasureFormatSettings fmt)
  {
    // Goes through setThreshold, so the dirty flag is cleared even when the value is unchanged.
    setThreshold(((fmt == null) ? val : fmt.toRawUnits(measure, val)));
  }

  /**
   * Returns the measures offered for the given alarm.
   */
  public static RiskMeasure[] getMeasuresFor(Alarm alarm)
  {
    // Check the type of the alarm's key to see which measures to offer.
    return ((alarm.getContext().isBond()) ? BOND_MEASURES :
        (alarm.getContext().isFuture() || alarm.getContext().isFutureOption() || alarm.getContext().isIndex()) ? FUTURES_MEASURES :
        EQUITY_MEASURES);
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    RiskMeasure m = getMeasure();
    sb.append((m == null) ? " " : m).append("@");
    AlarmCondition.Side s = getSide();
    // Uses getSide, so a stored side is dropped and is not saved while the measure needs no side.
    sb.append((s == null) ? " " : s).append("@");
    AlarmCondition.ConditionOperator op = getOperator();
    sb.append((op == null) ? " " : op).append("@");
    Double t = getThreshold();
    sb.append((t == null) ? " " : t).append("@");
    sb.append((aggregationMethod == null) ? " " : aggregationMethod);
    return sb.toString();
  }


  /**
   * Parses an AlarmConditions from the given string.
   *
   * @param src the hopefully-conversion-worthy source string.
   * @return the {@link AlarmCondition} parsed, or null if src was null, blank or hasn't five parts.
   * @throws {@link ParseException} if the src is unparsable.
   */
  public static AlarmCondition parse(String src) throws ParseException
  {
    if ((src == null) || src.trim().length() <= 0)
    {
      return null;
    }
    try
    {
      String[] sparts = src.split("@");
      // Any other part count returns null rather than throwing; a trailing empty part is removed
      // by split, so four "@"s with an empty last field also give null.
      if (5 == sparts.length)
      {
        AlarmCondition res = new AlarmCondition();

        // A part of length 0 or 1 counts as absent; this matches the single space written by
        // toString, but a one-character value would also be skipped.
        if (sparts[0].length() > 1)
        {
          res.setMeasure(RiskMeasure.valueOf(sparts[0]));
        }
        if (sparts[1].length() > 1)
        {
          res.setSide(AlarmCondition.Side.valueOf(sparts[1]));
        }
        if (sparts[2].length() > 1)
        {
          res.setOperator(AlarmCondition.ConditionOperator.valueOf(sparts[2]));
        }
        if (sparts[3].length() > 1)
        {
          res.setThreshold(Double.parseDouble(sparts[3]));
        }
        if (sparts[4].length() > 1)
        {
          res.setAggregationMethod(GreekAggregationMethod.valueOf(sparts[4]));
        }
        return res;
      }
    }
    catch(Exception ex)
    {
      throw new ParseException(src + "|" + ex.getMessage(), 0);
    }
    return null;
  }

  /**
   * Long or short side.
   */
  public enum Side {

      Long,
      Short;

      /**
       * Only Convexity and Duration need a long or short side.
       */
      public static boolean isSideRequired(RiskMeasure riskMeasure) {
          return riskMeasure == RiskMeasure.Convexity || riskMeasure == RiskMeasure.Duration;
      }

  }

  /**
   * Comparison operators for the condition of an alarm.
   */
  public enum ConditionOperator {

      /**
       * Each constant holds a plain caption, an HTML-escaped caption for markup texts and a
       * localized description.
       */
      Less("<", "&lt;", RiskNavLanguage.getInstance().translate("RiskNav.ConditionLess")),
      LessOrEqual("<=", "&lt;=", RiskNavLanguage.getInstance().translate("RiskNav.ConditionLessOrEquals")),
      Equal("=", "=", RiskNavLanguage.getInstance().translate("RiskNav.ConditionEqual")),
      NotEqual("<>", "&lt;&gt;", RiskNavLanguage.getInstance().translate("RiskNav.ConditionNotEqual")),
      GreaterOrEqual(">=", "&gt;=", RiskNavLanguage.getInstance().translate("RiskNav.ConditionGreaterOrEquals")),
      Greater(">", "&gt;", RiskNavLanguage.getInstance().translate("RiskNav.ConditionGreater"));

      private final String caption;
      private final String htmlCaption;
      private final String description;

      ConditionOperator(final String caption, final String htmlCaption, final String description) {
          this.caption = caption;
          this.htmlCaption = htmlCaption;
          this.description = description;
      }

      /**
       * Returns the string representation to be used in ui components.
       */
      public String getCaption() {
          return caption;
      }

      /**
       * Returns the HTML string representation to be used in ui texts.
       */
      public String getHtmlCaption() {
          return htmlCaption;
      }

      public String getDescription() {
          return description;
      }

      /**
       * A NaN operand always gives false, even for NotEqual, where Java's != alone would give true.
       * Example: NotEqual.test(NaN, 1.0) is false.
       */
      public boolean test(double leftOperand, double rightOperand) {
          if (Double.isNaN(leftOperand) || Double.isNaN(rightOperand)) return false;
          switch (this) {
              case Less:
                  return leftOperand < rightOperand;
              case LessOrEqual:
                  return leftOperand <= rightOperand;
              case Equal:
                  return leftOperand == rightOperand;
              case NotEqual:
                  return leftOperand != rightOperand;
              case GreaterOrEqual:
                  return leftOperand >= rightOperand;
              case Greater:
                  return leftOperand > rightOperand;
          }
          // Reached only if a constant is added without a case above.
          return false;
      }

  }
}
