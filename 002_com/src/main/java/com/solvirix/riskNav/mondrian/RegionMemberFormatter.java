/*
 * Displays a region member as the reference-data region name for the integer id in the member's
 * name.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataProvider;

public class RegionMemberFormatter extends TranslatedMemberFormatter {
  @Override
  protected String translate(String name) {
    return ReferenceDataProvider.getInstance().getRegionName(Integer.parseInt(name));
  }
}
