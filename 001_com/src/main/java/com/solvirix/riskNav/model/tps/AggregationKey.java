/*
 * Immutable key that pairs an expiry selection with an optional contract ID and tells aggregated
 * price sets apart in maps. create chooses the contract by aggregation type: beta-weighted keeps
 * it, equal-percentage drops it to NO_CONTRACT, and an unknown type is logged and treated as
 * equal-percentage. The constructor also maps ContractID.INVALID_CONID to NO_CONTRACT. Equality
 * and hashing use only the group and the contract, so the aggregation type is carried along but
 * never compared.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;

import java.util.Objects;

//##################################################################################################

public class AggregationKey {

  /**
   * Contract ID of keys that are not beta weighted; '{@link ContractID#INVALID_CONID}' is mapped to it.
   */
  public static final ContractID NO_CONTRACT = null;
  /**
   * The shared default covers all expiries and has no contract.
   */
  private static final AggregationKey DEFAULT_KEY = new AggregationKey( PlotAggregationType.EQUAL_PERCENTAGE, ExpirySelection.ALL, NO_CONTRACT );

  private final ExpirySelection  group;
  private final ContractID       contractId;
  private final PlotAggregationType aggregationType;

  public static AggregationKey getDefault(){
    return DEFAULT_KEY;
  }

  public static AggregationKey create(final PlotAggregationType aggregationType, final ExpirySelection group, final ContractID contractId){
    switch (aggregationType){

      case BETA_WEIGHTED:
        return new AggregationKey(aggregationType, group, contractId);

      case EQUAL_PERCENTAGE:
        return new AggregationKey(aggregationType, group, NO_CONTRACT);

      default:
        LogWriter.Warn(AggregationKey.class, "Unknown aggregation type", aggregationType);
    }
    // Reached only for an unrecognised type, after the warning.
    return new AggregationKey( PlotAggregationType.EQUAL_PERCENTAGE, group, NO_CONTRACT);
  }

  private AggregationKey (final PlotAggregationType aggregationType, final ExpirySelection group, final ContractID contractId ) {
    this.group = group;
    // Because of this mapping, a beta-weighted key built with INVALID_CONID equals an
    // equal-percentage key for the same group.
    this.contractId = Objects.equals(contractId, ContractID.INVALID_CONID) ? NO_CONTRACT : contractId;
    this.aggregationType = aggregationType;
  }

  public ExpirySelection getGroup() {

    return this.group;
  }

  public ContractID getContractId() {

    return contractId;
  }

  public PlotAggregationType getAggregationType(){
    return aggregationType;
  }

  public boolean matches( final ExpirySelection otherGroup, final ContractID contractId ){
    return
      (Objects.equals(this.group, otherGroup))
      &&
      this.matchesContractId(contractId);
  }

  public boolean matchesContractId( final ContractID contractId ){
    return
      Objects.equals(this.contractId, contractId);
  }

  @Override
  public boolean equals( final Object other ) {
    boolean isEquals;
    if( other == this )
      isEquals = true;
    else
    if( other == null || other.getClass() != getClass() )
      isEquals = false;
    else
      isEquals = this.matches( ((AggregationKey)other).group, ((AggregationKey)other).contractId );

    return isEquals;
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so keys that differ only in aggregation
    // type hash and compare equal.
    return Objects.hash( this.group, this.contractId );
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append(this.group.getDisplayName());
    sb.append(' ');
    // The label depends on whether a contract is present, not on the aggregation type.
    sb.append(          Objects.equals(this.contractId, NO_CONTRACT) ? "equal percentage" : "beta weighted: "+ this.contractId);

    return sb.toString();
  }

}
