/*
 * Expands measure placeholders in a Mondrian schema or MDX text into XML Measure and
 * CalculatedMember definitions that carry generic SQL and MDX formulas. Each public apply method
 * runs a fixed sequence of replacements. In each step, a regex Pattern finds placeholders such as
 * ${ValueRaw('…')}, and CaptionReplacements.applyReplacers puts in an XML template whose own ${…}
 * and @{…} slots go to the replacer objects passed with it. Many templates emit new, narrower
 * placeholders, for example ${ValueShortLongImpl('Short', …)}, which a later step of the same
 * method consumes, so the steps inside each method keep their order. Flags derived from a
 * RiskMeasure set choose between the real template and the empty string.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;

import java.util.Set;
import java.util.regex.Pattern;

import static com.solvirix.riskNav.mondrian.CaptionReplacements.applyReplacers;
import static com.solvirix.riskNav.mondrian.CaptionReplacements.captionReplacer;
import static com.solvirix.riskNav.mondrian.CaptionReplacements.noFxReplacer;
import static com.solvirix.riskNav.model.olap.RiskMeasure.GrossValue;
import static com.solvirix.riskNav.model.olap.RiskMeasure.GrossValuePerc;
import static com.solvirix.riskNav.model.olap.RiskMeasure.ValuePercLong;
import static com.solvirix.riskNav.model.olap.RiskMeasure.ValuePercShort;
import static com.solvirix.riskNav.model.olap.RiskMeasure.containsAtLeastOneAllowedMeasure;

/**
 * Contract: Manages conversion of measures for a MDX query.
 *
 */
public final class MdxMeasureTemplates {

    private static final String summaryTabName = "Summary";
    private static final String longType = "Long";
    private static final String shortType = "Short";
    /**
     * SQL column expressions on the fact table: the converted form multiplies VALUE by CONVERSION,
     * and the raw form takes VALUE unchanged; e.g. VALUE 200 with CONVERSION 1.1 gives 220 against
     * 200.
     */
    private static final String convertedValueExpression = "FACT_TABLE.VALUE * FACT_TABLE.CONVERSION";
    private static final String rawValueExpression = "FACT_TABLE.VALUE";

    // PlaceHolder
    private static final String handlingNaNPlaceholder = "${handlingNaNSql}";
    /**
     * Literal placeholder keys that applyRelativeValueRawNoFx swaps with String.replace. The same
     * ${isNaNSql} and ${handlingNaNSql} text also sits in relativeIsNaNXml and
     * relativeNumeratorXml, where replacers constructed with these keys fill it instead.
     */
    private static final String isNaNPlaceholder = "${isNaNSql}";

    /**
     * Substituted by replaceVirtualForexCondition with virtualForexCondition; among the templates
     * here it occurs in convertedValueNoFxXml.
     */
    private static final String virtualForexPlaceholder = "${IsVirtualForex}";
    /**
     * All three tests must hold: a row with TYPE 'Forex', CONID 42 and UNDERID 42 matches, while
     * the same row with UNDERID NULL or 43 does not.
     */
    private static final String virtualForexCondition = "(FACT_TABLE.TYPE = 'Forex' AND FACT_TABLE.UNDERID IS NOT NULL AND FACT_TABLE.CONID = FACT_TABLE.UNDERID)";
    private static final String likeFutCondition = "FACT_TABLE.ISLIKEFUT = '1'";

    /**
     * Only static members exist; the private constructor stops code outside the class from
     * creating instances.
     */
    private MdxMeasureTemplates() {}

    // Measure Value

    private static final Pattern valueRawPattern =  Pattern.compile("\\$\\{ValueRaw(?:\\('(.*?)'\\))?\\}");
    /**
     * Template for ${ValueRaw} or ${ValueRaw('…')}, which valueRawPattern matches with the
     * optional quoted argument in group 1. Value RAW sums VALUE unconverted, the NaN measure takes
     * the max of the VALUEISNAN flags, and ConvertedValue sums VALUE times CONVERSION. A row whose
     * value or conversion flag is 'T' yields NULL and adds nothing: rows (100, 0.5) and (flagged,
     * 2) sum to 50. ${Raw} and ${ConvertedValueWithoutVirtualFx} go to the replacers that
     * applyValueRawTemplates passes with those keys.
     */
    private static final String convertedValueMeasureXml =
            "<Measure name=\"Value RAW\" column=\"VALUE\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\"/>\n" +
            "<Measure name=\"Value${Raw} Is NaN\" column=\"VALUEISNAN\" datatype=\"String\" aggregator=\"max\" visible=\"false\"/>\n" +
            "<Measure name=\"ConvertedValue\" aggregator=\"sum\" formatString=\"RISK_FRMT_VALUE\" visible=\"false\">\n" +
            "    <MeasureExpression>\n" +
            "    <SQL dialect=\"generic\">\n" +
            "        (CASEWHEN(FACT_TABLE.VALUEISNAN = 'T' OR FACT_TABLE.CONVERSIONISNAN = 'T', NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION))" +
            "    </SQL>\n" +
            "    </MeasureExpression>\n" +
            "</Measure>\n" +
            "${ConvertedValueWithoutVirtualFx}";

    /**
     * Like ConvertedValue, but a row is also NULL when ${IsVirtualForex} holds. Once
     * replaceVirtualForexCondition has run, rows with TYPE 'Forex' and CONID equal to a non-null
     * UNDERID drop out of the sum.
     */
    private static final String convertedValueNoFxXml =
            "<Measure name=\"ConvertedValueWithoutVirtualFx\" aggregator=\"sum\" formatString=\"RISK_FRMT_VALUE\" visible=\"false\">\n" +
            "    <MeasureExpression>\n" +
            "    <SQL dialect=\"generic\">\n" +
            "        CASEWHEN(${IsVirtualForex} OR VALUEISNAN = 'T' OR CONVERSIONISNAN = 'T', NULL, (FACT_TABLE.VALUE * FACT_TABLE.CONVERSION))\n" +
            "    </SQL>\n" +
            "    </MeasureExpression>\n" +
            "</Measure>";

