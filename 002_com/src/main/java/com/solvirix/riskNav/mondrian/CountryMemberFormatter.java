package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataLoader;

public class CountryMemberFormatter extends TranslatedMemberFormatter {
  @Override
  protected String translate(String text) {
    // Country codes are shown by the country name from reference data.
    return ReferenceDataLoader.getInstance().getCountryName(text);
  }
} // CountryMemberFormatter
