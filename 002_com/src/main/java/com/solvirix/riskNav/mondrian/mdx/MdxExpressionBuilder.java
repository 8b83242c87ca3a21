/*
 * Builds small SQL and MDX fragments by string substitution for the measure templates: side
 * filters on the fact table's SIZE column, abs() and virtual-forex wrappers, and [Measures]
 * references, with side filtering depending on MdxMeasureTemplates' enabled state.
 */
package com.solvirix.riskNav.mondrian.mdx;

import java.util.Objects;

public final class MdxExpressionBuilder {

    private final static String caseWhenTemplate =
            "CASEWHEN((%s) %s, %s, NULL)";

    private final static String virtualForexTemplate =
            "CASEWHEN(${IsVirtualForex}, NULL,\n${sql})";

    private final static String sizeColumn = "FACT_TABLE.SIZE";

    private final static String absTemplate =
            "abs(${sql})";

    private MdxExpressionBuilder() {
    }

    /**
     * With templates enabled, ("X", "Short") gives CASEWHEN((FACT_TABLE.SIZE) &#60; 0, X, NULL);
     * any other non-empty side, such as "Long", uses &#62; 0; a null or empty side returns X
     * unchanged.
     */
    public static String caseWhenForSide(String calcMeasure, String shortLong) {

        var isTestMode = MdxMeasureTemplates.isDisabled();

        if (isTestMode)
            return calcMeasure;

        if (shortLong != null && !shortLong.isEmpty())
            calcMeasure = caseWhenSize(calcMeasure, Objects.equals("Short", shortLong));

        return calcMeasure;
    }

    public static String prefixSpace(String value) {

        // When enabled, null and empty both become "", otherwise value is returned as is, null
        // included.
        if (MdxMeasureTemplates.isEnabled()) {
            if (value != null && !value.isEmpty())
                return " " + value;

            value = "";
        }

        return value;
    }

    public static String wrapAbs(String sql) {
        return absTemplate.replace("${sql}", sql);
    }

    public static String caseWhenSize(String calcMeasure, boolean isShort) {
        return buildCaseWhen(sizeColumn, calcMeasure, isShort);
    }

    /**
     * The comparison is written as XML character references for < and > because the fragment ends
     * up inside the XML schema.
     */
    private static String buildCaseWhen(String column, String calcMeasure, boolean isShort) {
        // @formatter:off
        var caseWhenClause =

                String.format(caseWhenTemplate,
                        column,
                        (MdxMeasureTemplates.isEnabled()) ? (isShort ? "&#60; 0" : "&#62; 0") : null,
                        calcMeasure)
                ;
        // @formatter:on

        return caseWhenClause;
    }

    /**
     * ${IsVirtualForex} is left unreplaced here; e.g. "x" gives CASEWHEN(${IsVirtualForex},
     * NULL,\nx), so flagged rows contribute NULL.
     */
    public static String wrapVirtualForex(String sql) {
        return virtualForexTemplate.replace("${sql}", sql);
    }

    public static String measureRef(String measure) {
        return String.format(measureRefTemplate, measure);
    }

    /**
     * A compile-time constant, so measureRef above can use it even though it is declared last.
     */
    private final static String measureRefTemplate =
            "[Measures].[%s]";
}
