/*
 * Holds arrays indexed by enum ordinal that give each listed constant a small fixed case number,
 * so switch code can look up a constant's ordinal() and switch on the result. Slots that are never
 * assigned stay 0, which matches no case. Each assignment sits in its own try, so a constant
 * missing from the enum at run time raises NoSuchFieldError, which leaves only that slot at 0 and
 * does not stop class initialization.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

// Ordinal lookup tables for switches over portfolio events and tab categories
class EventAndTabSwitchMaps
{
  static final int[] TAB_ORDINALS;
  /**
   * Sized from the enum at class load, so every ordinal is a valid index; POSITION_SIZE_CHANGED
   * gets 5 whatever its actual ordinal.
   */
  static final int[] EVENT_ORDINALS = new int[PortfolioListenerIf.PoEvent.values().length];
  
  static
  {
    try { EVENT_ORDINALS[PortfolioListenerIf.PoEvent.OSA_CLOSED.ordinal()] = 1; } catch (NoSuchFieldError e) {}
    try { EVENT_ORDINALS[PortfolioListenerIf.PoEvent.OSA_CREATED.ordinal()] = 2; } catch (NoSuchFieldError e) {}
    try { EVENT_ORDINALS[PortfolioListenerIf.PoEvent.DYNPSCAN_QUERY_NO_CHANGED.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    try { EVENT_ORDINALS[PortfolioListenerIf.PoEvent.REFERENCE_CONID.ordinal()] = 4; } catch (NoSuchFieldError e) {}
    try { EVENT_ORDINALS[PortfolioListenerIf.PoEvent.POSITION_SIZE_CHANGED.ordinal()] = 5; } catch (NoSuchFieldError e) {}
    try { EVENT_ORDINALS[PortfolioListenerIf.PoEvent.POSITION_REMOVED.ordinal()] = 6; } catch (NoSuchFieldError e) {}
    
    // Tab categories not listed below, like events not listed above, keep 0 and fall to a switch's
    // default branch.
    TAB_ORDINALS = new int[RiskNavConstants.TabCategory.values().length];
    try { TAB_ORDINALS[RiskNavConstants.TabCategory.Bond.ordinal()] = 1; } catch (NoSuchFieldError e) {}
    try { TAB_ORDINALS[RiskNavConstants.TabCategory.Forex.ordinal()] = 2; } catch (NoSuchFieldError e) {}
    try { TAB_ORDINALS[RiskNavConstants.TabCategory.Equity.ordinal()] = 3; } catch (NoSuchFieldError e) {}
    try { TAB_ORDINALS[RiskNavConstants.TabCategory.MoneyMarket.ordinal()] = 4; } catch (NoSuchFieldError e) {}
    try { TAB_ORDINALS[RiskNavConstants.TabCategory.Commodity.ordinal()] = 5; } catch (NoSuchFieldError e) {}
    try { TAB_ORDINALS[RiskNavConstants.TabCategory.VolatilityProducts.ordinal()] = 6; } catch (NoSuchFieldError e) {}
    try { TAB_ORDINALS[RiskNavConstants.TabCategory.StructuredProducts.ordinal()] = 7;
    } catch (NoSuchFieldError e) {}
  }
}
