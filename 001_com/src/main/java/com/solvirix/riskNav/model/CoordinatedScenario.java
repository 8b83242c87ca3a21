/*
 * Combines a custom price scenario with a volatility scenario behind one scenario interface. Every
 * interface method forwards unchanged to the wrapped custom scenario. The volatility scenario is
 * only stored, returned by its getter and shown in toString, so callers must read it separately
 * from the delegated price and volatility data.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;

import java.util.Set;

import riskfeed.api.CustomScenarioITF;
import riskfeed.api.ProductPortfolioITF;
import riskfeed.api.ScenarioScalar;
import riskfeed.api.VolatilityCoordinatedCustomScenarioITF;

import riskpstp.DynPsConstants;

/**
 * Pairs custom scenario and volatility scenario together to provide coordinated prices and Vola data.
 */
public class CoordinatedScenario implements VolatilityCoordinatedCustomScenarioITF {

  private final DynPsConstants.VolatilityScenario volatilityScenario;
  /**
   * Target of every delegated call; the constructor takes it without a null check, so a null here
   * throws on the first delegated call.
   */
  private final CustomScenarioITF scenario;

  /**
   * Initializes {@code this}.
   *
   * @param scenario           custom scenario
   * @param volatilityScenario volatility scenario
   */
  public CoordinatedScenario(CustomScenarioITF scenario, DynPsConstants.VolatilityScenario volatilityScenario) {
    this.volatilityScenario = volatilityScenario;
    this.scenario = scenario;
  }

  /**
   * @return volatility scenario
   */
  public DynPsConstants.VolatilityScenario getVolatilityScenario() {
    return volatilityScenario;
  }

  @Override
  public ScenarioScalar getUnderlyingPriceForConid(ContractID conid) {
    return scenario.getUnderlyingPriceForConid(conid);
  }

  @Override
  public ScenarioScalar getOptionVolatilityForExpiry(ContractID conid, Expiry expiry) {
    // Option volatility still comes from the custom scenario, not from the held volatility
    // scenario.
    return scenario.getOptionVolatilityForExpiry(conid, expiry);
  }

  @Override
  public Expiry getModelDate() {
    return scenario.getModelDate();
  }

  @Override
  public String getScenarioId() {
    return scenario.getScenarioId();
  }

  @Override
  public ScenarioScalar getExercisePriceForConid(ContractID conid, Expiry expiry) {
    return scenario.getExercisePriceForConid(conid, expiry);
  }

  @Override
  public ProductPortfolioITF.ProductCategory getProductCategory() {
    return scenario.getProductCategory();
  }

  @Override
  public Set<ContractID> getUnderlyingConids() {
    return scenario.getUnderlyingConids();
  }

  @Override
  public Set<Expiry> getOptionExpiries(ContractID conid) {
    return scenario.getOptionExpiries(conid);
  }

  @Override
  public Double getCustomPriceChangeRange() {
    return scenario.getCustomPriceChangeRange();
  }

  @Override
  public boolean withOptionPrice() {
    return scenario.withOptionPrice();
  }

  @Override
  public String toString() {
    // Example: a scenario printing S1 with volatility scenario V gives [S1|V]; a null volatility
    // scenario prints as null.
    return "[" + scenario.toString() + "|" + volatilityScenario + "]";
  }
}
