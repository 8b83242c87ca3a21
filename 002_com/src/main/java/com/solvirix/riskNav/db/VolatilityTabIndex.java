/*
 * Indexes positions like the base index, but categorizes each from the whole position rather than
 * its contract risk, splitting volatility products across tabs.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import riskfeed.api.RiskPositionITF;

/**
 * Volatility tab index.
 *
 */
public class VolatilityTabIndex extends TabCategoryIndex {

  public VolatilityTabIndex( List<RiskPositionITF> riskPositions, Map<ContractID, Set<ContractID>> reqContracts ) {
    super(riskPositions, reqContracts);
  }
  
  /**
   * The base constructor calls this override, so it must not read fields of this class.
   */
  @Override
  TabCategory categorize( RiskPositionITF pos ){
    return DbUtils.categoryOfPosition( pos );
  }

}