    /**
     * The comparison is written as &#60; because the formula lives inside XML. At levels above the
     * contract symbol, the result is 'T' if either RAW flag is non-empty; at or below the symbol,
     * the raw flag is passed through as a string.
     */
    private static final String valueIsNaNCalcXml =
            "<CalculatedMember name=\"Value Is NaN\" caption=\"Value Is NaN\" dimension=\"Measures\" visible=\"false\">\n" +
            "  <Formula>\n" +
            "    IIf( [Contract].CurrentMember.Level.Ordinal &#60; [Contract].[Symbol].Ordinal, \n" +
            "         IIF( (NOT [Measures].[Value RAW Is NaN] IS EMPTY) OR (NOT [Measures].[Conv RAW Is NaN] IS EMPTY), \n" +
            "              'T', Cast(NULL as String)), \n" +
            "         Cast([Measures].[Value RAW Is NaN] as String))\n" +
            "  </Formula>\n" +
            "</CalculatedMember>\n";


    /**
     * Per-cell choice: at a Contract level of ordinal 1 or deeper, or at Underlying level 1, the
     * unconverted Value RAW is used; at the top of both hierarchies the summed ConvertedValue is
     * used. Either one is divided by RISK_SCALE_VALUE. &#62; is the XML escape for >, as &#39; is
     * for the apostrophes around the format string.
     */
    private static final String valueCalcXml =
            "<CalculatedMember name=\"Value\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "   <Formula>\n" +
            "     Iif( ([Contract].CurrentMember.Level.Ordinal &#62;= 1 OR [Underlying].CurrentMember.Level.Ordinal = 1), \n" +
            "          [Measures].[Value RAW] / RISK_SCALE_VALUE, \n" +
            "          [Measures].[ConvertedValue] / RISK_SCALE_VALUE)\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>\n";

    /**
     * Three-way pick on the Contract level alone: ordinal 0 uses ConvertedValueWithoutVirtualFx,
     * ordinal 1 uses ConvertedValue, and ordinal 2 or deeper uses Value RAW. E.g. at ordinal 3 the
     * result is Value RAW / RISK_SCALE_VALUE. The Underlying hierarchy is not tested here.
     */
    private static final String valueCalcNoFxXml =
            "<CalculatedMember name=\"Value\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    IIf( [Contract].CurrentMember.Level.Ordinal = 0, \n" +
            "         [Measures].[ConvertedValueWithoutVirtualFx] / RISK_SCALE_VALUE, \n" +
            "         IIf( [Contract].CurrentMember.Level.Ordinal = 1, \n" +
            "              [Measures].[ConvertedValue] / RISK_SCALE_VALUE, \n" +
            "              [Measures].[Value RAW] / RISK_SCALE_VALUE))\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>\n";

    /**
     * Matches ${Value('caption')} and ${Value('caption', 'x')}: group 1 is the caption, and group
     * 2 is the optional second argument or null. The lazy .*? ends a group at the first closing
     * quote that lets the rest of the pattern match.
     */
    private static final Pattern valuePattern = Pattern.compile("\\$\\{Value\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");

    /**
     * Returns GetDoubleNaN() only when the Value RAW cell is empty, Value Is NaN is non-empty and
     * IS_VALUE_DEFINED holds; every other cell falls through to [Measures].[Value]. The leading
     * ${ValueMdx} and ${ValueIsnanForSummary} slots go to the replacers that
     * applyValueRawTemplates passes with those keys.
     */
    private static final String valueHandlingNaNXml =
            "${ValueMdx}" +
            "${ValueIsnanForSummary}\n" +
            "<CalculatedMember name=\"Value Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "   <Formula>\n" +
            "      Iif( ([Measures].[Value RAW] IS EMPTY) AND (NOT [Measures].[Value Is NaN] IS EMPTY) AND ((IS_VALUE_DEFINED)),\n" +
            "           GetDoubleNaN(),\n" +
            "           [Measures].[Value])\n" +
            "   </Formula>\n" +
            "   <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>";

    /**
     * Flag SQL: NULL when both VALUEISNAN and CONVERSIONISNAN are NULL, otherwise 'T', so a row
     * with only CONVERSIONISNAN set is still flagged.
     */
    private static final String isNaNCaseSql =
            "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')";

    /**
     * Same flag rule, except that for rows with ISLIKEFUT = '1' the PNLDAYISNAN column takes the
     * place of VALUEISNAN.
     */
    private static final String pnlDayIsNaNSql =
            "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n" +
            "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T'),\n" +
            "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')\n" +
            "        )\n";

    /**
     * Complement of isNaNCaseSql: VALUE times CONVERSION when neither flag is set and NULL
     * otherwise, so a flagged row contributes nothing to a sum.
     */
    private static final String valueSql = "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)";
    /**
     * Value counterpart of pnlDayIsNaNSql. An ISLIKEFUT = '1' row with PNLDAY 5, CONVERSION 2 and
     * no flags yields 10. Any other row uses VALUE in the same way. A set flag on the chosen
     * branch yields NULL.
     */
    private static final String pnlDayValueSql =
            "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n" +
            "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.PNLDAY * FACT_TABLE.CONVERSION, NULL),\n" +
            "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)\n" +
            "        )\n";

    /**
     * Static switch behind setEnabled, isEnabled and isDisabled; the static initializer sets it to
     * true, and none of the apply methods here read it.
     */
    private static boolean enabled;

