/*
 * Mondrian user-defined function that takes no arguments and always yields NaN as a numeric
 * result, plus a static helper that maps a flagged missing score to NaN.
 */
package com.solvirix.riskNav.mondrian;

import java.util.Objects;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

/**
 * Mondrian UDF that returns Double.NaN.
 */
public class GetDoubleNaNFunction implements UserDefinedFunction {

  public static final Double NAN = Double.NaN;
  
  /** 
   * Returns {@link #NAN} if the score is missing and the flag is "T", otherwise the score.
   */
  public static Double nanIfFlagged(Double score, Object show) {
    
    // When score is null, the flag decides; a non-null score is compared itself, so it never
    // equals "T" and is returned unchanged. Example: (null, "T") gives NaN, and (null, "F") gives
    // null.
    Object value = score != null ? score : show;
    if (Objects.equals(value, "T"))
      score = NAN;
    
    return score;
  }
  
  @Override
  public Object execute(Evaluator evaluator, Argument[] arguments) {
    return NAN;
  }

  @Override
  public String getDescription() {

    return "Returns Double.NaN";
  }

  @Override
  public String getName() {

    return "GetDoubleNaN";
  }

  @Override
  public Syntax getSyntax() {

    return Syntax.Function;
  }

  @Override
  public Type[] getParameterTypes() {
    Type[] types = { };
    return types;
  }

  @Override
  public Type getReturnType(Type[] paramTypes) {

    return new NumericType();
  }

  @Override
  public String[] getReservedWords() {

    return null;
  }

}
