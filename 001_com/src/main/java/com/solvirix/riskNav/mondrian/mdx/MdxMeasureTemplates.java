/*
 * Builds Mondrian schema XML for risk measures by expanding `${...}` placeholders in a schema text
 * into `<Measure>` and `<CalculatedMember>` definitions with SQL and MDX expressions. Each public
 * expander nests several `CaptionBuilder.substitute` passes: the innermost runs first, and its
 * output can hold new placeholders that a later pass or a later method matches. The
 * `Set<RiskMeasure>` variants decide whether the short, long and gross templates are emitted or
 * swapped for empty text. The `riskNavConstants` array and the `enabled` switch are static, so
 * every instance and caller shares them.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.CaptionBuilder;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds no per-instance data; each template, pattern and switch is static, and the instance is
 * only handed to the replacer objects as `this`.
 */
public class MdxMeasureTemplates {

    private static final String summaryLabel = "Summary";
    private static final String longLabel = "Long";
    private static final String shortLabel = "Short";

    /**
     * SQL for the fact value after multiplying by its conversion factor; `valueSql` below is the
     * same column without conversion.
     */
    private static final String convertedValueSql = "FACT_TABLE.VALUE * FACT_TABLE.CONVERSION";
    private static final String valueSql = "FACT_TABLE.VALUE";

    /**
     * Literal tokens that `String.replace` or a replacer swaps for a whole SQL expression inside
     * the relative-value measure templates.
     */
    private static final String handlingNaNSqlPlaceholder = "${handlingNaNSql}";
    private static final String isNaNSqlPlaceholder = "${isNaNSql}";

    private static final String virtualForexPlaceholder = "${IsVirtualForex}";
    /**
     * A row counts as virtual forex only when all three hold: TYPE is 'Forex', UNDERID is not null
     * and CONID equals UNDERID.
     */
    private static final String virtualForexCondition = "(FACT_TABLE.TYPE = 'Forex'" +
            " AND FACT_TABLE.UNDERID IS NOT NULL AND FACT_TABLE.CONID = FACT_TABLE.UNDERID)";
    /**
     * Same ISLIKEFUT = '1' test that selects the PNLDAY columns in the like-future expressions
     * below.
     */
    private static final String likeFutureCondition =  "FACT_TABLE.ISLIKEFUT = '1'";

    /**
     * Matches both `${ValueRaw}` and `${ValueRaw('x')}`; for the bare form group 1 is null.
     */
    private static final Pattern valueRawPattern =
            Pattern.compile("\\$\\{ValueRaw(?:\\('(.*?)'\\))?\\}");
    /**
     * "Value RAW" sums the unconverted value. The NaN flag uses `max` over strings, and SQL MAX
     * skips nulls, so a group with any 'T' row reports 'T'. ConvertedValue is NULL for a NaN row,
     * so the sum skips it: rows (5, ×2) and (NaN, ×3) give 10. The trailing placeholder is filled
     * by the replacer passed in `expandRawValueMeasures`.
     */
    private static final String convertedValueMeasures =
            "<Measure name=\"Value RAW\" column=\"VALUE\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\"/>\n" +
            "<Measure name=\"Value${Raw} Is NaN\" column=\"VALUEISNAN\" datatype=\"String\" aggregator=\"max\" visible=\"false\"/>\n" +
            "<Measure name=\"ConvertedValue\" aggregator=\"sum\" formatString=\"RISK_FRMT_VALUE\" visible=\"false\">\n" +
            "    <MeasureExpression>\n" +
            "    <SQL dialect=\"generic\">\n" +
            "        (CASEWHEN(FACT_TABLE.VALUEISNAN = 'T' OR FACT_TABLE.CONVERSIONISNAN = 'T', NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION))    </SQL>\n" +
            "    </MeasureExpression>\n" +
            "</Measure>\n" +
            "${ConvertedValueWithoutVirtualFx}";
    /**
     * Same as ConvertedValue, but virtual-forex rows also become NULL and drop out of the sum;
     * `${IsVirtualForex}` stays literal until `replaceVirtualForexCondition` replaces it.
     */
    private static final String convertedValueWithoutVirtualFxMeasure =
            "<Measure name=\"ConvertedValueWithoutVirtualFx\" aggregator=\"sum\" formatString=\"RISK_FRMT_VALUE\" visible=\"false\">\n" +
            "    <MeasureExpression>\n" +
            "    <SQL dialect=\"generic\">\n" +
            "        CASEWHEN(${IsVirtualForex} OR VALUEISNAN = 'T' OR CONVERSIONISNAN = 'T', NULL, (FACT_TABLE.VALUE * FACT_TABLE.CONVERSION))\n" +
            "    </SQL>\n" +
            "    </MeasureExpression>\n" +
            "</Measure>";
    /**
     * `&#60;` is an XML-escaped "<" inside the formula attribute. Above the second Contract level,
     * either raw NaN flag yields 'T'. Deeper down, only the value flag is passed through.
     */
    private static final String valueIsNaNCalculatedMember =
            "<CalculatedMember name=\"Value Is NaN\" caption=\"Value Is NaN\" formula=\"" +
            "IIf([Contract].CurrentMember.Level.Ordinal &#60; 2," +
            "             IIF ( (NOT [Measures].[Value RAW Is NaN] IS EMPTY) OR (NOT [Measures].[Conv RAW Is NaN] IS EMPTY), 'T', Cast(NULL as String))," +
            "             Cast([Measures].[Value RAW Is NaN] as String)" +
            "            ) \" dimension=\"Measures\" visible=\"false\"/>";
    /**
     * Contract level 1 or deeper, or Underlying level 1, shows the unconverted raw sum. Higher
     * levels show the converted sum. Both are divided by RISK_SCALE_VALUE. `&#62;=` is an escaped
     * ">=".
     */
    private static final String valueCalculatedMember =
            "<CalculatedMember name=\"Value\" caption=\"@{caption}\" formula=\"Iif(([Contract].CurrentMember.Level.Ordinal &#62;= 1" +
            "                      OR [Underlying].CurrentMember.Level.Ordinal = 1)," +
            "                                              [Measures].[Value RAW] / RISK_SCALE_VALUE, [Measures].[ConvertedValue] / RISK_SCALE_VALUE)\" dimension=\"Measures\" visible=\"true\">\n" +
            "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>\n";
    /**
     * Picks the measure by Contract level: ordinal 0 uses ConvertedValueWithoutVirtualFx, ordinal
     * 1 uses ConvertedValue, and ordinal 2 or deeper uses Value RAW, each divided by
     * RISK_SCALE_VALUE.
     */
    private static final String valueCalculatedMemberByLevel =
            "<CalculatedMember name=\"Value\" caption=\"@{caption}\" formula=\"IIf([Contract].CurrentMember.Level.Ordinal = 0," +
            "                 [Measures].[ConvertedValueWithoutVirtualFx] / RISK_SCALE_VALUE," +
            "                 IIf([Contract].CurrentMember.Level.Ordinal = 1," +
            "                                                         [Measures].[ConvertedValue] / RISK_SCALE_VALUE," +
            "                                                         [Measures].[Value RAW] / RISK_SCALE_VALUE))" +
            "\" dimension=\"Measures\" visible=\"true\">\n" +
            "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>\n";

