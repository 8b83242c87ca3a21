/*
 * The position values the db package reads, with PositionAdapter as the ComboPosition
 * implementation shown, so callers do not depend on ComboPosition directly.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;

interface PositionData {
   String getScenarioId();

   Contract.AssetType getAssetType();

   ContractID getConid();

   BigDecimal getPositionSize();

   double getMultiplier();

   double getPrice();

   boolean hasEconomicValueRule2();

   String getCurrency();

   String getExchange();

   /**
    * Boxed, unlike getPrice and getMultiplier, so an implementation can return null.
    */
   Double getStrike();

   BigDecimal getEconomicValue();

   String getLabel2();
}