    /**
     * Replaces ${IsVirtualForex} with virtual forex condition.
     * VirtualForex when type is forex and underid is not null and conid of contract is equal to underid.
     */
    public static String replaceVirtualForexCondition(String mdx){
        // String.replace is literal, not regex, and replaces every occurrence. Text without the
        // placeholder comes back unchanged, and a null mdx throws NullPointerException.
        return mdx.replace(virtualForexPlaceholder, virtualForexCondition);
    }

    // RelativeValue..

    private static final Pattern relativeValueShortLongBothPattern =  Pattern.compile("\\$\\{RelativeValueShortLongBoth(?:\\('(.*?)'\\))?\\}");
    /**
     * Turns one ${RelativeValueShortLongBoth('…')} into a Short and a Long
     * ${RelativeValueShortLong(…)} placeholder, each still holding ${tab} for the replacer keyed
     * on ${tab}. replaceRelativeCalcMembers later expands both through relativeShortLongPattern.
     */
    private static final String relativeShortLongPlaceholder = "${RelativeValueShortLong('Short', '${tab}')}\n${RelativeValueShortLong('Long', '${tab}')}";
    private static final Pattern relativeGrossRawPattern =  Pattern.compile("\\$\\{RelativeValueGrossRaw(?:\\('(.*?)'\\))?\\}");
    /**
     * Gross counterpart: one ${RelativeValueGrossRaw('…')} becomes a single
     * ${RelativeValueShortLong('Gross', '${tab}')} placeholder.
     */
    private static final String relativeGrossTemplate = "${RelativeValueShortLong('Gross', '${tab}')}";
    /**
     * Group 1 is the type ('Short', 'Long' or 'Gross' from the templates above), and group 2 is
     * the optional tab argument. Requiring '(' right after the name keeps it from matching
     * ${RelativeValueShortLongCalc(…)}.
     */
    private static final Pattern relativeShortLongPattern = Pattern.compile("\\$\\{RelativeValueShortLong\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");

    /**
     * Numerator measure whose name carries the ${Type} suffix and whose SQL is whatever the
     * replacer keyed on ${handlingNaNSql} inserts. The calc members find it by that same suffixed
     * name.
     */
    private static final String relativeNumeratorXml =
        "<Measure name=\"RelativeValue Numerator RAW${Type}\" aggregator=\"sum\" datatype=\"Numeric\" visible=\"false\">\n" +
        "    <MeasureExpression><SQL dialect=\"generic\">\n" +
        "${handlingNaNSql}\n" +
        "    </SQL></MeasureExpression>\n" +
        "</Measure>\n";

