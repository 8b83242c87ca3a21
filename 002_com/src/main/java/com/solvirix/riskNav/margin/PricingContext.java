package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.TheoreticalPriceSet;

/** determine price for underlying contract: calculated or theoretical */
public interface PricingContext {
  /** @return shift applied */
  default double getShift() {
    // NaN means no shift is applied.
    return Double.NaN;
  }

  default boolean isStressed() {
    return false;
  }

  default boolean isTheoretical() {
    return false;
  }

  /** @return theoretical price set or null */
  default TheoreticalPriceSet getTheoreticalPriceSet() {
    return null;
  }

  /** @return contract id */
  default ContractID getContractId() {
    // With no contract, the id is the invalid-id marker rather than null.
    return ContractID.INVALID_CONID;
  }

  default void reset() {}

  /** @return true, if the source is active */
  default boolean isActive() {
    return false;
  }

  /** @return true, while the price scans are pending */
  default boolean isMissing() {
    return isStressed();
  }

  /** builds the price scans, if not yet built */
  default void activate() {
    isTheoretical();
  }

  /** re-evaluates at the current base price */
  default void invalidate() {
    reset();
  }
}
