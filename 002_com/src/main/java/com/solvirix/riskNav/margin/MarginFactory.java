/*
 * Builds the three margin kinds as PricingContext objects. Each one is paired with a
 * ScenarioTpsManager made by one shared helper, which always gets the given base currency and a
 * false flag. The standard and alternative builders pass a private resolver method to that
 * manager. The scenario builder passes the caller's resolver both to the manager and to the
 * DynamicMargin, so both use the same contract-to-scenario lookup.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;

import java.util.function.Function;

import psagg.PositionIf;
import psagg.TPSManagerIf;

public class MarginFactory {

  /** @return create standard margin with default TPSManager */
  public static PricingContext createStandardMargin(ContractID cid, Currency baseCurrency, PositionSource underlyingSource) {
    // The false argument becomes the manager's dynamic field, so isDynamic reports false for every
    // manager built here.
    TPSManagerIf<PositionIf> otherTps = createTpsManager(baseCurrency, false, MarginFactory::resolveOtherScenario);
    return new VolCoord2Margin(cid, underlyingSource, otherTps);
  }

  /** @return create alternative margin with default TPSManager */
  public static PricingContext createAltMargin(ContractID cid, Currency baseCurrency, PositionSource underlyingSource) {
    TPSManagerIf<PositionIf> tpsManager = createTpsManager(baseCurrency, false, MarginFactory::resolveScenario);
    return new ClassMarginScan(cid, underlyingSource, tpsManager);
  }

  /** @return scenario margin using the given scenario resolver */
  public static PricingContext createScenarioMargin(ContractID cid, Currency baseCurrency, Function<ContractID, String> scenarioResolver, PositionSource underlyingSource) {
    TPSManagerIf<PositionIf> otherTps = createTpsManager(baseCurrency, false, scenarioResolver);
    return new DynamicMargin(cid, underlyingSource, scenarioResolver, otherTps);
  }

  /** @return create TPSManager for given currency and scenario */
  private static TPSManagerIf<PositionIf> createTpsManager(Currency currency, boolean isHistorical, Function<ContractID, String> function) {
    // The constructor takes the flag before the currency, the reverse of this helper's parameter
    // order.
    return new ScenarioTpsManager(isHistorical, currency, function);
  }

  private static String resolveScenario(ContractID contractId) {
    return null;
  }

  private static String resolveOtherScenario(ContractID contractId) {
    return null;
  }
}
