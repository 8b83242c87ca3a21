/*
 * Immutable value holding a country code and display name, plus a numeric and a localized
 * sub-region and region. It is built either as a fixed unknown placeholder or by parsing a
 * comma-separated line for a given country code. The country name comes from the reference data
 * provider; the sub-region and region names come from localized text keys.
 */
package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.driver.ReferenceDataProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import ji18n.RiskNavLanguage;

public class CountryRegion
{
	public static final int UNKNOWN_CODE = 0;
	private static final String EMPTY = "";
	public static final String UNKNOWN_COUNTRY = "XX"; //$NON-NLS-1$

	public static CountryRegion unknown()
	{
		return new CountryRegion(UNKNOWN_COUNTRY, EMPTY, UNKNOWN_CODE, EMPTY, UNKNOWN_CODE, EMPTY);
	}

	/**
	 * Expects at least three comma-separated fields: field 0 is ignored, field 1 is the sub-region
	 * code and field 2 is the region code. For example, line a,5,9 gives code 5 with text key
	 * RiskNav.SubRegion.5 and code 9 with key RiskNav.Region.9. Fewer fields throw
	 * ArrayIndexOutOfBoundsException, and non-numeric codes throw NumberFormatException.
	 */
	public static CountryRegion parse(String countryCode, String line)
	{
		String m = ReferenceDataProvider.getInstance().getCountryName(countryCode);
		String[] values = line.split(","); //$NON-NLS-1$
		String t = values[1];
		String sr = RiskNavLanguage.getInstance().getText("RiskNav.SubRegion." + t); //$NON-NLS-1$
		t = values[2];
		String r = RiskNavLanguage.getInstance().getText("RiskNav.Region." + t); //$NON-NLS-1$
		return new CountryRegion(countryCode, m, Integer.parseInt(values[1]), sr, Integer.parseInt(values[2]), r);
	}

	private final String countryCode;
	private final String country;
	private final int subRegionCode;
	private final String subRegion;
	private final int regionCode;
	private final String region;

	private CountryRegion(String c, String co, int sc, String s, int rc, String r)
	{
		countryCode = c;
		country = co;
		subRegionCode = sc;
		subRegion = s;
		regionCode = rc;
		region = r;
	}
	public String getCountry()
	{
		return country;
	}
	public String getSubRegion()
	{
		return subRegion;
	}
	public String getRegion()
	{
		return region;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public int getSubRegionCode()
	{
		return subRegionCode;
	}

	public int getRegionCode()
	{
		return regionCode;
	}

	@Override
	public String toString()
	{
		// LinkedHashMap keeps insertion order, so the string always lists the fields as they are
		// added here.
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("country code", countryCode); //$NON-NLS-1$
		fields.put("country", country); //$NON-NLS-1$
		fields.put("sub region code", Integer.toString(subRegionCode)); //$NON-NLS-1$
		fields.put("sub region", subRegion); //$NON-NLS-1$
		fields.put("region code", Integer.toString(regionCode)); //$NON-NLS-1$
		fields.put("region", region); //$NON-NLS-1$
		return fields.toString();
	}
}
