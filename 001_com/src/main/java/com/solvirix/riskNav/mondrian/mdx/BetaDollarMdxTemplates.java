/*
 * Expands beta-dollar placeholder tokens in a schema template string into Mondrian measure and
 * calculated-member XML. Each public method first decides, from the requested risk measures,
 * whether short and long members are wanted, then hands off to a package-level method that runs a
 * fixed series of literal replacements and CaptionBuilder pattern substitutions. "Both" tokens are
 * rewritten into a short and a long token, and a later pass turns each of those into typed XML, so
 * the passes must keep their order. When the measures are disabled the "Both" tokens become empty,
 * but the NaN helper measures are still inserted.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.CaptionBuilder;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Holds no per-instance state: every template and pattern is a static constant, and the instance
 * is only passed to the SQL replacers.
 */
public class BetaDollarMdxTemplates {

    private static final String betaRawBothPlaceholder = "${BetaDollarRawBoth}";
    /**
     * Replacement for ${BetaDollarRawBoth}; the two tokens are then matched by betaRawPattern with
     * the types Short and Long.
     */
    private static final String betaRawShortLongPlaceholders = "${BetaDollarRaw('Short')}\n${BetaDollarRaw('Long')}";
    private static final String betaRawIsNaNPlaceholder = "${BetaDollarRawIsNaN}";
    /**
     * Yields 'T' only for rows with a nonzero SIZE and a NaN exposure or beta flag; with the max
     * aggregator, a single flagged row marks the whole cell.
     */
    private static final String betaRawIsNaNMeasureXml = "<Measure name=\"BetaDollar RAW Is NaN\" datatype=\"String\" caption=\"BetaDollar is NaN\" aggregator=\"max\" visible=\"false\">\n" +
            "  <MeasureExpression>\n" +
            "      <SQL dialect=\"generic\">(CASEWHEN(FACT_TABLE.SIZE != 0.0 AND (FACT_TABLE.EXPOSUREISNAN = 'T' OR FACT_TABLE.BETAPERCONTRACTISNAN = 'T'), 'T', NULL))</SQL>\n" +
            "  </MeasureExpression>\n" +
            "</Measure>\n";
    /**
     * Zero-size rows give NULL rather than 0, so the cell stays empty, which the Handling NaN
     * member relies on. For example, SIZE 5, EXPOSURE 100 and ADJUSTEDBETA 1.2 give 120.
     */
    private static final String betaRawExposureSql = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, FACT_TABLE.EXPOSURE * FACT_TABLE.ADJUSTEDBETA)";
    /**
     * Same as the exposure SQL, multiplied by CONVERSION: with CONVERSION 0.5, the row above gives
     * 60.
     */
    private static final String betaRawConvSql = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.ADJUSTEDBETA * FACT_TABLE.CONVERSION))";
    /**
     * Matches both ${BetaDollarRaw} and ${BetaDollarRaw('Long')}; group 1 holds the quoted type
     * and is absent in the bare form.
     */
    private static final Pattern betaRawPattern = Pattern.compile("\\$\\{BetaDollarRaw(?:\\('(.*?)'\\))?\\}");
    /**
     * ${Type} is appended directly to the names, for example "BetaDollar Conv RAWLong", and must
     * match exactly what the calculated-member formulas reference.
     */
    private static final String betaRawMeasureTemplate = "<Measure name=\"BetaDollar RAW${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_DOLLARBETA\" aggregator=\"sum\" caption=\"Beta Dollars\" visible=\"false\">\n" +
            "  <MeasureExpression>\n" +
            "      <SQL dialect=\"generic\">${sql}</SQL>\n" +
            "  </MeasureExpression>\n" +
            "</Measure>\n" +
            "\n" +
            "<Measure name=\"BetaDollar Conv RAW${Type}\" aggregator=\"sum\" formatString=\"RISK_FRMT_DOLLARBETA\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" +
            "        ${convSql}\n" +
            "    </SQL></MeasureExpression>\n" +
            "</Measure>\n";

    private static final String betaPercRawPlaceholder = "${BetaDollarPercRaw}";
    /**
     * Unlike the raw NaN measure, this one also flags CONVERSIONISNAN, because the percentage
     * members use the converted value.
     */
    private static final String betaPercRawIsNaNMeasureXml = "<Measure name=\"BetaDollar Perc RAW Is NaN\" datatype=\"String\" caption=\"BetaDollar is NaN\" aggregator=\"max\" visible=\"false\">\n" +
            "  <MeasureExpression>\n" +
            "      <SQL dialect=\"generic\">(CASEWHEN(FACT_TABLE.SIZE != 0.0 AND (FACT_TABLE.EXPOSUREISNAN = 'T' OR FACT_TABLE.BETAPERCONTRACTISNAN = 'T' OR FACT_TABLE.CONVERSIONISNAN = 'T'), 'T', NULL))</SQL>\n" +
            "  </MeasureExpression>\n" +
            "</Measure>";
    /**
     * Captures the short caption in group 1 and the long caption in group 2.
     */
    private static final Pattern betaPercBothPattern = Pattern.compile("\\$\\{BetaDollarPercBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String betaPercShortLongPlaceholders = "${BetaDollarPerc('@{ShortCaption}', 'Short')}\n${BetaDollarPerc('@{LongCaption}', 'Long')}";
    /**
     * Group 1 is the caption and the optional group 2 is the type, as in
     * ${BetaDollarPerc('Caption', 'Short')}.
     */
    private static final Pattern betaPercPattern = Pattern.compile("\\$\\{BetaDollarPerc\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * References "BetaDollar Conv RAW${Type}", which only the raw expansion in
     * expandBetaDollarsTemplate produces, and "BetaDollar Perc RAW Is NaN", which comes from
     * ${BetaDollarPercRaw}.
     */
    private static final String betaPercCalcMemberTemplate = "<CalculatedMember name=\"BetaDollar Perc${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "    <Formula>RelativeToNLV([Measures].[BetaDollar Conv RAW${Type}], [Portfolio].CurrentMember.Name)</Formula>\n" +
            "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_DOLLARBETA%&#39;\"/>\n" +
            "</CalculatedMember>\n" +
            "<CalculatedMember name=\"BetaDollar Perc${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "    <Formula>RelativeToNLVHandlingNaN([Measures].[BetaDollar Conv RAW${Type}], [Portfolio].CurrentMember.Name, [Measures].[BetaDollar Perc RAW Is NaN])</Formula>\n" +
            "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_DOLLARBETA%&#39;\"/>\n" +
            "</CalculatedMember>";

    private static final Pattern betaDollarsBothPattern = Pattern.compile("\\$\\{BetaDollarsBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String betaDollarsShortLongPlaceholders = "${BetaDollars('@{ShortCaption}', 'Short')}\n${BetaDollars('@{LongCaption}', 'Long')}";
    private static final Pattern betaDollarsPattern = Pattern.compile("\\$\\{BetaDollars\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * The value is nonzero only at Portfolio level ordinal 1, where it is scaled by
     * RISK_SCALE_DOLLARBETA. ${IsAllLevel} is not filled by these substitutions and stays in the
     * output. The NaN variant returns NaN when the raw sum is empty but the NaN flag is set.
     */
    private static final String betaDollarsCalcMemberTemplate = "<CalculatedMember name=\"BetaDollar${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "    <Formula>\n" +
            "      IIF([Portfolio].CurrentMember.Level.Ordinal = 1,\n" +
            "        IIF(${IsAllLevel}, [Measures].[BetaDollar Conv RAW${Type}], [Measures].[BetaDollar RAW${Type}]) / RISK_SCALE_DOLLARBETA,\n" +
            "      0)\n" +
            "    </Formula>\n" +
            "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_DOLLARBETA&#39;\"/>\n" +
            "</CalculatedMember>\n" +
            "\n" +
            "<CalculatedMember name=\"BetaDollar${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
            "    <Formula>IIF(([Measures].[BetaDollar RAW${Type}] IS EMPTY AND NOT [Measures].[BetaDollar RAW Is NaN] IS EMPTY), GetDoubleNaN(), [Measures].[BetaDollar${Type}])</Formula>\n" +
            "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_DOLLARBETA&#39;\"/>\n" +
            "</CalculatedMember>\n";

    /**
     * Enables the members only for the two percentage measures.
     */
    public String expandBetaDollarPerc(String template, Set<RiskMeasure> riskMeasures) {
        boolean enabled = RiskMeasure.containsAtLeastOneAllowedMeasure(riskMeasures,
                RiskMeasure.BetaWeightedDeltaDollarsPercShort,
                RiskMeasure.BetaWeightedDeltaDollarsPercLong);
        return expandBetaDollarPercTemplate(template, enabled);
    }

    /**
     * Expands the ${BetaDollarPerc...} tokens. The short/long calculated members are only emitted
     * when {@code hasBetaPerc} is set; the raw NaN helper measure is always substituted.
     */
    String expandBetaDollarPercTemplate(String template, boolean hasBetaPerc) {
        String result = template.replace(betaPercRawPlaceholder, betaPercRawIsNaNMeasureXml);
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        // When disabled, the Both token is replaced with an empty string, so no short or long
        // percentage members are produced.
        result = captionBuilder.substitute(result, betaPercBothPattern, hasBetaPerc ? betaPercShortLongPlaceholders : "",
                CaptionBuilder.group("@{ShortCaption}"),
                CaptionBuilder.group("@{LongCaption}"));
        // Runs after the Both pass so that the short and long tokens it produced are expanded as
        // well.
        return captionBuilder.substitute(result, betaPercPattern, betaPercCalcMemberTemplate,
                CaptionBuilder.getDefaultCaption(), CaptionBuilder.group("${Type}"));
    }

    /**
     * The percentage measures also enable this expansion, since the percentage formulas reference
     * the Conv RAW measures built here.
     */
    public String expandBetaDollars(String template, Set<RiskMeasure> riskMeasures) {
        boolean enabled = RiskMeasure.containsAtLeastOneAllowedMeasure(riskMeasures,
                RiskMeasure.BetaWeightedDeltaDollarsShort,
                RiskMeasure.BetaWeightedDeltaDollarsLong,
                RiskMeasure.BetaWeightedDeltaDollarsPercShort,
                RiskMeasure.BetaWeightedDeltaDollarsPercLong);
        return expandBetaDollarsTemplate(template, enabled);
    }

    String expandBetaDollarsTemplate(String template, boolean hasBeta) {
        String shortLongPlaceholdersBothSub = hasBeta ? betaRawShortLongPlaceholders : "";
        // String.replace rewrites every occurrence; a template without these placeholders passes
        // through unchanged.
        String result = template.replace(betaRawBothPlaceholder, shortLongPlaceholdersBothSub)
                .replace(betaRawIsNaNPlaceholder, betaRawIsNaNMeasureXml);
        CaptionBuilder captionBuilder = CaptionBuilder.getInstance();
        // The raw measures are expanded before the short/long members
        // The two replacers fill ${sql} and ${convSql} inside each expanded raw measure.
        result = captionBuilder.substitute(result, betaRawPattern, betaRawMeasureTemplate, CaptionBuilder.group("${Type}"), new AdjustedBetaReplacer(this, "${sql}"), new AdjustedBetaConvReplacer(this, "${convSql}"));
        Pattern pattern = betaDollarsBothPattern;
        String shortLongPlaceholders = hasBeta ? betaDollarsShortLongPlaceholders : "";
        // This step splits the BetaDollarsBoth token into its short and long calculated-member
        // tokens.
        result = captionBuilder.substitute(result, pattern, shortLongPlaceholders, CaptionBuilder.group("@{ShortCaption}"), CaptionBuilder.group("@{LongCaption}"));
        // Expands both the tokens from the previous pass and any written directly in the template:
        // ${BetaDollars('X', 'Short')} yields "BetaDollarShort" and "BetaDollarShort Handling
        // NaN".
        result = captionBuilder.substitute(result, betaDollarsPattern, betaDollarsCalcMemberTemplate, CaptionBuilder.getDefaultCaption(), CaptionBuilder.group("${Type}"));
        if (RiskNavConstants.getSharedIntArray() != null) {
            MdxMeasureTemplates.setRiskNavConstants(new RiskNavConstants[1]);
        }
        return result;
    }
}
