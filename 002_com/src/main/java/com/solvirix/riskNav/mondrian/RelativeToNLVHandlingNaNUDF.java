/*
 * Extends the net-value relative function with a third string argument, and returns null instead
 * of NaN when inputs or totals are unusable.
 */
package com.solvirix.riskNav.mondrian;

import mondrian.olap.Evaluator;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class RelativeToNLVHandlingNaNUDF extends RelativeToNlvUDF implements UserDefinedFunction
  {
  @Override
  public Double evaluate(Evaluator eval, Argument[] args)
    {
    final Object arg1 = args[0].evaluateScalar(eval);
    final Object arg2 = args[1].evaluateScalar(eval);
    final Object arg3 = args[2].evaluateScalar(eval);
    // The ratio, or null, is passed with the third argument to GetDoubleNaNFunction.nanIfFlagged,
    // which decides the final value.
    return GetDoubleNaNFunction.nanIfFlagged(computeRelative(arg1, arg2), arg3);
    }

  @Override
  protected Double fallback()
    {
    // With this override, a non-numeric value, a missing portfolio or a bad total yields null
    // here.
    return null;
    }

  @Override
  public String getName()
    {
    return "RelativeToNLVHandlingNaN";
    }

  @Override
  public Type[] getParameterTypes()
    {
    // The third parameter must stay declared here because evaluate reads args[2].
    return new Type[]
      {
        new NumericType(), new StringType(), new StringType()
      };
    }

  @Override
  public Object execute(Evaluator eval, Argument[] args)
    {
    return evaluate(eval, args);
    }
  }
