/*
 * Generates Mondrian calculated-member XML for the ValueInBase measure and its Short/Long
 * variants, and puts it into a schema template at the ${ValueInBase} or ${ValueInBaseShortLong}
 * placeholder. The public apply methods choose a formula supplier from the tab category and from
 * whether MDX templates are enabled. The supplier's private method pairs a plain formula with a
 * NaN-aware one, and a build method wraps both between fixed XML fragments. Each build emits a
 * base member followed by a "Handling NaN" member, so NaN formulas that refer to
 * [Measures].[ValueInBase] depend on the base member emitted with them.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.function.Supplier;

@SuppressWarnings("nls")
public final class CalculatedMemberBuilder {
    /**
     * Only static methods are offered, so instances are never created.
     */
    private CalculatedMemberBuilder() {
        super();
    }

    /**
     * The fragments are joined as open, formula, NaN-open, NaN formula, close: the NaN-open
     * fragment closes the first member and opens the second, so they only form valid XML together.
     * &#39; is the XML reference for an apostrophe, which quotes the format string inside the
     * attribute.
     */
    private static final String valueInBaseOpen = "<CalculatedMember name=\"ValueInBase\" caption=\"R{ValueInBase}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n     ";
    private static final String valueInBaseNaNOpen = "  </Formula>\n"
            + "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_IN_BASE_VALUE&#39;\"/>\n"
            + "</CalculatedMember>\n\n"
            + "<CalculatedMember name=\"ValueInBase Handling NaN\" caption=\"R{ValueInBase}\" dimension=\"Measures\" visible=\"true\">\n"
            + "   <Formula>\n      ";
    private static final String valueInBaseNaNClose = "   </Formula>\n"
            + "   <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_IN_BASE_VALUE&#39;\"/>\n"
            + "</CalculatedMember>\n";

    private static final String convertedValueFormula = "     [Measures].[ConvertedValue] / RISK_SCALE_IN_BASE_VALUE\n";

    /**
     * Each get() call rebuilds the whole XML string; no result is cached.
     */
    private static final Supplier<String> nanDefinedFormulaSupplier = CalculatedMemberBuilder::nanDefinedFormula;
    private static final Supplier<String> nanEmptyFormulaSupplier = CalculatedMemberBuilder::nanEmptyFormula;
    private static final Supplier<String> contractFormulaSupplier = CalculatedMemberBuilder::contractFormula;
    /**
     * ${SL} is replaced by Short or Long in buildValueInBaseShortLong, giving member names such as
     * "ValueInBase Short" and captions such as R{ValueInBaseShort}.
     */
    private static final String shortLongValueInBaseOpen =
    "<CalculatedMember name=\"ValueInBase ${SL}\" caption=\"R{ValueInBase${SL}}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    ";
    private static final String shortLongValueInBaseNaNOpen =
    "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_IN_BASE_VALUE&#39;\"/>\n" +
            "</CalculatedMember>\n" +
            "<CalculatedMember name=\"ValueInBase ${SL} Handling NaN\" caption=\"R{ValueInBase${SL}}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    ";
    private static final String shortLongValueInBaseClose =
            "  </Formula>\n" +
                    "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_IN_BASE_VALUE&#39;\"/>\n" +
                    "</CalculatedMember>\n";
    private static final String shortLongConvertedValueFormula = "    [Measures].[ConvertedValue ${SL}] / RISK_SCALE_IN_BASE_VALUE\n";
    private static final Supplier<String> shortLongPortfolioFormulaSupplier = CalculatedMemberBuilder::shortLongPortfolioFormula;
    private static final Supplier<String> shortLongNaNFormulaSupplier = CalculatedMemberBuilder::shortLongNaNFormula;
    private static final Supplier<String> shortLongNoFxFormulaSupplier = CalculatedMemberBuilder::shortLongNoFxFormula;

    /**
     * Returns the template with ${ValueInBase} replaced by the XML for the category. For example,
     * enabled with Bond inserts the nanEmpty members, and enabled with VAR returns the template
     * untouched with its placeholder still in it. Disabled with a category that has no entry in
     * TabCategoryOrdinals replaces the placeholder with an empty string, which removes it.
     */
    public static String applyValueInBase(String template, TabCategory tabCategory) {
        final String formula;
        final boolean isMdxEnabled = MdxMeasureTemplates.isEnabled();

        if (isMdxEnabled) {
            switch (tabCategory) {
                case Bond:
                    formula = nanEmptyFormulaSupplier.get();
                    break;
                case PnL:
                case MarginNotes:
                    formula = contractFormulaSupplier.get();
                    break;
                case VAR:
                    // no formula: the template is returned unchanged
                    formula = null;
                    break;
                default:
                    formula = nanDefinedFormulaSupplier.get();
                    break;
            }
        } else {
            // any category listed in the ordinal table gets the default formula
            formula = TabCategoryOrdinals.tabCategoryOrdinals[tabCategory.ordinal()] != 0 ? nanDefinedFormulaSupplier.get() : "";
        }

        // Only the enabled VAR branch gives null, and this check keeps that null from reaching
        // String.replace, which throws NullPointerException on a null replacement.
        if (isMdxEnabled && formula == null) {
            return template;
        }
        return template.replace("${ValueInBase}", formula);
    }

    /**
     * Follows the same scheme as applyValueInBase for ${ValueInBaseShortLong}. The differences:
     * when enabled, a non-compare call removes the placeholder by inserting an empty string, and
     * MarginSensitivity also leaves the template unchanged. categoryIndex is read before the
     * branch but is used only when templates are disabled.
     */
    public static String applyValueInBaseShortLong(String template, TabCategory tabCategory, boolean isCompare) {
        final String formula;
        final boolean isMdxEnabled = MdxMeasureTemplates.isEnabled();
        final int categoryIndex = TabCategoryOrdinals.tabCategoryOrdinals[tabCategory.ordinal()];

        if (isMdxEnabled) {
            switch (tabCategory) {
                case Bond:
                    formula = isCompare ? shortLongNaNFormulaSupplier.get() : "";
                    break;
                case PnL:
                case MarginNotes:
                    formula = isCompare ? shortLongNoFxFormulaSupplier.get() : "";
                    break;
                case VAR:
                case MarginSensitivity:
                    // no formula: the template is returned unchanged
                    formula = null;
                    break;
                default:
                    formula = isCompare ? shortLongPortfolioFormulaSupplier.get() : "";
                    break;
            }
        } else {
            // any category listed in the ordinal table gets the portfolio formula
            formula = categoryIndex != 0 ? shortLongPortfolioFormulaSupplier.get() : "";
        }

        if (isMdxEnabled && formula == null) {
            return template;
        }
        // the placeholder is replaced in the template whether enabled or not
        return template.replace("${ValueInBaseShortLong}", formula);
    }

    /**
     * Builds the base member from formula and the "Handling NaN" member from nanFormula. The 1024
     * capacity is only a starting size, and the builder grows if the text is longer.
     */
    private static String buildValueInBase(String formula, String nanFormula) {
        final StringBuilder result = new StringBuilder(1024);
        result.append(valueInBaseOpen)
                .append(formula)
                .append(valueInBaseNaNOpen)
                .append(nanFormula)
                .append(valueInBaseNaNClose);
        return result.toString();
    }

    /**
     * Appends one member pair per side, replacing ${SL} in every piece except the close fragment,
     * which has no placeholder. Enabled yields four members (the Short pair, then the Long pair);
     * disabled yields only the Short pair.
     */
    private static String buildValueInBaseShortLong(String formula, String nanFormula) {
        final StringBuilder result = new StringBuilder(2048);

        final boolean isMdx = MdxMeasureTemplates.isEnabled();
        for (final String sl : new String[]{"Short", "Long"}) {
            result.append(shortLongValueInBaseOpen.replace("${SL}", sl))
                    .append(formula.replace("${SL}", sl))
                    .append(shortLongValueInBaseNaNOpen.replace("${SL}", sl))
                    .append(nanFormula.replace("${SL}", sl))
                    .append(shortLongValueInBaseClose);
            // only the "Short" members are built when disabled
            if (!isMdx) {
                break;
            }
        }
        return result.toString();
    }

    /**
     * At the top level of both Contract and Underlying, the NoFx converted value is used instead
     * of the normal one. The NaN variant yields NaN when the raw value for that side is empty but
     * a Value Is NaN entry exists.
     */
    private static String shortLongNoFxFormula() {
        final String formula =
                "    IIF( [Contract].CurrentMember.Level.Ordinal = 0 AND [Underlying].CurrentMember.Level.Ordinal = 0,\n" +
                        "         [Measures].[ConvertedValue NoFx ${SL}],\n" +
                        "         [Measures].[ConvertedValue ${SL}]) / RISK_SCALE_IN_BASE_VALUE\n";
        final String nanFormula =
                "    IIF( IsEmpty([Measures].[Value ${SL} RAW]) AND NOT IsEmpty([Measures].[Value Is NaN]),\n" +
                        "         GetDoubleNaN(),\n" +
                        "         IIF([Contract].CurrentMember.Level.Ordinal = 0 AND [Underlying].CurrentMember.Level.Ordinal = 0,\n" +
                        "             [Measures].[ConvertedValue NoFx ${SL}],\n" +
                        "             [Measures].[ConvertedValue ${SL}])) / RISK_SCALE_IN_BASE_VALUE\n";
        return buildValueInBaseShortLong(formula, nanFormula);
    }

    /**
     * Same NaN test as shortLongNoFxFormula, without the Contract/Underlying level switch between
     * the two converted values.
     */
    private static String shortLongNaNFormula() {
        final String formula = shortLongConvertedValueFormula;
        final String nanFormula =
                "    IIF( IsEmpty([Measures].[Value ${SL} RAW]) AND NOT IsEmpty([Measures].[Value Is NaN]),\n" +
                        "         GetDoubleNaN(),\n" +
                        "         [Measures].[ConvertedValue ${SL}]) / RISK_SCALE_IN_BASE_VALUE\n";
        return buildValueInBaseShortLong(formula, nanFormula);
    }

    private static String shortLongPortfolioFormula() {
        final String formula = shortLongConvertedValueFormula;
        // &#62; encodes >, so the parsed schema reads Ordinal >= 0. NaN is returned only when the
        // empty-raw test holds and the Portfolio member is at level 1.
        final String nanFormula =
                "    IIf( (IsEmpty([Measures].[Value ${SL} RAW]) AND NOT IsEmpty([Measures].[Value Is NaN]))\n" +
                        "           AND (([Contract].CurrentMember.Level.Ordinal &#62;= 0 OR [Underlying].CurrentMember.Level.Ordinal = 1)\n"
                        +
                        "                 AND [Portfolio].CurrentMember.Level.Ordinal = 1),\n" +
                        "           GetDoubleNaN(),\n" +
                        "           [Measures].[ConvertedValue ${SL}]) / RISK_SCALE_IN_BASE_VALUE\n";
        return buildValueInBaseShortLong(formula, nanFormula);
    }

    /**
     * The base member uses the value without virtual FX at Contract level 0. The NaN member
     * compares levels against the Symbol level ordinal using &#60;, which is <. Its ${IsNaN(...)}
     * placeholders are left as they are in the returned text.
     */
    private static String contractFormula() {
        final String contractFormula =
                        "    IIf( [Contract].CurrentMember.Level.Ordinal = 0, \n" +
                                "         [Measures].[ConvertedValueWithoutVirtualFx] / RISK_SCALE_IN_BASE_VALUE, \n" +
                                "         [Measures].[ConvertedValue] / RISK_SCALE_IN_BASE_VALUE)\n";
        final String contractNanFormula =
                        "      IIf( [Contract].CurrentMember.Level.Ordinal &#60; [Contract].[Symbol].Ordinal,\n" +
                                "           IIf( ${IsNaN('[Measures].[Value RAW]')} OR ${IsNaN('[Measures].[Conv RAW]')},\n"
                                +
                                "                 GetDoubleNaN(),\n" +
                                "                 [Measures].[ValueInBase]),\n" +
                                "           IIf( ${IsNaN('[Measures].[Value RAW]')},\n" +
                                "                 GetDoubleNaN(),\n" +
                                "                 [Measures].[ValueInBase]))\n";
        return buildValueInBase(contractFormula, contractNanFormula);
    }

    /**
     * Differs from nanDefinedFormula only in lacking the IS_VALUE_DEFINED condition; both reuse
     * convertedValueFormula for the base member.
     */
    private static String nanEmptyFormula() {
        final String nanFormula =
                        "      IIf( [Measures].[Value RAW] IS EMPTY AND NOT [Measures].[Value Is NaN] IS EMPTY,\n" +
                                "           GetDoubleNaN(),\n" +
                                "           [Measures].[ValueInBase])\n";
        return buildValueInBase(convertedValueFormula, nanFormula);
    }

    private static String nanDefinedFormula() {
        final String nanFormula = "      Iif( ([Measures].[Value RAW] IS EMPTY) AND (NOT [Measures].[Value Is NaN] IS EMPTY) AND (IS_VALUE_DEFINED),\n" +
                "           GetDoubleNaN(),\n" +
                "           [Measures].[ValueInBase])\n";
        return buildValueInBase(convertedValueFormula, nanFormula);
    }

}
