package com.solvirix.riskNav.db.rdbms;

import java.util.LinkedHashMap;
import java.util.Map;

import com.solvirix.riskNav.driver.ReferenceDataProvider;
import ji18n.RiskNavLanguage;

/**
  Data for a particular region.
*/
public class RegionInfo
{
  private static final String EMPTY = "";

  public static final int UNKNOWN_CODE = 0;

  public static final String DEFAULT_COUNTRY_CODE = "XX";

  /**
   * Placeholder for an unresolved region: country code "XX", empty names, zero codes.
   */
  public static RegionInfo unknown()
  {
    return new RegionInfo( DEFAULT_COUNTRY_CODE, EMPTY, UNKNOWN_CODE, EMPTY, UNKNOWN_CODE, EMPTY );
  }

  public static RegionInfo parse( String countryCod, String strategy )
  {
    // this item has at least three
    // parts, delimited by a ",".
    // the first part is ignored
    // the second part is the sub-region (a numeric code, not name)
    // the third part is the region    (a numeric code, not name)

    String countryNam = ReferenceDataProvider.getInstance().getCountryName( countryCod );

    // The strategy needs at least three comma-separated parts; fewer throws
    // ArrayIndexOutOfBoundsException. The first part is not used.
    String[] parts  = strategy.split( "," );
    String strSubReg  = parts[ 1 ];
    // The name is looked up from the raw text, so "05" and "5" give different keys but the same
    // code.
    String subRegNam  = RiskNavLanguage.getInstance().translate( "RiskNav.SubRegion." + strSubReg );
    String strReg   = parts[ 2 ];
    String regNam   = RiskNavLanguage.getInstance().translate( "RiskNav.Region." + strReg       );

    // Non-numeric sub-region or region text throws NumberFormatException, after both translations
    // have already run.
    int intSubReg = Integer.parseInt( strSubReg );
    int intReg    = Integer.parseInt( strReg    );

    return new RegionInfo( countryCod, countryNam, intSubReg, subRegNam, intReg, regNam );
  }

  private final String countryCode;
  private final String countryName;
  private final int subRegionCode;
  private final String subRegionName;
  private final int regionCode;
  private final String regionName;

  private RegionInfo( String cCod, String cNam, int srCod, String srNam, int rCod, String rNam )
  {
    countryCode = cCod;
    countryName = cNam;
    subRegionCode = srCod;
    subRegionName = srNam;
    regionCode = rCod;
    regionName = rNam;
  }

  public String getCountryName()   { return countryName; }
  public String getSubRegionName() { return subRegionName; }
  public String getRegionName()    { return regionName;  }

  public String getCountryCode()   { return countryCode; }
  public int getSubRegionCode()   { return subRegionCode; }
  public int getRegionCode()    { return regionCode;  }

  @Override
  public String toString()
  {
    // convenient collection type
    Map<String,String> map = new LinkedHashMap<>();
    // and now throw in all the values
    map.put( "country code", countryCode );
    // LinkedHashMap keeps insertion order, so toString lists fields in this fixed order.
    map.put( "country", countryName );
    map.put( "sub region code", Integer.toString( subRegionCode ) );
    map.put( "sub region", subRegionName );
    map.put( "region code", Integer.toString( regionCode ) );
    map.put( "region", regionName );
    return map.toString();
  }
}
