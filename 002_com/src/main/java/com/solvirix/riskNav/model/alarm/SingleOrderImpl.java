/*
 * Holds the five values of one order, set once by the package-private constructor and never
 * changed, and hands them back through the SingleOrderIf getters, with toString giving the
 * description.
 */
package com.solvirix.riskNav.model.alarm;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.risknav.SingleOrderIf;

/**
 * Implementation of {@code SingleOrderIf}
 */
final class SingleOrderImpl implements SingleOrderIf {

  final String serializedOrderParams, exchange, comboKeyId;
  final ContractID conid;
  final String description;

  /**
   * Arguments come in a different order from the field declarations: conid is third, before
   * comboKeyId, so callers must pass them in this order.
   */
  SingleOrderImpl(String serializedOrderParams, String exchange,
    ContractID conid, String comboKeyId, String description) {

    this.serializedOrderParams = serializedOrderParams;
    this.exchange = exchange;
    this.conid = conid;
    this.comboKeyId = comboKeyId;
    this.description = description;

  }

  @Override
  public String getSerializedOrderParams() {
    return serializedOrderParams;
  }

  @Override
  public String getExchange() {
    return exchange;
  }

  @Override
  public ContractID getConid() {
    return conid;
  }

  @Override
  public String getComboKeyId() {
    return comboKeyId;
  }

  @Override
  public String toString() {
    return description;
  }

}
