/*
 * Translates member text into a country name, using the shared reference data provider.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataProvider;

public class CountryMemberFormatter extends TranslatedMemberFormatter {
  @Override
  protected String translate(String text) {
    return ReferenceDataProvider.getInstance().getCountryName(text);
  }
} // CountryMemberFormatter
