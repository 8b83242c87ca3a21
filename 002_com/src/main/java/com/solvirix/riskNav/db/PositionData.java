/*
 * Declares read-only accessors for one contract's position attributes: identity, asset type, cash
 * flag, size, multiplier, price, settlement price, average cost and listing details.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;

/**
  * Position attributes of a single contract.
  */
interface PositionData {
  public ContractID getConid();
  public AssetType getAssetType();
  public boolean isCash();
  public BigDecimal getMultiplier();
  public double getPositionSize();
  public double getPrice();
  public String getSymbol();
  public String getCurrencyCode();
  public Double getSettlementPrice();
  public BigDecimal getAvgCost();
  public String getExchange();
  public String getLocalSymbol();

}
