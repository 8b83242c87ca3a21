/*
 * Formats country members by replacing the raw code with the reference-data country name.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.driver.ReferenceDataProvider;

public class CountryMemberFormatter extends TranslatedMemberFormatter
{

	@Override
	protected String translate(String rawValue)
	{
		return ReferenceDataProvider.getInstance().getCountryName(rawValue);
	}
}
