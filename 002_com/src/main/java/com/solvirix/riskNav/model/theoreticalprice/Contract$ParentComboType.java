package com.solvirix.riskNav.model.theoreticalprice;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import riskfeed.api.ExtendedAttributeDescriptor;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureDescriptors$ComboPriceMap;

/**
 * Parent-combo price kinds, each mapped to the descriptor that carries its combo price map.
 */
enum Contract$ParentComboType {
  PRICE(RiskMeasureDescriptors.PARENT_COMBO_PRICE),
  CLOSE(RiskMeasureDescriptors.PARENT_COMBO_CLOSE_PRICE),
  LAST(RiskMeasureDescriptors.PARENT_COMBO_LAST_PRICE),
  MID(RiskMeasureDescriptors.PARENT_COMBO_MID_PRICE),
  BID(RiskMeasureDescriptors.PARENT_COMBO_BID_PRICE),
  ASK(RiskMeasureDescriptors.PARENT_COMBO_ASK_PRICE);

  ExtendedAttributeDescriptor<RiskMeasureDescriptors$ComboPriceMap> ead_;
  /**
   * An unmodifiable snapshot of all constants, in declaration order.
   */
  public static final Collection<Contract$ParentComboType> VALUES = Collections.unmodifiableSet(EnumSet.allOf(Contract$ParentComboType.class));

  private Contract$ParentComboType(ExtendedAttributeDescriptor<RiskMeasureDescriptors$ComboPriceMap> ead) {
      this.ead_ = ead;
  }
}
