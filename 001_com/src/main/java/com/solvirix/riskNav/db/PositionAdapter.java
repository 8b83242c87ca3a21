/*
 * Adapts a ComboPosition to PositionData with no state of its own. Each getter reads the wrapped
 * position on every call. Conid, asset type, scenario, size, multiplier and price come from the
 * position itself. Exchange, currency, label, strike and economic value come from its contract
 * info, the first two through the listing. Values are returned unchanged.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.tps.ComboPosition;

import java.math.BigDecimal;

/**
 * Exposes a {@link ComboPosition} as {@link PositionData}.
 */
class PositionAdapter implements PositionData {

   private final ComboPosition position;

   PositionAdapter(ComboPosition position) {
      this.position = position;
   }

   @Override
   public String getScenarioId() {
      return position.getScenarioId();
   }

   @Override
   public Contract.AssetType getAssetType() {
      return position.getAssetType();
   }

   @Override
   public ContractID getConid() {
      return position.getConid();
   }

   @Override
   public String getExchange() {
      // Exchange and currency both come from the contract info's listing, not from the position.
      return position.getContractInfo().getListing().getExchange();
   }

   @Override
   public String getCurrency() {
      return position.getContractInfo().getListing().getCurrency();
   }

   @Override
   public String getLabel2() {
      // getLabel2 returns the contract info's label.
      return position.getContractInfo().getLabel();
   }

   @Override
   public Double getStrike() {
      return position.getContractInfo().getStrike();
   }

   @Override
   public double getMultiplier() {
      return position.getMultiplier();
   }

   @Override
   public double getPrice() {
      return position.getPrice();
   }

   @Override
   public BigDecimal getEconomicValue() {
      // The economic value comes from the contract info, not from price times size.
      return position.getContractInfo().getEconomicValue();
   }

   @Override
   public BigDecimal getPositionSize() {
      return position.getPositionSize();
   }

   @Override
   public boolean hasEconomicValueRule2() {
      // Delegates to the contract info's hasEconomicValueRule.
      return position.getContractInfo().hasEconomicValueRule();
   }
}