    /**
     * Accepts one or two quoted arguments, e.g. `${Value('Cap')}` or `${Value('Cap', 'x')}`; group
     * 2 is null in the first form.
     */
    private static final Pattern valuePattern = Pattern.compile("\\$\\{Value\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * Yields NaN only when the raw sum is empty, the NaN flag is set and the (IS_VALUE_DEFINED)
     * test holds; otherwise it yields [Value]. The two leading placeholders are filled by the
     * replacers passed in `expandRawValueMeasures`.
     */
    private static final String valueHandlingNaNCalculatedMember =
            "${ValueMdx}${ValueIsnanForSummary}\n" +
            "<CalculatedMember name=\"Value Handling NaN\" caption=\"@{caption}\" formula=\"Iif(([Measures].[Value RAW] IS EMPTY) AND (NOT [Measures].[Value Is NaN] IS EMPTY) AND ((IS_VALUE_DEFINED))," +
            "                 GetDoubleNaN(), [Measures].[Value])\" dimension=\"Measures\" visible=\"true\">\n" +
            "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
            "</CalculatedMember>";
    /**
     * Returns NULL when neither NaN flag is set, otherwise 'T'. For example VALUEISNAN = 'T' with
     * CONVERSIONISNAN NULL gives 'T'.
     */
    private static final String nanCheckCondition = "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')";

    /**
     * Like-future rows test PNLDAYISNAN in place of VALUEISNAN; every other row uses the same test
     * as `nanCheckCondition`.
     */
    private static final String isLikeFutureNaNCondition =
            "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n" +
            "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T'),\n" +
            "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')\n" +
            "        )\n";

    /**
     * Yields VALUE * CONVERSION only when neither NaN flag is set, so flagged rows add nothing to
     * a sum.
     */
    private static final String convertedValueExpression = "CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)";
    /**
     * Like-future rows use PNLDAY * CONVERSION, and the others use VALUE * CONVERSION. Either
     * result is NULL when its NaN flag or the conversion flag is set. For example PNLDAY 10 with
     * CONVERSION 2 on a like-future row gives 20.
     */
    private static final String isLikeFutureValueExpression =
            "        CASEWHEN(FACT_TABLE.ISLIKEFUT = '1',\n" +
            "            CASEWHEN(FACT_TABLE.PNLDAYISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.PNLDAY * FACT_TABLE.CONVERSION, NULL),\n" +
            "            CASEWHEN(FACT_TABLE.VALUEISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, FACT_TABLE.VALUE * FACT_TABLE.CONVERSION, NULL)\n" +
            "        )\n";

    /**
     * Matches the bare or one-argument form; the Short and Long placeholders it expands to are
     * matched later by `relativeValueShortLongPattern` in `expandRelativeValueCalcs`.
     */
    private static final Pattern relativeValueShortLongBothPattern = Pattern.compile("\\$\\{RelativeValueShortLongBoth(?:\\('(.*?)'\\))?\\}");
    private static final String relativeValueShortLongTemplate =
        "${RelativeValueShortLong('Short', '${tab}')}\n" +
        "${RelativeValueShortLong('Long', '${tab}')}";

    /**
     * Gross counterpart of the Short/Long placeholder: it emits one `RelativeValueShortLong`
     * placeholder with 'Gross' as its first argument.
     */
    private static final Pattern relativeValueGrossRawPattern = Pattern.compile("\\$\\{RelativeValueGrossRaw(?:\\('(.*?)'\\))?\\}");
    private static final String relativeValueGrossTemplate = "${RelativeValueShortLong('Gross', '${tab}')}";

    /**
     * Consumes the `RelativeValueShortLong('Type', 'x')` placeholders emitted by the Both and
     * Gross templates; the second argument is optional.
     */
    private static final Pattern relativeValueShortLongPattern =
            Pattern.compile("\\$\\{RelativeValueShortLong\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * Summed numerator measure whose name ends with the type, e.g. "RelativeValue Numerator
     * RAWShort" when `${Type}` becomes "Short"; its SQL body comes from the replacer passed with
     * this template.
     */
    private static final String relativeNumeratorMeasureTemplate =
            "<Measure name=\"RelativeValue Numerator RAW${Type}\" aggregator=\"sum\" datatype=\"Numeric\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" +
            handlingNaNSqlPlaceholder + "\n" +
            "    </SQL></MeasureExpression>\n" +
            "</Measure>\n";

    /**
     * Requires exactly two quoted captions; the template hands them to two
     * `RelativeValueShortLongCalc` placeholders that `expandRelativeValueCalcs` expands.
     */
    private static final Pattern relativeValueShortLongBothCalcPattern =
            Pattern.compile("\\$\\{RelativeValueShortLongBothCalc\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String relativeValueShortLongCalcTemplate =
        "${RelativeValueShortLongCalc('@{ShortCaption}', 'Short')}\n" +
        "${RelativeValueShortLongCalc('@{LongCaption}', 'Long')}";

    /**
     * Gross forms take one caption and turn it into a single 'Gross' calc placeholder; the NoFx
     * variant emits the `NoFxOnAllLevel` form instead.
     */
    private static final Pattern relativeValueGrossCalcPattern = Pattern.compile("\\$\\{RelativeValueGrossCalc\\('(.*?)'\\)\\}");
    private static final String relativeValueGrossCalcTemplate = "${RelativeValueShortLongCalc('@{caption}', 'Gross')}";
    private static final Pattern relativeValueGrossCalcNoFxPattern =
            Pattern.compile("\\$\\{RelativeValueGrossCalcNoFxOnAllLevel\\('(.*?)'\\)\\}");
    private static final String relativeValueGrossCalcNoFxTemplate =
            "${RelativeValueShortLongCalcNoFxOnAllLevel('@{caption}', 'Gross')}";
    private static final Pattern relativeValueShortLongBothCalcNoFxPattern = Pattern.compile(
            "\\$\\{RelativeValueShortLongBothCalcNoFxOnAllLevel\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");

    private static final String relativeValueShortLongCalcNoFxTemplate =
        "${RelativeValueShortLongCalcNoFxOnAllLevel('@{ShortCaption}', 'Short')}\n" +
        "${RelativeValueShortLongCalcNoFxOnAllLevel('@{LongCaption}', 'Long')}";

    /**
     * The argument class `[^']*` keeps the match inside one quoted value, so an argument cannot
     * contain a quote.
     */
    private static final Pattern relativeValueRawPattern =
            Pattern.compile("\\$\\{RelativeValueRaw(?:\\('([^']*)'\\))?\\}");
    /**
     * Emits the NaN-flag measure (max over strings) and the summed numerator measure that the
     * `RelativeValue` calculated members reference by name.
     */
    private static final String relativeValueIsNaNMeasuresTemplate =
        "<Measure name=\"RelativeValue Is NaN\" aggregator=\"max\" datatype=\"String\" visible=\"false\">\n" +
        "    <MeasureExpression><SQL dialect=\"generic\">\n" +
        isNaNSqlPlaceholder + "\n" +
        "    </SQL></MeasureExpression>\n" +
        "</Measure>\n" +
        "<Measure name=\"RelativeValue Numerator RAW${Type}\" aggregator=\"sum\" datatype=\"Numeric\" visible=\"false\">\n" +
        "    <MeasureExpression><SQL dialect=\"generic\">\n" +
        handlingNaNSqlPlaceholder + "\n" +
        "    </SQL></MeasureExpression>\n" +
        "</Measure>\n";
    /**
     * Literal token; `expandRelativeValueRawNoFx` replaces every occurrence of it with
     * `relativeValueNoFxMeasuresTemplate`.
     */
    private static final String relativeValueRawNoFxPlaceholder = "${RelativeValueRawNoFx}";
    /**
     * Defines the measures "RelativeValue Is NaN Without Virtual FX" and "RelativeValue Numerator
     * RAW Without Virtual FX", which the `${IsAllLevel}` branch of
     * `relativeValueNoFxCalculatedTemplate` refers to.
     */
    private static final String relativeValueNoFxMeasuresTemplate =
        "<Measure name=\"RelativeValue Is NaN Without Virtual FX\" aggregator=\"max\" datatype=\"String\" visible=\"false\">\n" +
        "    <MeasureExpression><SQL dialect=\"generic\">\n" +
        isNaNSqlPlaceholder + "\n" +
        "    </SQL></MeasureExpression>\n" +
        "</Measure>\n" +
        "<Measure name=\"RelativeValue Numerator RAW Without Virtual FX\" aggregator=\"sum\" datatype=\"Numeric\" visible=\"false\">\n" +
        "    <MeasureExpression><SQL dialect=\"generic\">\n" +
        handlingNaNSqlPlaceholder + "\n" +
        "    </SQL></MeasureExpression>\n" +
        "</Measure>\n";

    /**
     * Takes two to four quoted arguments; when extra ones are present, Java keeps only the last
     * repetition in group 3.
     */
    private static final Pattern relativeValueShortLongCalcPattern = Pattern.compile(
            "\\$\\{RelativeValueShortLongCalc\\('(.*?)'\\s*,\\s*'(.*?)'(?:\\s*,\\s*'(.*?)'){0,2}\\)\\}");

    /**
     * The optional second argument must be exactly one character, because the group is `(.)`.
     */
    private static final Pattern relativeValuePattern = Pattern.compile("\\$\\{RelativeValue\\('([^']*)'(?:\\s*,\\s*'(.)')?\\)\\}");
    /**
     * Both members divide the same numerator by portfolio NLV. The Handling NaN variant also
     * passes [RelativeValue Is NaN], so ${Type} must resolve the same way as in the numerator
     * measure's name for the references to hold.
     */
    private static final String relativeValueCalculatedTemplate =
        "<CalculatedMember name=\"RelativeValue${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>RelativeToNLV([Measures].[RelativeValue Numerator RAW${Type}], [Portfolio].CurrentMember.Name)</Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
        "</CalculatedMember>\n" +
        "<CalculatedMember name=\"RelativeValue${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>RelativeToNLVHandlingNaN([Measures].[RelativeValue Numerator RAW${Type}], [Portfolio].CurrentMember.Name, [Measures].[RelativeValue Is NaN])</Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
        "</CalculatedMember>\n";

    /**
     * Matched before the plain `RelativeValueShortLongCalc` pattern in `expandRelativeValueCalcs`.
     * That pattern needs "(" right after "Calc", so it cannot match this longer name.
     */
    private static final Pattern relativeValueShortLongCalcNoFxOnAllLevelPattern = Pattern.compile(
            "\\$\\{RelativeValueShortLongCalcNoFxOnAllLevel\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final Pattern relativeValueWithoutVirtualFxPattern =
            Pattern.compile("\\$\\{RelativeValueWithoutVirtualFxOnAllLevel\\('([^']*)'\\)\\}");
    /**
     * When `${IsAllLevel}` holds, the Without Virtual FX numerator and NaN flag are used;
     * otherwise the regular ones are used, both relative to the current Portfolio member's NLV.
     */
    private static final String relativeValueNoFxCalculatedTemplate =
        "<CalculatedMember name=\"RelativeValue${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>IIF(${IsAllLevel},\n" +
        "        RelativeToNLV([Measures].[RelativeValue Numerator RAW Without Virtual FX${Type}], [Portfolio].CurrentMember.Name),\n" +
        "        RelativeToNLV([Measures].[RelativeValue Numerator RAW${Type}], [Portfolio].CurrentMember.Name))</Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
        "</CalculatedMember>\n" +
        "<CalculatedMember name=\"RelativeValue${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>IIF(${IsAllLevel},\n" +
        "        RelativeToNLVHandlingNaN([Measures].[RelativeValue Numerator RAW Without Virtual FX${Type}], [Portfolio].CurrentMember.Name, [Measures].[RelativeValue Is NaN Without Virtual FX]),\n" +
        "        RelativeToNLVHandlingNaN([Measures].[RelativeValue Numerator RAW${Type}], [Portfolio].CurrentMember.Name, [Measures].[RelativeValue Is NaN]))</Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_RELATIVE_POSITION_SIZE%&#39;\"/>\n" +
        "</CalculatedMember>\n";

    private static final String valueGrossRawPlaceholder = "${ValueGrossRaw}";
    /**
     * The empty second argument still satisfies `valueRawMeasureTemplatePattern`, which
     * `expandValueConvertedMeasures` applies later, with 'Gross' as group 1.
     */
    private static final String valueGrossImplPlaceholder = "${ValueShortLongImpl('Gross', '')}";
    private static final Pattern valueGrossCalcMemberPattern = Pattern.compile(
            "\\$\\{ValueGrossCalcMember\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * Emits the three-argument `ValueShortLongCalcMember` form, which is the only form
     * `valueShortLongCalcMemberPattern` accepts.
     */
    private static final String valueGrossCalcMemberTemplate = "${ValueShortLongCalcMember('@{caption}', 'Gross', '${tab}')}";

    /**
     * `String.replace` of this literal does not touch `${ValueShortLongNoFx}`, because "NoFx"
     * follows "ValueShortLong" there rather than "}".
     */
    private static final String valueShortLongPlaceholder = "${ValueShortLong}";
    private static final String valueShortLongImplTemplate =
        "${ValueShortLongImpl('Short', '${tab}')}\n" +
        "${ValueShortLongImpl('Long', '${tab}')}";

    private static final String valueShortLongNoFxPlaceholder = "${ValueShortLongNoFx}";
    /**
     * Each argument carries the "NoFx " prefix, so `${Type}` in `convertedValueMeasureTemplate`
     * can yield names such as "ConvertedValue NoFx Short", the name
     * `valueCalcMemberWithFxTemplate` refers to.
     */
    private static final String valueShortLongNoFxTemplate =
        "${ValueShortLongNoFx('NoFx Short')}\n" +
        "${ValueShortLongNoFx('NoFx Long')}";

    private static final String valueGrossRawNoFxPlaceholder = "${ValueGrossRawNoFx}";
    private static final String valueGrossNoFxTemplate = "${ValueShortLongNoFx('NoFx Gross')}";

    /**
     * Matches the one-argument `ValueShortLongNoFx('...')` form only; the bare
     * `${ValueShortLongNoFx}` token is handled by `String.replace` beforehand.
     */
    private static final Pattern valueConvertedNoFxPattern = Pattern.compile("\\$\\{ValueShortLongNoFx\\('(.*?)'\\)\\}");
    private static final String convertedValueMeasureTemplate =
        "<Measure name=\"ConvertedValue ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\">\n" +
        "    <MeasureExpression><SQL dialect=\"generic\">${ConvertedValueSql}</SQL></MeasureExpression>\n" +
        "</Measure>";

    private static final Pattern valueRawMeasureTemplatePattern =
            Pattern.compile("\\$\\{ValueShortLongImpl\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * Emits the raw and converted sum pair that `valueCalculatedMemberTemplate` selects between.
     * Both names must carry the same `${Type}` text as the calculated member.
     */
    private static final String valueRawAndConvertedTemplate =
            "<Measure name=\"Value ${Type} RAW\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">${RawValueSql}</SQL></MeasureExpression>\n" +
            "</Measure>\n" +
            "<Measure name=\"ConvertedValue ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_VALUE\" aggregator=\"sum\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">${ConvertedValueSql}</SQL></MeasureExpression>\n" +
            "</Measure>";

    /**
     * Third argument is optional here, but `valueShortLongCalcMemberTemplate` always supplies
     * `${TabDef}` as its third argument, because the inner pattern requires three.
     */
    private static final Pattern valueShortLongBothCalcMemberPattern =
            Pattern.compile("\\$\\{ValueShortLongBothCalcMember\\('(.*?)'\\s*,\\s*'(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    private static final String valueShortLongCalcMemberTemplate =
        "${ValueShortLongCalcMember('@{ShortCaption}', 'Short', '${TabDef}')}\n" +
        "${ValueShortLongCalcMember('@{LongCaption}', 'Long', '${TabDef}')}";

    /**
     * There is no whitespace allowed before the second comma, so `'a' ,'b'` fails to match while
     * `'a', 'b'` matches.
     */
    private static final Pattern valueShortLongCalcMemberPattern =
            Pattern.compile("\\$\\{ValueShortLongCalcMember\\('(.*?)'\\s*,\\s*'(.*?)',\\s*'(.*?)'\\)\\}");
    /**
     * The dimension names are parameters. At Contract ordinal 1 or deeper, or Underlying ordinal
     * 1, the raw sum is used; otherwise the converted sum is used, then divided by
     * RISK_SCALE_VALUE. The NaN member adds the `${IsValueDefined}` condition text.
     */
    private static final String valueCalculatedMemberTemplate =
        "<CalculatedMember name=\"Value ${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>\n" +
        "      IIF([${ContractDimension}].CurrentMember.Level.Ordinal &#62;= 1 OR [${UnderlyingDimension}].CurrentMember.Level.Ordinal = 1,\n" +
        "        [Measures].[Value ${Type} RAW],\n" +
        "        [Measures].[ConvertedValue ${Type}]\n" +
        "      ) / RISK_SCALE_VALUE\n" +
        "    </Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
        "</CalculatedMember>\n" +
        "<CalculatedMember name=\"Value ${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>\n" +
        "        IIF( (IsEmpty([Measures].[Value ${Type} RAW]) AND NOT IsEmpty([Measures].[Value Is NaN])) ${IsValueDefined},\n" +
        "            GetDoubleNaN(),\n" +
        "            [Measures].[Value ${Type}]\n" +
        "        )\n" +
        "    </Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
        "</CalculatedMember>\n";

    /**
     * PnL variants take only captions; the Short, Long or Gross type is fixed by the emitted
     * placeholder's second argument.
     */
    private static final Pattern valueGrossCalcMemberPnLPattern =
            Pattern.compile("\\$\\{ValueGrossCalcMemberPnL\\('(.*?)'\\)\\}");
    private static final String valueGrossCalcMemberPnLTemplate = "${ValueShortLongCalcMemberPnL('@{caption}', 'Gross')}";

    private static final Pattern valueShortLongBothCalcMemberPnLPattern =
            Pattern.compile("\\$\\{ValueShortLongBothCalcMemberPnL\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String valueShortLongCalcMemberPnLTemplate =
        "${ValueShortLongCalcMemberPnL('@{ShortCaption}', 'Short')}\n" +
        "${ValueShortLongCalcMemberPnL('@{LongCaption}', 'Long')}";

    private static final Pattern valueShortLongCalcMemberPnLPattern =
            Pattern.compile("\\$\\{ValueShortLongCalcMemberPnL\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    /**
     * Three branches: `${IsAllLevel}` picks the NoFx converted sum; otherwise Contract ordinal 2
     * or deeper, or Underlying ordinal 1, picks the raw sum, else the converted sum. For example,
     * Contract ordinal 1 with Underlying 0 and not all-level uses [ConvertedValue ${Type}].
     */
    private static final String valueCalcMemberWithFxTemplate =
        "<CalculatedMember name=\"Value ${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>\n" +
        "      IIF(${IsAllLevel}, [Measures].[ConvertedValue NoFx ${Type}],      IIF([Contract].CurrentMember.Level.Ordinal &#62;= 2 OR [Underlying].CurrentMember.Level.Ordinal = 1,\n" +
        "        [Measures].[Value ${Type} RAW],\n" +
        "        [Measures].[ConvertedValue ${Type}]\n" +
        "      )) / RISK_SCALE_VALUE\n" +
        "    </Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
        "</CalculatedMember>\n" +
        "<CalculatedMember name=\"Value ${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "    <Formula>\n" +
        "        IIF( (IsEmpty([Measures].[Value ${Type} RAW]) AND NOT IsEmpty([Measures].[Value Is NaN])),\n" +
        "            GetDoubleNaN(),\n" +
        "            [Measures].[Value ${Type}]\n" +
        "        )\n" +
        "    </Formula>\n" +
        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_VALUE&#39;\"/>\n" +
        "</CalculatedMember>\n";
    /**
     * True when Contract sits on its [Contract] level, Conid on ordinal 1 or Description on
     * ordinal 2; it is spliced into several MDX formulas below.
     */
    private static final String contractUnderlyingCondition =
        "[Contract].CurrentMember.Level.Ordinal = [Contract].[Contract].Ordinal OR " +
        "[Conid].CurrentMember.Level.Ordinal = 1 OR " +
        "[Description].CurrentMember.Level.Ordinal = 2";

    /**
     * NaN flag shown only when the contract condition holds and Portfolio is at ordinal 1;
     * otherwise it is NULL.
     */
    private static final String valueChangeIsNaNCalcMember =
            "<CalculatedMember name=\"ValueChange IsNaN\" dimension=\"Measures\" visible=\"false\">\n" +
            "  <Formula>IIF( (" + contractUnderlyingCondition + ") AND " +
            "[Portfolio].CurrentMember.Level.Ordinal = 1, [Measures].[ValueChange IsNaN RAW], NULL)</Formula>\n" +
            "</CalculatedMember>\n";

    private static final Pattern valueChangePattern = Pattern.compile("\\$\\{ValueChange\\('(.*?)'\\)\\}");
    /**
     * Emits the shared IsNaN member once, followed by one Buy and one Sell `ValueChangeImpl`
     * placeholder for the second pass in `expandValueChangeMeasures`.
     */
    private static final String valueChangeTemplate =
        "<CalculatedMember name=\"ValueChange IsNaN\" dimension=\"Measures\" visible=\"false\">\n" +
        "  <Formula>IIF( (" + contractUnderlyingCondition + ") AND [Portfolio].CurrentMember.Level.Ordinal = 1, [Measures].[ValueChange IsNaN RAW], NULL)</Formula>\n" +
        "</CalculatedMember>\n\n" +
        "${ValueChangeImpl('@{caption}', 'Buy')}\n" +
        "${ValueChangeImpl('@{caption}', 'Sell')}";

    private static final Pattern valueChangeImplPattern =
            Pattern.compile("\\$\\{ValueChangeImpl\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    /**
     * At Portfolio ordinal 1, with SizeChange empty or the contract condition true, it computes
     * ValueChange of the raw size change and implicit multiplier, scaled by
     * `${RISK_SCALE_CHANGE_VALUE}`; otherwise it is NULL. The NaN member yields NaN only when that
     * result is empty and the shared flag is set.
     */
    private static final String valueChangeSideTemplate =
        "<CalculatedMember name=\"ValueChange${Side}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "  <Formula>\n" +
        "    IIF(\n" +
        "      (IsEmpty([Measures].[SizeChange${Direction}]) OR " + contractUnderlyingCondition + ") AND [Portfolio].CurrentMember.Level.Ordinal = 1,\n" +
        "      ValueChange([Measures].[SizeChange${Direction} RAW], [Measures].[ImplicitMultiplier RAW]) / ${RISK_SCALE_CHANGE_VALUE},\n" +
        "      NULL\n" +
        "    )\n" +
        "  </Formula>\n" +
        "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_CHANGE_VALUE}&#39;\"/>\n" +
        "</CalculatedMember>\n" +
        "<CalculatedMember name=\"ValueChange${Side} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
        "  <Formula>IIF(IsEmpty([Measures].[ValueChange${Side}]) AND NOT IsEmpty([Measures].[ValueChange IsNaN]),\n" +
        "      GetDoubleNaN(),\n" +
        "      [Measures].[ValueChange${Side}]\n" +
        "  )</Formula>\n" +
        "</CalculatedMember>\n";
    /**
     * Static and shared across all instances; null until `setRiskNavConstants` runs.
     */
    private static RiskNavConstants[] riskNavConstants = null;

    public MdxMeasureTemplates() {

    }

    /**
     * The inner pass turns `${RelativeValueRaw...}` into the NaN-flag and numerator measures. The
     * outer pass turns `${RelativeValue('...')}` into calculated members that refer to those
     * measures by name.
     */
    public String expandRelativeValue(String str) {
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        return captionBuilder.substitute(
                captionBuilder.substitute(
                        str,
                        relativeValueRawPattern,
                        relativeValueIsNaNMeasuresTemplate,
                        new EmptyReplacer(this, "${Type}"),
                        new ValueNanCondition(this, isNaNSqlPlaceholder),
                        new ConvertedValueCase(this, handlingNaNSqlPlaceholder)),
                relativeValuePattern,
                relativeValueCalculatedTemplate,
                CaptionBuilder.getDefaultCaption(),
                new BlankReplacement(this, "${Type}"));
    }

    // Fills the relative value measures without virtual FX, then expands the matching calculated members
    public String expandRelativeValueRawNoFx(String str) {
        // Both SQL fragments are built from the like-future expressions, so like-future rows read
        // PNLDAY columns here too.
        String isNaNSql = CaseWhenSql.wrapVirtualForex(isLikeFutureNaNCondition);
        String handlingNaNSql = CaseWhenSql.wrapVirtualForex(isLikeFutureValueExpression);

        // Every literal occurrence is replaced at once, before the pattern pass that emits the
        // calculated members referring to these measures.
        str = str.replace(relativeValueRawNoFxPlaceholder,
                relativeValueNoFxMeasuresTemplate
                        .replace(isNaNSqlPlaceholder, isNaNSql)
                        .replace(handlingNaNSqlPlaceholder, handlingNaNSql));

        return CaptionBuilder.getInstance().substitute(
                str,
                relativeValueWithoutVirtualFxPattern,
                relativeValueNoFxCalculatedTemplate,
                CaptionBuilder.getDefaultCaption(),
                new NullReplacement(this, "${Type}"));
    }

    /**
     * The flag is computed from `measures` against ValuePercShort and ValuePercLong; it controls
     * whether the Short/Long templates are emitted or the placeholders get empty text.
     */
    public String expandRelativeValueForMeasures(String text, Set<RiskMeasure> measures) {
        return expandShortLongRelativeValues(text,
                RiskMeasure
                        .containsAtLeastOneAllowedMeasure(measures, RiskMeasure.ValuePercShort, RiskMeasure.ValuePercLong));
    }

    /**
     * Three passes run innermost first: raw Both, then Both Calc NoFx, then Both Calc. Each emits
     * inner placeholders that `expandRelativeValueCalcs` turns into XML, and with the flag false
     * each match gets an empty template.
     */
    String expandShortLongRelativeValues(String str, boolean addShortLongRV) {
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        String strOutput = captionBuilder.substitute(
                captionBuilder.substitute(
                        captionBuilder.substitute(
                                str,
                                relativeValueShortLongBothPattern, addShortLongRV ? relativeValueShortLongTemplate : "",
                                CaptionBuilder.group("${tab}")
                        ),
                        relativeValueShortLongBothCalcNoFxPattern, addShortLongRV ? relativeValueShortLongCalcNoFxTemplate : "",
                        CaptionBuilder.group("@{ShortCaption}"),
                        CaptionBuilder.group("@{LongCaption}")
                ),
                relativeValueShortLongBothCalcPattern, addShortLongRV ? relativeValueShortLongCalcTemplate : "",
                CaptionBuilder.group("@{ShortCaption}"),
                CaptionBuilder.group("@{LongCaption}")
        );

        return expandRelativeValueCalcs(strOutput);
    }

    /**
     * Uses GrossValuePerc alone to decide between the gross templates and empty text.
     */
    public String expandGrossRelativeValueForMeasures(String text, Set<RiskMeasure> measures) {
        return expandGrossRelativeValues(text,
                RiskMeasure.containsAtLeastOneAllowedMeasure(measures, RiskMeasure.GrossValuePerc));
    }

    /**
     * Mirrors the Short/Long flow with single-caption Gross placeholders: raw first, then the NoFx
     * calc, then the plain calc, before the shared inner expansion.
     */
    String expandGrossRelativeValues(String str, boolean addGrossRV) {
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        String strOutput = captionBuilder.substitute(
                captionBuilder.substitute(
                        captionBuilder.substitute(str,
                                relativeValueGrossRawPattern, addGrossRV ? relativeValueGrossTemplate : "",
                                CaptionBuilder.group("${tab}")
                        ), relativeValueGrossCalcNoFxPattern, addGrossRV ? relativeValueGrossCalcNoFxTemplate : "",
                        CaptionBuilder.getDefaultCaption()),
                relativeValueGrossCalcPattern, addGrossRV ? relativeValueGrossCalcTemplate : "",
                CaptionBuilder.getDefaultCaption());

        return expandRelativeValueCalcs(strOutput);
    }

    /**
     * Innermost pass emits numerator measures from `RelativeValueShortLong`, the middle one the
     * NoFx calculated members and the outer one the plain calculated members. Callers rely on it
     * to consume the placeholders their own templates emitted.
     */
    private String expandRelativeValueCalcs(String text) { return CaptionBuilder.getInstance().substitute(
                CaptionBuilder.getInstance().substitute(
                CaptionBuilder.getInstance().substitute(
                        text, relativeValueShortLongPattern, relativeNumeratorMeasureTemplate,
                        new PnlDayRawSqlRenderer(this, handlingNaNSqlPlaceholder),
                        new VirtualFxLabelRenderer(this, "${Type}")),
                relativeValueShortLongCalcNoFxOnAllLevelPattern, relativeValueNoFxCalculatedTemplate,
                CaptionBuilder.getDefaultCaption(),
                new SpacedGroupRenderer(this, "${Type}")),
                relativeValueShortLongCalcPattern, relativeValueCalculatedTemplate,
                CaptionBuilder.getDefaultCaption(),
                new SpacedGroupRendererAlt(this, "${Type}"));
    }

    /**
     * Plain replacement of every `${IsVirtualForex}`; it only has effect when run after the passes
     * that emit measures containing that token.
     */
    public String replaceVirtualForexCondition(String str) {
        return str.replace(virtualForexPlaceholder, virtualForexCondition);
    }


    /**
     * The flag covers ValueShort, ValueLong, ValuePercShort and ValuePercLong, so a request for
     * any one of them turns on all the Short/Long value templates.
     */
    public String expandValueMeasures(String str, Set<RiskMeasure> measures) {
        return expandShortLongValues(str,
                RiskMeasure.containsAtLeastOneAllowedMeasure(measures,
                    RiskMeasure.ValueShort, RiskMeasure.ValueLong, RiskMeasure.ValuePercShort, RiskMeasure.ValuePercLong));
    }

    /**
     * The two literal tokens are replaced first because the pattern passes below do not match
     * their bare forms. With the flag false, `${ValueShortLong}` simply becomes an empty string.
     */
    String expandShortLongValues(String str, boolean addShortLongValues) {
        str = str.replace(valueShortLongPlaceholder,
                addShortLongValues ? valueShortLongImplTemplate : "");

        str = str.replace(valueShortLongNoFxPlaceholder,
                addShortLongValues ? valueShortLongNoFxTemplate : "");

        // PnL Both runs before the plain Both, and the result goes through
        // `expandValueConvertedMeasures`, which matches the `ValueShortLongImpl`,
        // `ValueShortLongNoFx` and calc-member placeholders emitted here.
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        return expandValueConvertedMeasures(captionBuilder.substitute(
                    captionBuilder.substitute(str,
                        valueShortLongBothCalcMemberPnLPattern,
                        addShortLongValues ? valueShortLongCalcMemberPnLTemplate : "",
                        CaptionBuilder.group("@{ShortCaption}"),
                        CaptionBuilder.group("@{LongCaption}")),
                valueShortLongBothCalcMemberPattern,
                addShortLongValues ? valueShortLongCalcMemberTemplate : "",
                CaptionBuilder.group("@{ShortCaption}"),
                CaptionBuilder.group("@{LongCaption}"),
                CaptionBuilder.group("${TabDef}")));
    }

    /**
     * The flag covers GrossValue and GrossValuePerc.
     */
    public String expandGrossValueMeasures(String text, Set<RiskMeasure> measures) {
        return expandGrossValues(text, RiskMeasure
                .containsAtLeastOneAllowedMeasure(measures, RiskMeasure.GrossValue, RiskMeasure.GrossValuePerc));
    }

    /**
     * Expands the gross value placeholders, or removes them when no gross value is requested.
     */
    String expandGrossValues(String str, boolean addGrossValues) {
        // `${ValueGrossRaw}` becomes `${ValueShortLongImpl('Gross', '')}`, which is expanded later
        // in `expandValueConvertedMeasures`, not here.
        str = str.replace(valueGrossRawPlaceholder,
            addGrossValues ? valueGrossImplPlaceholder : "");

        str = str.replace(valueGrossRawNoFxPlaceholder,
                addGrossValues ? valueGrossNoFxTemplate : "");

        // This pass emits a three-argument `ValueShortLongCalcMember` placeholder, which the
        // calc-member pass of `expandValueConvertedMeasures` consumes.
        str = CaptionBuilder.getInstance().substitute(str,
                    valueGrossCalcMemberPattern,
                    addGrossValues ? valueGrossCalcMemberTemplate : "",
                    CaptionBuilder.getDefaultCaption(),
                    CaptionBuilder.group("${tab}"));

        return expandValueConvertedMeasures(CaptionBuilder.getInstance().substitute(
                    str,
                    valueGrossCalcMemberPnLPattern,
                    addGrossValues ? valueGrossCalcMemberPnLTemplate : "",
                    CaptionBuilder.getDefaultCaption()));
    }

    /**
     * Four passes run innermost first: PnL calculated members, NoFx converted measures, raw and
     * converted measure pairs, then the plain calculated members. Both `expandShortLongValues` and
     * `expandGrossValues` depend on it to resolve the inner placeholders they emit.
     */
    private String expandValueConvertedMeasures(String str) {
        CaptionBuilder cb = CaptionBuilder.getInstance();
        str = cb.substitute(
                    cb.substitute(
                    cb.substitute(
                    cb.substitute(
                        str,
                        valueShortLongCalcMemberPnLPattern,
                        valueCalcMemberWithFxTemplate,
                        CaptionBuilder.getDefaultCaption(),
                        new GroupTwoReplacer(this, "${Type}")),
                valueConvertedNoFxPattern, convertedValueMeasureTemplate,
                    new ValueConvShortLongReplacer(this, "${ConvertedValueSql}"),
                    new GroupOneReplacer(this, "${Type}")),
                valueRawMeasureTemplatePattern, valueRawAndConvertedTemplate,
                    new ShortValueSql(this, "${RawValueSql}"),
                    new ValueConversionSql(this, "${ConvertedValueSql}"),
                    new FirstGroupText(this, "${Type}")),
                valueShortLongCalcMemberPattern, valueCalculatedMemberTemplate,
                    CaptionBuilder.getDefaultCaption(),
                    new SecondGroupText(this, "${Type}"),
                    new BondPnlFilter(this, "${IsValueDefined}"),
                    new ContractType(this, "${ContractDimension}"),
                    new UnderlyingType(this, "${UnderlyingDimension}"));
        // Any input text without these placeholders passes through the four passes as its own
        // text.
        return str;
    }

    /**
     * Substitutes the ${ValueRaw} placeholder with the raw and converted value measures,
     * then the ${Value(...)} placeholder with the value calculated members.
     */
    public String expandRawValueMeasures(String str) {
        // The inner pass must run first because its output defines [Value RAW], [ConvertedValue]
        // and the NaN flag measures that the outer pass's calculated members refer to by name.
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        return captionBuilder.substitute(
                captionBuilder.substitute(
                    str,
                    valueRawPattern,
                    convertedValueMeasures,
                    new RawSuffix(this, "${Raw}"),
                    new ConvertedValueMeasure(this, "${ConvertedValueWithoutVirtualFx}")),
            valuePattern, valueHandlingNaNCalculatedMember,
                CaptionBuilder.getDefaultCaption(),
                new ValueCalculatedMember(this, "${ValueMdx}"),
                new ValueIsNanMeasure(this, "${ValueIsnanForSummary}"));
    }

    /**
     * The outer pass expands the Buy and Sell placeholders emitted by the inner pass. `${Side}` is
     * taken from group 2, and `${Direction}` is derived by `BuySellDirection`.
     */
    public String expandValueChangeMeasures(String str) {
        // The inner pass has to finish first, since the Buy and Sell `ValueChangeImpl`
        // placeholders exist only in its output.
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        return captionBuilder.substitute(
                captionBuilder.substitute(str,
                        valueChangePattern,
                        valueChangeTemplate,
                        CaptionBuilder.getDefaultCaption()),
                valueChangeImplPattern,
                valueChangeSideTemplate,
                CaptionBuilder.getDefaultCaption(),
                CaptionBuilder.group("${Side}"),
                new BuySellDirection(this, "${Direction}"));
    }

    /**
     * Replaces the shared static array for all instances; the array reference is stored as passed.
     */
    public static void setRiskNavConstants(RiskNavConstants[] riskNavConstants) {
        MdxMeasureTemplates.riskNavConstants = riskNavConstants;
    }

    public static RiskNavConstants[] getRiskNavConstants() { return riskNavConstants; }

    /** Whether the measure templates are applied (off in test mode). */
    private static boolean enabled = true;

    /**
     * Static switch read through `isEnabled` and `isDisabled`; setting it affects every caller in
     * the JVM.
     */
    public static void setEnabled(boolean value) {
        MdxMeasureTemplates.enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Plain negation of `isEnabled`, so the two never disagree.
     */
    public static boolean isDisabled() {
        return !isEnabled();
    }
}
