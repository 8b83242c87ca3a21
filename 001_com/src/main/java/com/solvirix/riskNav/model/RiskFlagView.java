package com.solvirix.riskNav.model;

/**
 * Read side of a tab's plot and asset-class flags ({@link RiskFlags}).
 */
public interface RiskFlagView
{
   /**
    * Only getters are declared, so code holding this view cannot change any flag.
    */
   boolean isActive();
   boolean isRegularStock();
   boolean isStock();
   boolean isOption();
   boolean isFuture();
   boolean isBond();
   boolean isFund();
   boolean isAway();
   boolean isIra();
   boolean isFlagged();
   boolean isDefaulted();
   boolean isPending();
   boolean isEnabled();
   boolean isEligible();
}
