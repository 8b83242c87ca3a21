/*
 * Minimal TPSManagerIf with no real data behind it. Every conversion rate is 1.0, the base
 * currency and dynamic flag are the ones passed in, and the scenario for a contract comes from the
 * supplied function. Portfolio name and reference contract are null, position cost is NaN, and the
 * domain range spec is the default.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

import java.util.function.Function;

import psagg.PositionIf;
import psagg.TPSManagerIf;

import riskpstp.PscanTransporterITF;

/** limited {@code TPSManagerIf} implementation with fixed conversion rates and a scenario lookup function. */
final class ScenarioTpsManager implements TPSManagerIf<PositionIf> {
  final boolean dynamic;
  final Currency baseCurrency;
  /**
   * The function is raw, so its result is cast to String in getScenarioForConid, and any other
   * result type throws ClassCastException there.
   */
  final Function scenarioFunction;

  ScenarioTpsManager(boolean dynamic, Currency baseCurrency, Function scenarioFunction) {
    this.dynamic = dynamic;
    this.baseCurrency = baseCurrency;
    this.scenarioFunction = scenarioFunction;
  }
  @Override
  public boolean isDynamic() { return dynamic; }
  /**
   * A rate of 1.0 for every contract and currency means amounts are used unconverted.
   */
  @Override
  public double getConversionRate(ContractID contract, Currency currency) { return 1.0; }
  @Override
  public double getConversionRate(Currency currency) { return 1.0; }
  @Override
  public Currency getBaseCurrency() { return baseCurrency; }
  @Override
  public String getScenarioForConid(ContractID contract) { return (String) scenarioFunction.apply(contract); }
  @Override
  public String getPortfolioName() { return null; }
  @Override
  public ContractID getReferenceContractID() { return null; }
  /**
   * Position cost is always NaN, whatever position is passed.
   */
  @Override
  public double getPositionCost(PositionIf position) { return Double.NaN; }
  @Override
  public PscanTransporterITF.DomainRangeSpec getDomainRangeSpec() { return PscanTransporterITF.DomainRangeSpec.DEFAULT; }
}
