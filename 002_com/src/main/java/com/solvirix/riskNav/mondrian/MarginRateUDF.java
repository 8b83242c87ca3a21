/*
 * Implements the Mondrian function GetMarginRate. The first argument becomes a contract ID and the
 * second a time; the host's database then supplies the margin sensitivity report for that time.
 * The contract's rate from that report is returned as a percentage. A null time, host, report or
 * rate gives null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.ondemand.ContractMarginRate;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Evaluator;
import mondrian.olap.Syntax;
import mondrian.olap.type.NumericType;
import mondrian.olap.type.Type;
import mondrian.spi.UserDefinedFunction;

public class MarginRateUDF implements UserDefinedFunction {
  private final RiskNavHost context = Messages.getHost();

  @Override
  public Object execute(Evaluator evaluator, Argument[] arguments) {
    // get args
    ContractID sourceId = UdfArgumentParser.toContractId(arguments[0].evaluateScalar(evaluator));
    Long dateTime = UdfArgumentParser.toLong(arguments[1].evaluateScalar(evaluator));

    // look up the margin data for the given time, then the rate for the contract
    MarginSensitivityParser tickdata = dateTime != null ? (context == null ? null : context.getDatabase().getMarginSensReport(dateTime)) : null;
    if (tickdata == null) return null;
    ContractMarginRate rate = tickdata.getPosition(sourceId);
    if (rate == null) return null;
    // The rate is multiplied by 100, so a rate of 0.25 comes back as 25.0.
    return rate.getRate() * 100.0;
  }

  @Override public String getName() {return "GetMarginRate";}

  @Override public String getDescription() {return "Returns Nominal Margin Rate";}

  @Override public Syntax getSyntax() {return Syntax.Function;}

  @Override public String[] getReservedWords() {return null;}

  @Override public Type[] getParameterTypes() {return new Type[] {new NumericType(), new NumericType()};}

  @Override public Type getReturnType(Type[] parameterTypes) {return new NumericType();}
}
