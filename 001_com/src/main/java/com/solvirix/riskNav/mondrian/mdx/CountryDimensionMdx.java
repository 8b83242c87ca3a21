/*
 * Fills two placeholders in a schema template with a Country dimension definition and its usage,
 * or removes both when the dimension is disabled. Both are driven by the same flag, so the usage
 * never appears without the dimension it refers to.
 */
package com.solvirix.riskNav.mondrian.mdx;

public class CountryDimensionMdx {

    private static final String countryDimensionTemplate = "${CountryDimension}";
    /**
     * A two-level hierarchy, region then country, read from the contract dimension table and keyed
     * by CONID.
     */
    private static final String countryDimensionXml = "<Dimension type=\"StandardDimension\" name=\"Country\" caption=\"@{RiskNav.Country}\">\n" +
            "    <Hierarchy hasAll=\"true\" allMemberName=\"All Countries\" allMemberCaption=\"@{RiskNav.AllCountries}\" primaryKey=\"CONID\">\n" +
            "        <Table name=\"CONTRACT_DIMENSION_TABLE\" alias=\"CountryContract\" schema=\"PUBLIC\"/>\n" +
            "        <Level name=\"REGION\" column=\"REGIONCODE\" type=\"Numeric\" uniqueMembers=\"true\" levelType=\"Regular\" hideMemberIf=\"Never\" formatter=\"com.solvirix.riskNav.mondrian.RegionMemberFormatter\"/>\n" +
            "        <Level name=\"COUNTRY\" column=\"COUNTRYCODE\" type=\"String\" uniqueMembers=\"true\" levelType=\"Regular\" hideMemberIf=\"Never\" formatter=\"com.solvirix.riskNav.mondrian.CountryMemberFormatter\"/>\n" +
            "    </Hierarchy>\n" +
            "</Dimension>\n";
    private static final String countryDimensionUsagePlaceholder = "${CountryDimensionUsage}";
    /**
     * Links the cube to the shared "Country" dimension through UNDERID, so it only resolves when
     * the dimension XML is also present in the template.
     */
    private static final String countryDimensionUsageXml = "<DimensionUsage source=\"Country\" name=\"Country\" foreignKey=\"UNDERID\"/>";

    /**
     * Replaces the Country dimension and DimensionUsage placeholders, or removes them when the
     * country dimension is disabled.
     */
    public String replaceCountryDimension(String template, boolean isCountryDimensionEnabled) {
        String countryDimension = isCountryDimensionEnabled ? countryDimensionXml : "";
        String countryDimensionUsage = isCountryDimensionEnabled ? countryDimensionUsageXml : "";
        // Each replace rewrites every occurrence of its placeholder; a missing placeholder leaves
        // that part of the template unchanged.
        return template.replace(countryDimensionTemplate, countryDimension)
                .replace(countryDimensionUsagePlaceholder, countryDimensionUsage);
    }

}
