/*
 * Implements the Mondrian function ComboAvgCost. Given an account ID and a clearing currency, it
 * finds the account's portfolio and reads the portfolio's value in that currency for the position
 * keyed by the current cell's members. It returns that value scaled and formatted as a string. A
 * missing argument, portfolio or value yields null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.DontObfuscate;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.util.Messages;

import java.text.DecimalFormat;
import java.util.Objects;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.StringType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

@DontObfuscate
public class ComboAvgCostUDF implements UserDefinedFunction {

  private final RiskNavHost riskContext = Messages.getHost();
  /**
   * One format instance serves every call, and its pattern is reset on each call, so the output
   * follows the current account's number pattern.
   */
  private final DecimalFormat costFormat = Messages.getFormatTools().getNumberFormat();

  @Override
  public Object execute(Evaluator evaluator, Argument[] args) {
    final String accountId = Objects.toString(UdfArgumentParser.evaluateArgument(evaluator, args, 0), null);
    final String clearingCurrency = Objects.toString(UdfArgumentParser.evaluateArgument(evaluator, args, 1), null);
    final Portfolio portfolio = accountId == null ? null : UdfArgumentParser.getPortfolio(riskContext, accountId);

    if (clearingCurrency == null || portfolio == null) return null;
    Double value = portfolio.valueFor(UdfArgumentParser.buildPositionKey(evaluator.getMembers()), clearingCurrency);
    if (value == null) return null;
    costFormat.applyPattern(SchemaProcessor.getNumberPattern(accountId));
    final double scale = SchemaProcessor.getScale(accountId);
    // The value is divided by the account's scale before formatting; for example, a value of 1500
    // with a scale of 100 is formatted as 15.
    return costFormat.format(value / scale);
  }

  public String getDescription() {return "Retrieves average cost value for combo position";}

  public String getName() {return "ComboAvgCost";}

  public Syntax getSyntax() {return Syntax.Function;}

  public String[] getReservedWords() {return null;}

  public Type[] getParameterTypes() {return new Type[] {new StringType(), new StringType()};}

  public Type getReturnType(Type[] parameterTypes) {return new StringType();}
}
