/*
 * Identifies one aggregated price result by scan set, optional beta-weighting contract and
 * volatility scenario, and serves as the map key in PricingCallback results. Keys are built
 * through of(), getDefault() or withScenario(). The constructor maps ContractID.INVALID_CONID to
 * NO_CONTRACT, so both forms mean no contract and compare alike in matches, equals and hashCode.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.util.Objects;

import riskpstp.DynPsConstants;
import riskpstp.DynPsConstants.VolatilityScenario;

public class AggregationKey {


  /**
   * NO_CONTRACT is null, so comparisons against it go through Objects.equals rather than calling
   * methods on the contract.
   */
  public static final ContractID NO_CONTRACT = null;
  private static final AggregationKey DEFAULT = new AggregationKey(FilterBean.PlotAggregationType.EQUAL_PERCENTAGE, ExpirySelector.ALL, NO_CONTRACT, null);
  private final ExpirySelector scanSet;
  private final ContractID contractId;
  private final DynPsConstants.VolatilityScenario scenario;
  private final FilterBean.PlotAggregationType aggregationType;


  public static AggregationKey getDefault() {
    return DEFAULT;
  }


  /**
   * When TpsFlags.get() is non-null, beta-weighted keys keep the contract and equal-percentage
   * keys drop it; an unknown type is logged and, like a null TpsFlags.get(), yields an
   * equal-percentage key with no contract, e.g. of(BETA_WEIGHTED, s, c, v) then loses c.
   */
  public static AggregationKey of(FilterBean.PlotAggregationType aggregation, ExpirySelector scanSet, ContractID contractId, DynPsConstants.VolatilityScenario scenario) {
    if (TpsFlags.get() != null) {
      switch(aggregation) {
        case BETA_WEIGHTED:
          return new AggregationKey(aggregation, scanSet, contractId, scenario);
        case EQUAL_PERCENTAGE:
          return new AggregationKey(aggregation, scanSet, NO_CONTRACT, scenario);
        default:
          LogWriter.Warn(AggregationKey.class, "Unknown aggregation type", aggregation);
          break;
      }
    }

    return new AggregationKey(FilterBean.PlotAggregationType.EQUAL_PERCENTAGE, scanSet, NO_CONTRACT, scenario);
  }

  private AggregationKey(FilterBean.PlotAggregationType aggregation, ExpirySelector selector, ContractID contractId, DynPsConstants.VolatilityScenario scenario) {
    this.scanSet = selector;
    this.contractId = Objects.equals(contractId, ContractID.INVALID_CONID) ? NO_CONTRACT : contractId;
    this.aggregationType = aggregation;
    this.scenario = scenario;
  }


  /**
   * Keeps every other field, so the new key differs from this one only in its scenario.
   */
  public AggregationKey withScenario(DynPsConstants.VolatilityScenario scenario) {
    return new AggregationKey(aggregationType, scanSet, contractId, scenario);
  }


  public DynPsConstants.VolatilityScenario getScenario() {
    return scenario;
  }

  public ExpirySelector getScanSet() {
    return scanSet;
  }


  /** The scan set the key selects (the chart it is shown on). */
  public ExpirySelector getUnderlying() {
    return scanSet;
  }

  public ContractID getContractId() {
    return contractId;
  }

  public FilterBean.PlotAggregationType getAggregationType() {
    return aggregationType;
  }

  /**
   * The contract is compared only when TpsFlags.get() is non-null; with it null, a key on the same
   * scan set but another contract still matches.
   */
  public boolean matches(ExpirySelector scanSet, ContractID contractId) {
    String[] flags = TpsFlags.get();
    boolean verifiesFirstTwo = Objects.equals(this.scanSet, scanSet);
    if (flags != null) {
      if (!verifiesFirstTwo) {
        return false;
      }

      verifiesFirstTwo = matchesContract(contractId);
    }

    if (flags == null) {
      return verifiesFirstTwo;
    } else {
      return verifiesFirstTwo ? true : false;
    }
  }


  /**
   * The scenario check is added on top of matches only when TpsFlags.get() is non-null; here a
   * null scenario equals only a null stored scenario, unlike in equals.
   */
  public boolean matchesWithScenario(ExpirySelector scanSet, ContractID contractId, DynPsConstants.VolatilityScenario scenario) {
    String[] flags = TpsFlags.get();
    boolean verifiesAllButScenario = matches(scanSet, contractId);
    if (flags != null) {
      if (!verifiesAllButScenario) {
        return false;
      }

      verifiesAllButScenario = Objects.equals(scenario, this.scenario);
    }

    if (flags == null) {
      return verifiesAllButScenario;
    } else {
      return verifiesAllButScenario ? true : false;
    }
  }


  public boolean matchesContract(ContractID contractId) {
    return Objects.equals(this.contractId, contractId);
  }

  /**
   * Equality goes through matches() and the scenario, a missing scenario counting as the
   * uncoordinated one (as FilteredAggregationModel.handlerOf takes it); the aggregation type is
   * not compared.
   */
  public boolean equals(Object obj) {
    // With TpsFlags.get() non-null, identity, null and exact-class checks come first, and only
    // after them is obj cast and compared.
    String[] flags = TpsFlags.get();
    if (flags != null && obj == this) {
      return true;
    } else if (flags != null && obj == null) {
      return false;
    }
    Object other = obj.getClass();
    if (flags != null) {
      if (other != this.getClass()) {
        return false;
      }
      other = obj;
    }
    AggregationKey key = (AggregationKey)other;
    // Example: a key with a null scenario equals one with VolatilityScenario.Uncoordinated
    // whenever matches() accepts the scan set and contract.
    return this.matches(key.scanSet, key.contractId) && scenarioOrUncoordinated() == key.scenarioOrUncoordinated();
  }

  public int hashCode() {
    // The hash takes what equals() compares.
    return Objects.hash(this.scanSet, this.contractId, scenarioOrUncoordinated());
  }

  /**
   * Maps a null scenario to Uncoordinated, the same value PricingCallback.getScenarios returns by
   * default.
   */
  private VolatilityScenario scenarioOrUncoordinated() {
    return scenario == null ? VolatilityScenario.Uncoordinated : scenario;
  }

  /**
   * Builds a string such as [name|beta weighted: contract|scenario]; with TpsFlags.get() null only
   * the opening bracket, the scan set name and a bar are written, with no closing bracket.
   */
  public String toString() {
    StringBuilder buffer = new StringBuilder();
    String[] flags = TpsFlags.get();
    buffer.append("[");
    buffer.append(this.scanSet.getDisplayName());
    buffer.append("|");
    if (flags != null) {
      buffer.append(Objects.equals(this.contractId, NO_CONTRACT) ? "equal percentage" : "beta weighted: " + this.contractId);
      if (this.scenario != null) {
        buffer.append("|").append(this.scenario);
      }

      buffer.append("]");
    }

    return buffer.toString();
  }
}
