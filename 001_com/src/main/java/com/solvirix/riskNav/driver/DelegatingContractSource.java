/*
 * Implements ContractSourceIf by forwarding every call unchanged to a wrapped
 * PriceScanContractSource, with the same arguments. Subclasses can override a single lookup and
 * let the rest pass through.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;

import psagg.ContractParameterIf;
import psagg.ContractSourceIf;

import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSetIf;

public class DelegatingContractSource implements ContractSourceIf {

  /**
   * Protected so that subclasses can call source methods that ContractSourceIf does not declare.
   */
  protected final PriceScanContractSource source;

  public DelegatingContractSource(PriceScanContractSource source) {
    this.source = source;
  }

  public PriceVarianceRelation getPrimaryInfo(ContractID conid, String accountID) {
    return source.getPrimaryInfo(conid, accountID);
  }

  public String getDebugStringForContract(ContractID conidA, String accountID) {
    return source.getDebugStringForContract(conidA, accountID);
  }

  public boolean isPriceInvalidCategory(ContractID c, String s) {
    return source.isPriceInvalidCategory(c, s);
  }

  @Override
  public ContractParameterIf getContractParam(ContractID conid) {
    return source.getContractParam(conid);
  }

  @Override
  public Double getPrice(ContractID conid, String acct) {
    return source.getPrice(conid, acct);
  }

  public TheoreticalPriceSetIf getPriceScanHandle(ContractID conid, String acctCode, boolean isRelative) {
    return source.getPriceScanHandle(conid, acctCode, isRelative);
  }

  public ContractID getUnderlyingConidForAggregationHierarchy(ContractParameterIf param) {
    return source.getUnderlyingConidForAggregationHierarchy(param);
  }
}
