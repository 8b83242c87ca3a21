package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataLoader;

/**
 * Member names must be integer region ids; a parse failure is caught by the base formatter, which
 * then shows a blank.
 */
public class RegionMemberFormatter extends TranslatedMemberFormatter {
  @Override
  protected String translate(String name) {
    return ReferenceDataLoader.getInstance().getRegionName(Integer.parseInt(name));
  }
}
