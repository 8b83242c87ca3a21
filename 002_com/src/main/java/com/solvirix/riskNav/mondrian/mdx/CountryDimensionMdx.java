/*
 * Adds or removes a Country dimension and its cube usage in a schema template. Two fixed tokens
 * are replaced by XML or by empty text, depending on one flag.
 */
package com.solvirix.riskNav.mondrian.mdx;

/**
 * Renders the country dimension and usage when requested.
 */
public final class CountryDimensionMdx {

    private CountryDimensionMdx() {
    }

    /**
     * Both tokens follow the same flag, so a DimensionUsage never appears without the Country
     * dimension it names. Templates lacking a token are returned unchanged for that token.
     */
    public static String applyCountryDimension(String mdx, boolean includeCountry) {
        mdx = mdx.replace(COUNTRY_DIMENSION_TOKEN, includeCountry ? COUNTRY_DIMENSION_TEMPLATE : "");
        mdx = mdx.replace(COUNTRY_DIMENSION_USAGE_TOKEN, includeCountry ? COUNTRY_DIMENSION_USAGE_TEMPLATE : "");
        return mdx;
    }

    private static final String COUNTRY_DIMENSION_TOKEN = "${CountryDimension}";
    /**
     * A two-level hierarchy, region then country, is read from the contract dimension table keyed
     * by CONID. Each level uses its own member formatter.
     */
    private static final String COUNTRY_DIMENSION_TEMPLATE =
            "<Dimension type=\"StandardDimension\" name=\"Country\" caption=\"@{RiskNav.MDX.Caption.Country}\">\n"
            + "    <Hierarchy hasAll=\"true\" allMemberName=\"All Countries\" allMemberCaption=\"@{RiskNav.AllCountries}\" primaryKey=\"CONID\">\n"
            + "        <Table name=\"CONTRACT_DIMENSION_TABLE\" alias=\"CountryContract\" schema=\"PUBLIC\"/>\n"
            + "        <Level name=\"REGION\" column=\"REGIONCODE\" type=\"Numeric\" uniqueMembers=\"true\" levelType=\"Regular\" hideMemberIf=\"Never\" formatter=\"com.solvirix.riskNav.mondrian.RegionMemberFormatter\"/>\n"
            + "        <Level name=\"COUNTRY\" column=\"COUNTRYCODE\" type=\"String\" uniqueMembers=\"true\" levelType=\"Regular\" hideMemberIf=\"Never\" formatter=\"com.solvirix.riskNav.mondrian.CountryMemberFormatter\"/>\n"
            + "    </Hierarchy>\n"
            + "</Dimension>\n";
    private static final String COUNTRY_DIMENSION_USAGE_TOKEN = "${CountryDimensionUsage}";
    /**
     * Its source must equal the dimension name above; the cube joins to it through UNDERID.
     */
    private static final String COUNTRY_DIMENSION_USAGE_TEMPLATE =
            "<DimensionUsage source=\"Country\" name=\"Country\" foreignKey=\"UNDERID\"/>";
}
