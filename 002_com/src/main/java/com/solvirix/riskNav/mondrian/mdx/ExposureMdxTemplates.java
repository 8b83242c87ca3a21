/*
 * Expands exposure placeholders in a Mondrian schema string into XML measure and calculated-member
 * definitions, in two passes per group: a "Both" tag is first rewritten into one Short and one
 * Long tag, then a regex pass replaces each side tag with a template filled by the caption
 * replacers. applyExposureMeasures and applyPercMeasures decide from the requested RiskMeasure set
 * whether templates are emitted or tags are blanked, then delegate to the package-visible
 * apply...Templates methods, which take that flag directly. The percent members reference the
 * "Exposure Conv RAW" measures emitted by the exposure pass.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.CaptionReplacements;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;
import java.util.regex.Pattern;

public final class ExposureMdxTemplates {

    private static final String shortLongRawBothTag =
            "${ExposureShortLongRawBoth}";

    // @formatter:off
    private static final String shortLongRawTemplate =
            "${ExposureShortLongRaw('Short')}\n${ExposureShortLongRaw('Long')}";

    /**
     * Each side yields two hidden summed measures, a raw one and a converted one; their names are
     * the ones the calculated members below refer to, so renaming one here means renaming it in
     * convCalcMemberTemplate and percCalcMemberTemplate too.
     */
    private static final String rawMeasureTemplate =
            "<Measure name=\"Exposure RAW ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_EXPOSURE\" aggregator=\"sum\" visible=\"false\">\n"+
            "  <MeasureExpression><SQL dialect=\"generic\">${sql}</SQL></MeasureExpression>\n"+
            "</Measure>\n"+
            "<Measure name=\"Exposure Conv RAW ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_EXPOSURE\" aggregator=\"sum\" visible=\"false\">\n"+
            "  <MeasureExpression><SQL dialect=\"generic\">${sqlConv}</SQL></MeasureExpression>\n"+
            "</Measure>\n";

    /**
     * Group 1 captures the quoted side; the lazy .*? stops at the first closing quote followed by
     * ")}", so two tags on one line are matched separately.
     */
    private static final Pattern shortLongRawPattern = Pattern.compile(
            "\\$\\{ExposureShortLongRaw\\('(.*?)'\\)\\}");

    /**
     * The single-side pattern cannot match this two-caption form because it requires "(" right
     * after "Calc", so the two passes never claim the same tag.
     */
    private static final Pattern shortLongCalcBothPattern = Pattern.compile(
            "\\$\\{ExposureShortLongCalcBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");

    private static final String shortLongCalcTemplate =
            "${ExposureShortLongCalc('@{ShortCaption}', 'Short')}\n${ExposureShortLongCalc('@{LongCaption}','Long')}";

    private static final Pattern shortLongCalcPattern = Pattern.compile(
            "\\$\\{ExposureShortLongCalc\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");

    /**
     * The first member takes the converted raw measure unless ${IsAllLevel} holds, then divides by
     * RISK_SCALE_EXPOSURE; the second returns NaN only when the converted value is empty yet the
     * "Exposure RAW Is NaN" flag is set, and otherwise defers to the first.
     */
    private static final String convCalcMemberTemplate =
            "<CalculatedMember name=\"Exposure Conv ${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"+
            "  <Formula>IIF(${IsAllLevel}, [Measures].[Exposure Conv RAW ${Type}], [Measures].[Exposure RAW ${Type}]) / RISK_SCALE_EXPOSURE</Formula>\n"+
            "</CalculatedMember>\n" +

            "<CalculatedMember name=\"Exposure Conv ${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"+
            "  <Formula>IIF(IsEmpty([Measures].[Exposure Conv RAW ${Type}]) AND NOT IsEmpty([Measures].[Exposure RAW Is NaN]), GetDoubleNaN(), [Measures].[Exposure Conv ${Type}])</Formula>\n"+
            "</CalculatedMember>\n";

    private static final String percRawTag =
            "${ExposurePercRaw}";

    /**
     * Each fact row yields 'T' when either NaN column is non-null and NULL otherwise; with the max
     * aggregator a cell shows 'T' if any of its rows is flagged and stays empty if none is.
     */
    private static final String percRawIsNaNMeasure =
            "<Measure name=\"Exposure Perc RAW Is NaN\" datatype=\"String\" aggregator=\"max\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">CASEWHEN(FACT_TABLE.EXPOSUREISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, 'T')</SQL></MeasureExpression>\n" +
            "</Measure>";

    private static final Pattern percBothPattern = Pattern.compile(
            "\\$\\{ExposurePercBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");

    private static final String percTemplate =
            "${ExposurePerc('@{ShortCaption}', 'Short')}\n${ExposurePerc('@{LongCaption}', 'Long')}";

    /**
     * The second quoted argument is optional, so a one-argument tag such as
     * ${ExposurePerc('Caption')} also matches, with group 2 null.
     */
    private static final Pattern percPattern = Pattern.compile(
            "\\$\\{ExposurePerc\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");

    /**
     * These names join ${Type} without a space, unlike the exposure templates, and are filled with
     * spacePrefixed rather than noFxReplacer.
     */
    private static final String percCalcMemberTemplate =
            "<CalculatedMember name=\"Exposure Perc Conv${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"+
            "  <Formula>RelativeToNLV([Measures].[Exposure Conv RAW${Type}], [Portfolio].CurrentMember.Name)</Formula>\n"+
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_EXPOSURE%&#39;\"/>\n" +
            "</CalculatedMember>\n"+

            "<CalculatedMember name=\"Exposure Perc Conv Handling NaN${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"+
            "  <Formula>RelativeToNLVHandlingNaN([Measures].[Exposure Conv RAW${Type}], [Portfolio].CurrentMember.Name, [Measures].[Exposure Perc RAW Is NaN])</Formula>\n"+
            "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_EXPOSURE%&#39;\"/>\n" +
            "</CalculatedMember>";
            // @formatter:on

    private ExposureMdxTemplates() {
    }

    public static String applyExposureMeasures(String content, Set<RiskMeasure> measures) {

        // Percent measures count too because the percent members reference the Exposure Conv RAW
        // measures produced here; requesting only DeltaDollarsPercShort still needs them.
        var hasExposure = RiskMeasure.containsAtLeastOneAllowedMeasure(measures, RiskMeasure.DeltaDollarsShort,
                RiskMeasure.DeltaDollarsLong, RiskMeasure.DeltaDollarsPercShort, RiskMeasure.DeltaDollarsPercLong);

        return applyExposureTemplates(content, hasExposure);
    }

    @SuppressWarnings("squid:S5361")
    static String applyExposureTemplates(String content, boolean hasExposure) {
        var isTestMode = MdxMeasureTemplates.isDisabled();

        // measures
        content = content.replace(shortLongRawBothTag, hasExposure ? shortLongRawTemplate : "");

        // With hasExposure false the template is empty, so any side tags written directly in the
        // content are removed as well.
        content = CaptionReplacements.applyReplacers(content, shortLongRawPattern, hasExposure ? rawMeasureTemplate : "",
                CaptionReplacements.noFxReplacer("${Type}"),
                new ExposureByType("${sql}"),
                new ConvertedExposureByType("${sqlConv}"));

        // calculated measures
        content = CaptionReplacements.applyReplacers(content, shortLongCalcBothPattern, hasExposure ? shortLongCalcTemplate : "",
                CaptionReplacements.noFxReplacer("@{ShortCaption}"),
                CaptionReplacements.noFxReplacer("@{LongCaption}"));

        // Runs after the CalcBoth pass because that pass produces the tags matched here; the
        // caption replacer fills @{caption} in both members.
        content = CaptionReplacements.applyReplacers(content, shortLongCalcPattern, hasExposure ? convCalcMemberTemplate : "",
                CaptionReplacements.captionReplacer(),
                CaptionReplacements.noFxReplacer("${Type}"));

        if (isTestMode)
            RiskNavConstants.setCurrentTitle("erkXwb");

        return content;
    }

    public static String applyPercMeasures(String content, Set<RiskMeasure> measures) {

        var hasPerc = RiskMeasure.containsAtLeastOneAllowedMeasure(measures, RiskMeasure.DeltaDollarsPercShort,
                RiskMeasure.DeltaDollarsPercLong);

        return applyPercTemplates(content, hasPerc);
    }

    /**
     * The NaN flag measure is inserted whether or not hasPerc is set, since the percent
     * NaN-handling member reads it.
     */
    static String applyPercTemplates(String content, boolean hasPerc) {

        // measures
        content = content.replace(percRawTag, percRawIsNaNMeasure);

        // calculated measures
        content = CaptionReplacements.applyReplacers(content, percBothPattern, hasPerc ? percTemplate : "",
                CaptionReplacements.noFxReplacer("@{ShortCaption}"),
                CaptionReplacements.noFxReplacer("@{LongCaption}"));

        // This template is applied regardless of hasPerc, so ExposurePerc tags written directly in
        // the content still expand when hasPerc is false; only the Both tag is dropped then.
        content = CaptionReplacements.applyReplacers(content, percPattern, percCalcMemberTemplate,
                CaptionReplacements.captionReplacer(),
                CaptionReplacements.spacePrefixed("${Type}"));

        return content;
    }
}
