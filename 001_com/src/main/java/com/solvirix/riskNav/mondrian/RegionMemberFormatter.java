/*
 * Shows a region member, whose name is read as an integer region id, as the region name from the
 * reference-data provider.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataProvider;

public class RegionMemberFormatter  extends TranslatedMemberFormatter {
  @Override
  protected String translate(String rsltMem) {
    Integer regionId = Integer.parseInt(rsltMem);
    return ReferenceDataProvider.getInstance().getRegionName(regionId);
  }
}
