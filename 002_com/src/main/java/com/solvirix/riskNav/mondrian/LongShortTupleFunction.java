package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.Messages;

import java.text.NumberFormat;

import ji18n.RiskNavLanguage;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
 * User-defined Mondrian MDX function to combine long and short values.
 */
public class LongShortTupleFunction implements UserDefinedFunction {

  @Override
  public Object execute(Evaluator evaluator, Argument[] args) {
    Double longValue = UdfArgumentParser.toDouble(args[0].evaluateScalar(evaluator));
    Double shortValue = UdfArgumentParser.toDouble(args[1].evaluateScalar(evaluator));
    Object formatName = args[2].evaluate(evaluator);
    // Null means the value is absent, while NaN means it is present but unknown; only both absent
    // gives an empty cell.
    if (longValue == null && shortValue == null)
      return null;

    // The format name is required; a null third argument throws here once either value is present.
    NumberFormat nf = Messages.getFormats().getNumberFormat(formatName.toString());
    if (longValue != null && shortValue != null) {
      // both values unknown
      if (shortValue.isNaN() && longValue.isNaN())
        return RiskNavLanguage.getInstance().translate("RiskNav.NaN");
      String ss = formatOrUnknown(nf, shortValue);
      String ls = formatOrUnknown(nf, longValue);
      // Long comes first, for example "(1,200; -300)".
      return "(" + ls + "; " + ss + ")";
    }
    // With only one value present it is shown alone, without parentheses.
    if (longValue != null) {
      if (longValue.isNaN())
        return RiskNavLanguage.getInstance().translate("RiskNav.NaN");
      return nf.format(longValue);
    }
    if (shortValue.isNaN())
      return RiskNavLanguage.getInstance().translate("RiskNav.NaN");

    return nf.format(shortValue);
  }

  /**
   * Produces the formatted number or, if the number is a NaN, the text for an unknown value.
   * @param nf  the number formatter used for formatting non-NaN values
   * @param n   the double to format or check for NaN
   * @return  the formatted double or the "unknown value" placeholder if value is NaN
   */
  private static final String formatOrUnknown(NumberFormat nf, Double n) {
    if (n.isNaN())
      return RiskNavLanguage.getInstance().translate("Pivot.UnknownValue");
    else
      return nf.format(n);
  }
  
  @Override
  public String getDescription() {

    return "Returns tuple format of long and short values.";
  }

  @Override
  public String getName() {

    return "LongShortTuple";
  }

  @Override
  public Syntax getSyntax() {

    return Syntax.Function;
  }

  @Override
  public Type[] getParameterTypes() {
    Type[] types = new Type[] { 
      new NumericType(),  // long value
      new NumericType(),  // short value
      new StringType()    // format name
    };
    return types;
  }

  @Override
  public String[] getReservedWords() {
    return null;
  }

  @Override
  public Type getReturnType(Type[] paramTypes) {
    return new StringType();
  }
}