    /**
     * The Short and Long captions land in groups 1 and 2. The template below emits one
     * ${RelativeValueShortLongCalc(…)} placeholder per side, with @{ShortCaption} and
     * @{LongCaption} slots for the replacers given those keys.
     */
    private static final Pattern relativeShortLongBothCalcPattern = Pattern.compile("\\$\\{RelativeValueShortLongBothCalc\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String relativeShortLongCalcXml =
            "${RelativeValueShortLongCalc('@{ShortCaption}', 'Short')}\n" +
                    "${RelativeValueShortLongCalc('@{LongCaption}', 'Long')}";

    /**
     * Gross form with a single caption argument, expanded into one
     * ${RelativeValueShortLongCalc('@{caption}', 'Gross')} placeholder for
     * replaceRelativeCalcMembers.
     */
    private static final Pattern relativeGrossCalcPattern = Pattern.compile("\\$\\{RelativeValueGrossCalc\\('(.*?)'\\)\\}");
    private static final String relativeGrossCalcXml = "${RelativeValueShortLongCalc('@{caption}', 'Gross')}";

    /**
     * Same shape as relativeGrossCalcPattern, but its output names the NoFxOnAllLevel calc
     * template, so the Gross member gets the ${IsAllLevel} switch of relativeCalcNoFxXml.
     */
    private static final Pattern relativeGrossCalcNoFxPattern = Pattern.compile("\\$\\{RelativeValueGrossCalcNoFxOnAllLevel\\('(.*?)'\\)\\}");
    private static final String relativeGrossCalcNoFxXml = "${RelativeValueShortLongCalcNoFxOnAllLevel('@{caption}', 'Gross')}";

    /**
     * Both-sides NoFx form. Its name differs from relativeShortLongBothCalcPattern before the '(',
     * so neither pattern matches the other's placeholder.
     */
    private static final Pattern relativeShortLongBothCalcNoFxPattern = Pattern.compile("\\$\\{RelativeValueShortLongBothCalcNoFxOnAllLevel\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String relativeShortLongCalcNoFxXml =
            "${RelativeValueShortLongCalcNoFxOnAllLevel('@{ShortCaption}', 'Short')}\n" +
                    "${RelativeValueShortLongCalcNoFxOnAllLevel('@{LongCaption}', 'Long')}";

    /**
     * ${RelativeValueRaw} with an optional argument; [^']* forbids an apostrophe inside it, unlike
     * the lazy groups used elsewhere.
     */
    private static final Pattern relativeRawPattern = Pattern.compile("\\$\\{RelativeValueRaw(?:\\('([^']*)'\\))?\\}");
    /**
     * Defines the two base measures that the relative calc members read. The NaN flag is
     * aggregated with max, so any non-null row string shows through, and the numerator is summed.
     * Only the numerator name carries ${Type}.
     */
    private static final String relativeIsNaNXml =
            "<Measure name=\"RelativeValue Is NaN\" aggregator=\"max\" datatype=\"String\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" +
            "${isNaNSql}\n" +
            "    </SQL></MeasureExpression>\n" +
            "</Measure>\n" +
            "<Measure name=\"RelativeValue Numerator RAW${Type}\" aggregator=\"sum\" datatype=\"Numeric\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" +
            "${handlingNaNSql}\n" +
            "    </SQL></MeasureExpression>\n" +
            "</Measure>\n";
    /**
     * Literal placeholder that applyRelativeValueRawNoFx replaces with relativeIsNaNNoFxXml after
     * filling that template's SQL slots.
     */
    private static final String relativeRawNoFxPlaceholder = "${RelativeValueRawNoFx}";
    /**
     * Same pair as relativeIsNaNXml under fixed 'Without Virtual FX' names, which
     * relativeCalcNoFxXml references in its ${IsAllLevel} branch.
     */
    private static final String relativeIsNaNNoFxXml =
            "<Measure name=\"RelativeValue Is NaN Without Virtual FX\" aggregator=\"max\" datatype=\"String\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" +
            "${isNaNSql}\n" +
            "    </SQL></MeasureExpression>\n" +
            "</Measure>\n" +
            "<Measure name=\"RelativeValue Numerator RAW Without Virtual FX\" aggregator=\"sum\" datatype=\"Numeric\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" +
            "${handlingNaNSql}\n" +
            "    </SQL></MeasureExpression>\n" +
            "</Measure>\n";
    /**
     * Caption in group 1, type in group 2, then up to two more optional arguments. Java keeps only
     * the last repetition in group 3, so ('c', 'Short', 'a', 'b') leaves group 3 as 'b'.
     */
    private static final Pattern relativeShortLongCalcPattern =  Pattern.compile("\\$\\{RelativeValueShortLongCalc\\('(.*?)'\\s*,\\s*'(.*?)'(?:\\s*,\\s*'(.*?)'){0,2}\\)\\}");
    /**
     * Caption in group 1, which may not contain an apostrophe; the optional second argument in
     * group 2 is exactly one character long.
     */
    private static final Pattern relativePattern =  Pattern.compile("\\$\\{RelativeValue\\('([^']*)'(?:\\s*,\\s*'(.)')?\\)\\}");
    /**
     * Pairs a plain member with a Handling NaN member under the same ${Type} suffix. Both pass the
     * numerator and the current Portfolio member's name to RelativeToNLV or
     * RelativeToNLVHandlingNaN, and the NaN variant also passes RelativeValue Is NaN. Both use the
     * RISK_FRMT_RELATIVE_POSITION_SIZE% format string.
     */
    private static final String relativeCalcXml =
            "<CalculatedMember name=\"RelativeValue${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    RelativeToNLV([Measures].[RelativeValue Numerator RAW${Type}], [Portfolio].CurrentMember.Name)\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
            "</CalculatedMember>\n" +
            "<CalculatedMember name=\"RelativeValue${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    RelativeToNLVHandlingNaN([Measures].[RelativeValue Numerator RAW${Type}], [Portfolio].CurrentMember.Name, [Measures].[RelativeValue Is NaN])\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
            "</CalculatedMember>\n";

    /**
     * Exactly two arguments, caption and type; unlike relativeShortLongCalcPattern it accepts no
     * extra optional ones.
     */
    private static final Pattern relativeShortLongCalcNoFxPattern =  Pattern.compile("\\$\\{RelativeValueShortLongCalcNoFxOnAllLevel\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    /**
     * Single caption argument without apostrophes, expanded by applyRelativeValueRawNoFx with
     * relativeCalcNoFxXml.
     */
    private static final Pattern relativeWithoutVirtualFxPattern =  Pattern.compile("\\$\\{RelativeValueWithoutVirtualFxOnAllLevel\\('([^']*)'\\)\\}");
    /**
     * When ${IsAllLevel} is true, both members read the 'Without Virtual FX' numerator and NaN
     * flag; otherwise they read the ordinary ${Type}-suffixed numerator and RelativeValue Is NaN.
     * The measure names used here must therefore match those that relativeIsNaNNoFxXml and
     * relativeIsNaNXml or relativeNumeratorXml define.
     */
    private static final String relativeCalcNoFxXml =
            "<CalculatedMember name=\"RelativeValue${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    IIF( ${IsAllLevel},\n" +
            "         RelativeToNLV([Measures].[RelativeValue Numerator RAW Without Virtual FX${Type}], [Portfolio].CurrentMember.Name),\n" +
            "         RelativeToNLV([Measures].[RelativeValue Numerator RAW${Type}], [Portfolio].CurrentMember.Name))\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
            "</CalculatedMember>\n" +
            "<CalculatedMember name=\"RelativeValue${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    IIF( ${IsAllLevel},\n" +
            "         RelativeToNLVHandlingNaN([Measures].[RelativeValue Numerator RAW Without Virtual FX${Type}],\n" +
            "                                  [Portfolio].CurrentMember.Name, [Measures].[RelativeValue Is NaN Without Virtual FX]),\n" +
            "         RelativeToNLVHandlingNaN([Measures].[RelativeValue Numerator RAW${Type}],\n" +
            "                                  [Portfolio].CurrentMember.Name, [Measures].[RelativeValue Is NaN]))\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
            "</CalculatedMember>\n";


    // Value..

    private static final String valueGrossRawPlaceholder = "${ValueGrossRaw}";
    /**
     * Gross has no tab, so the second argument is empty; applyValueMeasureTemplates expands this
     * through valueImplPattern.
     */
    private static final String valueGrossImplPlaceholder = "${ValueShortLongImpl('Gross', '')}";
    /**
     * Caption in group 1 and an optional second argument in group 2.
     */
    private static final Pattern valueGrossCalcPattern =  Pattern.compile("\\$\\{ValueGrossCalcMember\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * Emitted for ${ValueGrossCalcMember(…)} with three arguments, because
     * valueShortLongCalcMemberPattern matches only three.
     */
    private static final String valueGrossCalcMemberPlaceholder = "${ValueShortLongCalcMember('@{caption}', 'Gross', '${tab}')}";
    private static final String valueShortLongPlaceholder = "${ValueShortLong}";
    /**
     * Each emitted ${ValueShortLongImpl(…)} is expanded later by valueImplPattern into
     * valueMeasureXml.
     */
    private static final String valueShortLongImplXml =
            "${ValueShortLongImpl('Short', '${tab}')}\n" +
            "${ValueShortLongImpl('Long', '${tab}')}";

    private static final String valueShortLongNoFxPlaceholder = "${ValueShortLongNoFx}";
    /**
     * The type text passed is 'NoFx Short' or 'NoFx Long', which becomes part of the
     * ConvertedValue measure name.
     */
    private static final String valueShortLongNoFxXml =
            "${ValueShortLongNoFx('NoFx Short')}\n" +
            "${ValueShortLongNoFx('NoFx Long')}";
    private static final String valueGrossRawNoFxPlaceholder = "${ValueGrossRawNoFx}";
    /**
     * Gross counterpart, passing 'NoFx Gross' as the type text.
     */
    private static final String valueGrossNoFxXml = "${ValueShortLongNoFx('NoFx Gross')}";
    /**
     * Group 1 holds the type text, e.g. 'NoFx Gross'. Put into ${Type} of
     * convertedValueMeasureTemplateXml, it names the measure 'ConvertedValue NoFx Gross', which
     * matches the [ConvertedValue NoFx ${Type}] reference in valueNoFxCalcXml when that template's
     * ${Type} is Gross.
     */
    private static final Pattern valueShortLongNoFxPattern = Pattern.compile("\\$\\{ValueShortLongNoFx\\('(.*?)'\\)\\}");

    /**
     * Single converted measure; ${ConvertedValueSql} goes to the replacer keyed on it in
     * applyValueMeasureTemplates.
     */
    private static final String convertedValueMeasureTemplateXml = "<Measure name=\"ConvertedValue ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">${ConvertedValueSql}</SQL></MeasureExpression>\n" +
            "</Measure>";

    /**
     * Type in group 1 and optional tab in group 2; it matches the Short, Long and Gross impl
     * placeholders emitted above.
     */
    private static final Pattern valueImplPattern = Pattern.compile("\\$\\{ValueShortLongImpl\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");

    /**
     * Raw and converted measures for one type, e.g. 'Value Short RAW' and 'ConvertedValue Short'
     * for Type Short. valueCalcMemberXml reads exactly these names, so both templates must receive
     * the same ${Type} text.
     */
    private static final String valueMeasureXml = "<Measure name=\"Value ${Type} RAW\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">${RawValueSql}</SQL></MeasureExpression>\n" +
            "</Measure>\n" +
            "<Measure name=\"ConvertedValue ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">${ConvertedValueSql}</SQL></MeasureExpression>\n" +
            "</Measure>";

    /**
     * Short caption, Long caption and an optional third argument in groups 1 to 3.
     */
    private static final Pattern valueShortLongBothCalcMemberPattern = Pattern.compile(
            "\\$\\{ValueShortLongBothCalcMember\\('(.*?)'\\s*,\\s*'(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    private static final String valueShortLongCalcMemberXml =
            "${ValueShortLongCalcMember('@{ShortCaption}', 'Short', '${TabDef}')}\n" +
            "${ValueShortLongCalcMember('@{LongCaption}', 'Long', '${TabDef}')}";
    /**
     * Exactly three quoted arguments: caption, type and tab definition. A two-argument call is not
     * matched.
     */
    private static final Pattern valueShortLongCalcMemberPattern = Pattern.compile(
            "\\$\\{ValueShortLongCalcMember\\('(.*?)'\\s*,\\s*'(.*?)',\\s*'(.*?)'\\)\\}");
    /**
     * Same level rule as valueCalcXml, with the dimension names left as ${ContractDimension} and
     * ${UnderlyingDimension} slots and one division applied to whichever branch is chosen. The
     * Handling NaN member returns GetDoubleNaN() when the typed raw cell is empty and Value Is NaN
     * is set, together with whatever the ${IsValueDefined} slot appends. Otherwise it returns the
     * typed value.
     */
    private static final String valueCalcMemberXml =
            "<CalculatedMember name=\"Value ${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    IIF( [${ContractDimension}].CurrentMember.Level.Ordinal &#62;= 1 OR [${UnderlyingDimension}].CurrentMember.Level.Ordinal = 1,\n" +
            "         [Measures].[Value ${Type} RAW],\n" +
            "         [Measures].[ConvertedValue ${Type}]\n" +
            "       ) / RISK_SCALE_VALUE\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>\n" +
            "<CalculatedMember name=\"Value ${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "  <Formula>\n" +
            "    IIF( (IsEmpty([Measures].[Value ${Type} RAW]) AND NOT IsEmpty([Measures].[Value Is NaN])) ${IsValueDefined},\n" +
            "         GetDoubleNaN(),\n" +
            "         [Measures].[Value ${Type}])\n" +
            "  </Formula>\n" +
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>\n";

    /**
     * PnL variants: the Gross form takes one caption, and the Both form takes Short and Long
     * captions. Each emits ${ValueShortLongCalcMemberPnL(…)} placeholders, which end in
     * valueNoFxCalcXml.
     */
    private static final Pattern valueGrossCalcMemberPnLPattern =  Pattern.compile("\\$\\{ValueGrossCalcMemberPnL\\('(.*?)'\\)\\}");
    private static final String valueGrossPnLXml = "${ValueShortLongCalcMemberPnL('@{caption}', 'Gross')}";
    private static final Pattern valueShortLongBothPnLPattern = Pattern.compile("\\$\\{ValueShortLongBothCalcMemberPnL\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String valueShortLongPnLXml = "${ValueShortLongCalcMemberPnL('@{ShortCaption}', 'Short')}\n${ValueShortLongCalcMemberPnL('@{LongCaption}', 'Long')}";
    /**
     * Caption and type only, with no tab argument; requiring '(' after 'PnL' keeps it apart from
     * valueShortLongCalcMemberPattern.
     */
    private static final Pattern valueShortLongCalcPnLPattern = Pattern.compile("\\$\\{ValueShortLongCalcMemberPnL\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");

    /**
     * When ${IsAllLevel} holds, the member shows ConvertedValue NoFx ${Type}. Otherwise, Contract
     * at or below the Symbol level, or Underlying level 1, selects the raw typed value, and any
     * other cell uses the converted one. The chosen value is then divided by RISK_SCALE_VALUE.
     * Unlike valueCalcMemberXml, the Handling NaN member has no ${IsValueDefined} slot.
     */
    private static final String valueNoFxCalcXml =
            "<CalculatedMember name=\"Value ${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
                    "  <Formula>\n" +
                    "    IIF( ${IsAllLevel},\n" +
                    "         [Measures].[ConvertedValue NoFx ${Type}],\n" +
                    "         IIF( [Contract].CurrentMember.Level.Ordinal &#62;= [Contract].[Symbol].Ordinal OR [Underlying].CurrentMember.Level.Ordinal = 1,\n" +
                    "              [Measures].[Value ${Type} RAW],\n" +
                    "              [Measures].[ConvertedValue ${Type}])\n" +
                    "       ) / RISK_SCALE_VALUE\n" +
                    "  </Formula>\n" +
                    "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
                    "</CalculatedMember>\n" +
                    "<CalculatedMember name=\"Value ${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
                    "  <Formula>\n" +
                    "    IIF( (IsEmpty([Measures].[Value ${Type} RAW]) AND NOT IsEmpty([Measures].[Value Is NaN])),\n" +
                    "          GetDoubleNaN(),\n" +
                    "          [Measures].[Value ${Type}])\n" +
                    "  </Formula>\n" +
                    "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
                    "</CalculatedMember>\n";

    /**
     * MDX test for a contract-level position: true at the Contract level of the Contract
     * hierarchy, at Conid level 1 or at Description level 2. The ValueChange templates write the
     * same condition out inline.
     */
    private static final String contractAllLevelCondition = "[Contract].CurrentMember.Level.Ordinal = [Contract].[Contract].Ordinal OR [Conid].CurrentMember.Level.Ordinal = 1 OR [Description].CurrentMember.Level.Ordinal = 2";

    // ValueChange..

    private static final String valueChangeIsNaNXml =
            "<CalculatedMember name=\"ValueChange IsNaN\" dimension=\"Measures\" visible=\"false\">\n" +
                    "  <Formula>IIF( ([Contract].CurrentMember.Level.Ordinal = [Contract].[Contract].Ordinal OR [Conid].CurrentMember.Level.Ordinal = 1 OR [Description].CurrentMember.Level.Ordinal = 2) AND [Portfolio].CurrentMember.Level.Ordinal = 1, [Measures].[ValueChange IsNaN RAW], NULL)</Formula>\n" +
                    "</CalculatedMember>\n";

    /**
     * Single caption argument; its expansion is valueChangeBlockXml.
     */
    private static final Pattern valueChangePattern =  Pattern.compile("\\$\\{ValueChange\\('(.*?)'\\)\\}");

    /**
     * Built by concatenation at class initialisation. It holds the hidden ValueChange IsNaN
     * member, which passes the RAW flag through only at a contract-level position with Portfolio
     * at level 1 and is NULL elsewhere. One Buy and one Sell impl placeholder sharing the caption
     * follow it.
     */
    private static final String valueChangeBlockXml = valueChangeIsNaNXml + "\n" +
            "${ValueChangeImpl('@{caption}', 'Buy')}\n" +
            "${ValueChangeImpl('@{caption}', 'Sell')}";

    /**
     * Caption in group 1 and side in group 2 ('Buy' or 'Sell' from valueChangeBlockXml).
     */
    private static final Pattern valueChangeImplPattern = Pattern.compile("\\$\\{ValueChangeImpl\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");

    /**
     * Applies when Portfolio is at level 1 and either SizeChange${Direction} is empty or the cell
     * is at a contract-level position. It then takes ValueChange of the raw size change and the
     * implicit multiplier and divides it by ${RISK_SCALE_CHANGE_VALUE}; any other cell is NULL.
     * The Handling NaN member turns an empty result into GetDoubleNaN() when ValueChange IsNaN is
     * set.
     */
    private static final String valueChangeSideXml =
            "<CalculatedMember name=\"ValueChange${Side}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
                    "  <Formula>\n" +
                    "    IIF( (IsEmpty([Measures].[SizeChange${Direction}])\n" +
                    "           OR [Contract].CurrentMember.Level.Ordinal = [Contract].[Contract].Ordinal OR [Conid].CurrentMember.Level.Ordinal = 1 OR [Description].CurrentMember.Level.Ordinal = 2\n" +
                    "          ) AND [Portfolio].CurrentMember.Level.Ordinal = 1,\n" +
                    "         ValueChange([Measures].[SizeChange${Direction} RAW], [Measures].[ImplicitMultiplier RAW]) / ${RISK_SCALE_CHANGE_VALUE},\n" +
                    "         NULL)\n" +
                    "  </Formula>\n" +
                    "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_CHANGE_VALUE}&#39;\"/>\n" +
                    "</CalculatedMember>\n" +
                    "<CalculatedMember name=\"ValueChange${Side} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
                    "  <Formula>\n" +
                    "    IIF( IsEmpty([Measures].[ValueChange${Side}]) AND NOT IsEmpty([Measures].[ValueChange IsNaN]),\n" +
                    "         GetDoubleNaN(),\n" +
                    "         [Measures].[ValueChange${Side}])\n" +
                    "  </Formula>\n" +
                    "</CalculatedMember>\n";

    /**
     * First, ${RelativeValueRaw(…)} becomes the NaN flag and numerator measures. Then
     * ${RelativeValue(…)} becomes calc members whose formulas refer to those measures by name.
     */
    public static String applyRelativeValueShortLong(String mdx){
        mdx = applyReplacers(mdx, relativeRawPattern, relativeIsNaNXml, new BlankReplacement("${Type}"), new ValueNanGuard("${isNaNSql}"), new ValueOrPnlDayGuard("${handlingNaNSql}"));
        mdx = applyReplacers(mdx, relativePattern, relativeCalcXml, captionReplacer(), new DiscardedMatch("${Type}"));

        return mdx;
    }

    /**
     * The SQL for both the flag and the numerator is chosen per row by ISLIKEFUT, as in
     * pnlDayIsNaNSql and pnlDayValueSql, and passes through SqlTemplates.wrapVirtualForex before
     * insertion.
     */
    public static String applyRelativeValueRawNoFx(String mdx){
        String pnlIsNaN = SqlTemplates.wrapVirtualForex(pnlDayIsNaNSql);
        String pnlValue = SqlTemplates.wrapVirtualForex(pnlDayValueSql);
        // the SQL placeholders are filled inside the template only, not in the whole query
        mdx = mdx.replace(relativeRawNoFxPlaceholder,
                relativeIsNaNNoFxXml.replace(isNaNPlaceholder, pnlIsNaN).replace(handlingNaNPlaceholder, pnlValue));

        // Formulas emitted here reference the 'Without Virtual FX' measures inserted by the
        // previous statement; ${Type} goes to the replacer keyed on it.
        mdx = applyReplacers(mdx, relativeWithoutVirtualFxPattern, relativeCalcNoFxXml, captionReplacer(), new RelativeNoFxTypeReplacer("${Type}"));

        return mdx;
    }

    /**
     * Computes the flag with containsAtLeastOneAllowedMeasure over ValuePercShort and
     * ValuePercLong, then hands off to applyRelativeValueFlag.
     */
    public static String applyRelativeValueMeasures(String mdx, Set<RiskMeasure> riskMeasures){
        return applyRelativeValueFlag(mdx, containsAtLeastOneAllowedMeasure(riskMeasures, ValuePercShort, ValuePercLong));
    }

    /**
     * The three Both expansions emit ${RelativeValueShortLong(…)},
     * ${RelativeValueShortLongCalcNoFxOnAllLevel(…)} and ${RelativeValueShortLongCalc(…)}
     * placeholders, which replaceRelativeCalcMembers consumes last. Calling it first would leave
     * those placeholders in the text. When allowed is false, the empty string goes in as the
     * template.
     */
    static String applyRelativeValueFlag(String mdx, boolean allowed){
        mdx = applyReplacers(mdx, relativeValueShortLongBothPattern, allowed ? relativeShortLongPlaceholder : "", noFxReplacer("${tab}"));
        mdx = applyReplacers(mdx, relativeShortLongBothCalcNoFxPattern, allowed ? relativeShortLongCalcNoFxXml : "", noFxReplacer("@{ShortCaption}"), noFxReplacer("@{LongCaption}"));
        mdx = applyReplacers(mdx, relativeShortLongBothCalcPattern, allowed ? relativeShortLongCalcXml : "", noFxReplacer("@{ShortCaption}"), noFxReplacer("@{LongCaption}"));
        mdx = replaceRelativeCalcMembers(mdx);
        return mdx;
    }

    /**
     * Computes the flag with containsAtLeastOneAllowedMeasure over GrossValuePerc, then hands off
     * to applyRelativeValueGrossFlag.
     */
    public static String applyRelativeValueGrossMeasures(String mdx, Set<RiskMeasure> riskMeasures){
        return applyRelativeValueGrossFlag(mdx, containsAtLeastOneAllowedMeasure(riskMeasures, GrossValuePerc));
    }

    /**
     * Gross version of applyRelativeValueFlag. Its three steps emit single Gross placeholders,
     * which the closing replaceRelativeCalcMembers call expands.
     */
    static String applyRelativeValueGrossFlag(String mdx, boolean allowed){
        mdx = applyReplacers(mdx, relativeGrossRawPattern, allowed ? relativeGrossTemplate : "", noFxReplacer("${tab}"));
        mdx = applyReplacers(mdx, relativeGrossCalcNoFxPattern, allowed ? relativeGrossCalcNoFxXml : "", captionReplacer());
        mdx = applyReplacers(mdx, relativeGrossCalcPattern, allowed ? relativeGrossCalcXml : "", captionReplacer());

        mdx = replaceRelativeCalcMembers(mdx);
        return mdx;
    }

    /**
     * Shared second stage for the Short/Long and Gross paths: numerator measures first, then NoFx
     * calc members, then plain calc members. Each pattern needs '(' right after its name, so none
     * of them matches another's placeholder.
     */
    private static String replaceRelativeCalcMembers(String mdx){
        mdx = applyReplacers(mdx, relativeShortLongPattern, relativeNumeratorXml, new PnlSqlReplacer("${handlingNaNSql}"), new ShortLongTypeReplacer("${Type}"));
        mdx = applyReplacers(mdx, relativeShortLongCalcNoFxPattern, relativeCalcNoFxXml, captionReplacer(), new CaptionSpaceReplacer("${Type}"));
        mdx = applyReplacers(mdx, relativeShortLongCalcPattern, relativeCalcXml, captionReplacer(), new SpaceNameReplacer("${Type}"));
        return mdx;
    }

    /**
     * The literal ${ValueShortLong} and ${ValueShortLongNoFx} placeholders are replaced directly,
     * and the Both PnL and Both calc-member placeholders through patterns. All four emit per-type
     * placeholders that applyValueMeasureTemplates expands, so that call stays last.
     */
    public static String applyValueShortLong(String mdx, boolean allowed){
        mdx = mdx.replace(valueShortLongPlaceholder, allowed ? valueShortLongImplXml : "");
        mdx = mdx.replace(valueShortLongNoFxPlaceholder, allowed ? valueShortLongNoFxXml : "");
        mdx = applyReplacers(mdx, valueShortLongBothPnLPattern, allowed ? valueShortLongPnLXml : "", noFxReplacer("@{ShortCaption}"), noFxReplacer("@{LongCaption}"));
        mdx = applyReplacers(mdx, valueShortLongBothCalcMemberPattern, allowed ? valueShortLongCalcMemberXml : "", noFxReplacer("@{ShortCaption}"), noFxReplacer("@{LongCaption}"), noFxReplacer("${TabDef}"));
        mdx = applyValueMeasureTemplates(mdx);

        return mdx;
    }

    /**
     * Computes the flag with containsAtLeastOneAllowedMeasure over GrossValue and GrossValuePerc,
     * then hands off to applyValueGrossFlag.
     */
    public static String applyValueGrossMeasures(String mdx, Set<RiskMeasure> riskMeasures){
        return applyValueGrossFlag(mdx, containsAtLeastOneAllowedMeasure(riskMeasures, GrossValue, GrossValuePerc));
    }

    /**
     * Trace with allowed true: ${ValueGrossRaw} becomes ${ValueShortLongImpl('Gross', '')}, which
     * applyValueMeasureTemplates turns into valueMeasureXml. ${ValueGrossCalcMember('c')} becomes
     * a three-argument ${ValueShortLongCalcMember(…)}, which turns into valueCalcMemberXml. With
     * false, the literal placeholders become empty strings and the pattern steps get an empty
     * template.
     */
    static String applyValueGrossFlag(String mdx, boolean allowed){
        mdx = mdx.replace(valueGrossRawPlaceholder, allowed ? valueGrossImplPlaceholder : "");
        mdx = mdx.replace(valueGrossRawNoFxPlaceholder, allowed ? valueGrossNoFxXml : "");
        mdx = applyReplacers(mdx, valueGrossCalcPattern, allowed ? valueGrossCalcMemberPlaceholder : "", captionReplacer(), noFxReplacer("${tab}"));
        mdx = applyReplacers(mdx, valueGrossCalcMemberPnLPattern, allowed ? valueGrossPnLXml : "", captionReplacer());
        mdx = applyValueMeasureTemplates(mdx);
        return mdx;
    }

    /**
     * Second stage shared by applyValueShortLong and applyValueGrossFlag. It expands PnL calc
     * members, NoFx converted measures, raw/converted measure pairs and then calc members, each
     * through its own pattern and replacers.
     */
    private static String applyValueMeasureTemplates(String mdx) {
        mdx = applyReplacers(mdx, valueShortLongCalcPnLPattern, valueNoFxCalcXml, captionReplacer(), new SecondGroupSelector("${Type}"));
        mdx = applyReplacers(mdx, valueShortLongNoFxPattern, convertedValueMeasureTemplateXml, new ConvertedValueNoFx("${ConvertedValueSql}"), new FirstGroupSelector("${Type}"));
        mdx = applyReplacers(mdx, valueImplPattern, valueMeasureXml, new ValueByType("${RawValueSql}"), new ConvertedValueByType("${ConvertedValueSql}"), new FirstGroupCopy("${Type}"));
        mdx = applyReplacers(mdx, valueShortLongCalcMemberPattern, valueCalcMemberXml, captionReplacer(), new SecondGroupCopy("${Type}"), new BondOrPnlSuffix("${IsValueDefined}"), new ContractTypeSuffix("${ContractDimension}"), new UnderlyingTypeSuffix("${UnderlyingDimension}"));
        return mdx;
    }

    /**
     * Expands the measure block for ${ValueRaw…}, then the Value Handling NaN member for
     * ${Value('…')}. valuePattern requires '(' right after 'Value', so the second step leaves
     * ${ValueRaw…} text alone.
     */
    public static String applyValueRawTemplates(String mdx){
        mdx = applyReplacers(mdx, valueRawPattern, convertedValueMeasureXml, new RawSuffixForSummary("${Raw}"), new VirtualFxFreeMeasure("${ConvertedValueWithoutVirtualFx}"));
        mdx = applyReplacers(mdx, valuePattern, valueHandlingNaNXml, captionReplacer(), new ValueMemberDefinition("${ValueMdx}"), new ValueNanMember("${ValueIsnanForSummary}"));

        return mdx;
    }

    /**
     * Two stages: each ${ValueChange('caption')} becomes the shared IsNaN member plus Buy and Sell
     * impl placeholders. The second pattern expands each of those into valueChangeSideXml, with
     * ${Side} and ${Direction} going to the replacers keyed on them.
     */
    public static String applyValueChangeTemplates(String mdx){
        mdx = applyReplacers(mdx, valueChangePattern, valueChangeBlockXml, captionReplacer());
        mdx = applyReplacers(mdx, valueChangeImplPattern, valueChangeSideXml, captionReplacer(), noFxReplacer("${Side}"), new BuyDirection("${Direction}"));

        return mdx;
    }

    public static void setEnabled(boolean value){
        MdxMeasureTemplates.enabled = value;
    }

    public static boolean isEnabled(){
        return enabled;
    }

    /**
     * Plain negation of isEnabled.
     */
    public static boolean isDisabled(){
        return !isEnabled();
    }

    static {
        // Runs once at class load, so the flag reads true until setEnabled(false) is called.
        setEnabled(true);
    }
}
