/*
 * Provides a Mondrian user-defined function that divides a numeric cell value by one total of a
 * named portfolio. Mondrian calls execute, which evaluates both scalar arguments and hands them to
 * computeRelative for type checks. relativeTo then finds the portfolio session through the host
 * and reads the total chosen by totalType. Subclasses fix the total in their constructor and may
 * override fallback, the value returned for unusable input.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.UserMessageException;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

import riskfeed.api.ValueWithCurrencyITF;

public abstract class RelativeToPortfolioTotalUDF implements UserDefinedFunction
  {
  /**
   * The host is read once per instance; if it is null, every lookup falls back.
   */
  private final RiskNavHost portfolios = Messages.getHost();
  private final PortfolioTotalValueType totalType;

  public RelativeToPortfolioTotalUDF(PortfolioTotalValueType type)
    {
    totalType = type;
    }

  public Double evaluate(Evaluator eval, Argument[] args)
    {
    final Object arg1 = args[0].evaluateScalar(eval);
    final Object arg2 = args[1].evaluateScalar(eval);
    return computeRelative(arg1, arg2);
    }

  protected final Double computeRelative(final Object arg1, final Object arg2)
    {
    // A null value yields null, an empty result, rather than the fallback.
    if (arg1 == null) return null;
    if (!(arg1 instanceof Number)) return fallback();
    if (!(arg2 instanceof String)) return fallback();
    return relativeTo(((Number) arg1).doubleValue(), (String) arg2);
    }

  private Double relativeTo(double val, String portfolio)
    {
    try
      {
      final Portfolio portfolioValues = portfolios == null ? null : portfolios.findSession(portfolio, false);
      if (portfolioValues == null) return fallback();
      final ValueWithCurrencyITF total = portfolioValues.getTotal(portfolioValues.getTypeKey(totalType));
      if (total == null) return fallback();
      if (null == total.getValue() || DbUtils.isNaN(total.getValue().doubleValue())) return fallback();
      // A total whose integer part is zero, such as 0.4, yields null rather than a division.
      // Otherwise a value of 50 against a total of 200 gives 0.25.
      if (0 == total.getValue().intValue()) return null;
      return val / total.getValue();
      }
    catch (UserMessageException exc)
      {
      return fallback();
      }
    }

  protected Double fallback()
    {
    return GetDoubleNaNFunction.NAN;
    }

  public Type[] getParameterTypes()
    {
    return new Type[]
      {
        new NumericType(), new StringType()
      };
    }

  public String[] getReservedWords()
    {
    // Null means the function reserves no words.
    return null;
    }

  public Type getReturnType(Type[] paramtypes)
    {
    return new NumericType();
    }

  public Syntax getSyntax()
    {
    return Syntax.Function;
    }

  @Override
  public Object execute(Evaluator eval, Argument[] args)
    {
    return evaluate(eval, args);
    }
  }
