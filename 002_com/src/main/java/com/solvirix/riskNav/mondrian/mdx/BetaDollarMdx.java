/*
 * Expands placeholder tokens in a Mondrian schema template into measure and calculated-member XML
 * for beta-weighted dollar values and their percentage variants. Each public entry point turns the
 * requested RiskMeasure set into a flag, and the package-private overload runs ordered string and
 * regex passes. In these passes, earlier passes emit tokens that later passes consume. Tokens for
 * an omitted group are replaced with empty text, while the hidden NaN helper measures are always
 * inserted.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.CaptionReplacements;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Renders Beta-weighted dollar related MDX snippets in the schema template.
 */
public final class BetaDollarMdx {

    /**
     * Private constructor: the class only has static members and is not instantiated.
     */
    private BetaDollarMdx() {
    }

    /**
     * Runs the passes in sequence. The raw-both token becomes two BetaDollarRaw tokens or nothing,
     * and the raw NaN token becomes its measure. Each BetaDollarRaw token becomes two hidden sum
     * measures, and each BetaDollars token becomes two calculated members. A pass must follow the
     * one that emits its tokens: ${BetaDollarRawBoth} yields ${BetaDollarRaw('Short')}, which only
     * the later RAW_TOKEN_PATTERN pass expands.
     */
    static String applyDollarMeasures(String mdx, boolean includeDollars) {
        // Decides whether the raw-token pass runs and which pattern and template the caption pass
        // below receives.
        final boolean disabled = MdxMeasureTemplates.isDisabled();

        // Generate the proper combination of the two standard shortLong rawValue measures
        mdx = mdx.replace(RAW_BOTH_TOKEN, includeDollars ? RAW_SHORT_LONG_TEMPLATE : "");

        // Add the RAW Is NaN measure
        mdx = mdx.replace(RAW_IS_NAN_TOKEN, RAW_IS_NAN_MEASURE);

        // When disabled, the rawValue tokens are expanded with the caption parameters below
        Pattern bothPattern = RAW_TOKEN_PATTERN;
        // Defaults for the disabled case; they are overwritten only when the raw-token pass runs.
        String bothTemplate = RAW_MEASURE_TEMPLATE;
        if (!disabled) {
            // Process the standard shortLong rawValue measures
            mdx = CaptionReplacements.applyReplacers(mdx, RAW_TOKEN_PATTERN, RAW_MEASURE_TEMPLATE,
                      CaptionReplacements.noFxReplacer("${Type}"),
                      new AdjustedBetaExposureCaseWhen("${sql}"),
                      new AdjustedBetaConvertedExposureCaseWhen("${convSql}"));

            // Generate the proper combination of the two standard shortLong Dollar measures
            bothPattern = DOLLARS_BOTH_PATTERN;
            // The template is empty when dollars are not requested, so BetaDollarsBoth tokens
            // yield no BetaDollars tokens for the final pass.
            bothTemplate = includeDollars ? DOLLARS_SHORT_LONG_TEMPLATE : "";
        }
        // For ${BetaDollarsBoth('A', 'B')} the two quoted captions are captured as groups 1 and 2,
        // and the two replacers are given the @{ShortCaption} and @{LongCaption} placeholders.
        mdx = CaptionReplacements.applyReplacers(mdx, bothPattern, bothTemplate,
                CaptionReplacements.noFxReplacer("@{ShortCaption}"),
                CaptionReplacements.noFxReplacer("@{LongCaption}"));

        // Process the standard shortLong Dollar measures
        mdx = CaptionReplacements.applyReplacers(mdx, DOLLARS_TOKEN_PATTERN, DOLLAR_MEMBER_TEMPLATE,
                  CaptionReplacements.captionReplacer(),
                  CaptionReplacements.noFxReplacer("${Type}"));
        return mdx;
    }

    /**
     * Any of the four measures, the percentage ones included, turns the dollar output on. The
     * percentage members refer to the BetaDollar Conv RAW measures, and the raw-both expansion
     * emits those only when this flag is true.
     */
    public static String applyDollarMeasures(final String mdx, final Set<RiskMeasure> riskMeasure) {
        final boolean show = RiskMeasure.containsAtLeastOneAllowedMeasure(riskMeasure,
                                                                          RiskMeasure.BetaWeightedDeltaDollarsShort,
                                                                          RiskMeasure.BetaWeightedDeltaDollarsLong,
                                                                          RiskMeasure.BetaWeightedDeltaDollarsPercShort,
                                                                          RiskMeasure.BetaWeightedDeltaDollarsPercLong);
        return applyDollarMeasures(mdx, show);
    }

    /**
     * Works in two stages. First, a PercBoth token becomes BetaDollarPerc tokens typed 'Short' and
     * 'Long', or nothing when includePercs is false. Then each BetaDollarPerc token expands into a
     * plain member and a NaN-handling member. The Perc NaN measure is inserted whatever
     * includePercs is.
     */
    static String applyPercMeasures(String mdx, boolean includePercs) {
        // Add the Perc RAW Is NaN measure
        mdx = mdx.replace(PERC_RAW_TOKEN, PERC_RAW_IS_NAN_MEASURE);

        mdx = CaptionReplacements.applyReplacers(mdx, PERC_BOTH_PATTERN, includePercs ? PERC_SHORT_LONG_TEMPLATE : "",
                CaptionReplacements.noFxReplacer("@{ShortCaption}"),
                CaptionReplacements.noFxReplacer("@{LongCaption}"));
        // Runs after the both-pass so its emitted tokens get expanded. A one-argument
        // ${BetaDollarPerc('caption')} also matches, with group 2 unset.
        mdx = CaptionReplacements.applyReplacers(mdx, PERC_TOKEN_PATTERN, PERC_MEMBER_TEMPLATE,
                CaptionReplacements.captionReplacer(),
                CaptionReplacements.noFxReplacer("${Type}"));
        return mdx;
    }

    /**
     * Only the two percentage measures enable these members.
     */
    public static String applyPercMeasures(final String mdx, final Set<RiskMeasure> riskMeasure) {
        final boolean show = RiskMeasure.containsAtLeastOneAllowedMeasure(riskMeasure,
                                                                           RiskMeasure.BetaWeightedDeltaDollarsPercShort,
                                                                           RiskMeasure.BetaWeightedDeltaDollarsPercLong);
        return applyPercMeasures(mdx, show);
    }

    private static final String RAW_BOTH_TOKEN = "${BetaDollarRawBoth}";
    private static final String RAW_SHORT_LONG_TEMPLATE = "${BetaDollarRaw('Short')}\n"
            + "${BetaDollarRaw('Long')}";
    private static final String RAW_IS_NAN_TOKEN = "${BetaDollarRawIsNaN}";
    /**
     * Hidden string measure. Aggregating with max yields 'T' when any fact row with non-zero size
     * flags a NaN exposure or beta, and null otherwise. The Handling NaN dollar members test it
     * for emptiness.
     */
    private static final String RAW_IS_NAN_MEASURE =
            "<Measure name=\"BetaDollar RAW Is NaN\" datatype=\"String\" caption=\"BetaDollar is NaN\" aggregator=\"max\" visible=\"false\">\n"
            + "  <MeasureExpression>\n"
            + "      <SQL dialect=\"generic\">(CASEWHEN(FACT_TABLE.SIZE != 0.0 AND (FACT_TABLE.EXPOSUREISNAN = 'T' OR FACT_TABLE.BETAPERCONTRACTISNAN = 'T'), 'T', NULL))</SQL>\n"
            + "  </MeasureExpression>\n"
            + "</Measure>\n";
    private static final String SQL_EXPOSURE = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, FACT_TABLE.EXPOSURE * FACT_TABLE.ADJUSTEDBETA)";
    private static final String SQL_EXPOSURE_CONVERSION = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, "
            + "(FACT_TABLE.EXPOSURE * FACT_TABLE.ADJUSTEDBETA * FACT_TABLE.CONVERSION))";

    /**
     * Matches ${BetaDollarRaw} or ${BetaDollarRaw('x')} and captures x in group 1. It skips
     * ${BetaDollarRawBoth} and ${BetaDollarRawIsNaN} because '(' or '}' must follow the name.
     */
    private static final Pattern RAW_TOKEN_PATTERN =
            Pattern.compile("\\$\\{BetaDollarRaw(?:\\('(.*?)'\\))?\\}");
    /**
     * Per raw token, two hidden summed measures: one takes ${sql} and one takes ${convSql}, both
     * filled by the case-when replacers. ${Type} keeps the Short and Long copies apart by name.
     */
    private static final String RAW_MEASURE_TEMPLATE =
            "<Measure name=\"BetaDollar RAW${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_DOLLARBETA\" aggregator=\"sum\" caption=\"Beta Dollars\" visible=\"false\">\n"
            + "  <MeasureExpression>\n"
            + "      <SQL dialect=\"generic\">${sql}</SQL>\n"
            + "  </MeasureExpression>\n"
            + "</Measure>\n"
            + "\n"
            + "<Measure name=\"BetaDollar Conv RAW${Type}\" aggregator=\"sum\" formatString=\"RISK_FRMT_DOLLARBETA\" visible=\"false\">\n"
            + "    <MeasureExpression><SQL dialect=\"generic\">\n"
            + "        ${convSql}\n"
            + "    </SQL></MeasureExpression>\n"
            + "</Measure>\n";
    private static final String PERC_RAW_TOKEN = "${BetaDollarPercRaw}";
    /**
     * Like the dollar NaN measure, but it also flags rows whose conversion is NaN, since the
     * percentage formulas use the converted raw measure.
     */
    private static final String PERC_RAW_IS_NAN_MEASURE =
            "<Measure name=\"BetaDollar Perc RAW Is NaN\" datatype=\"String\" caption=\"BetaDollar is NaN\" aggregator=\"max\" visible=\"false\">\n"
            + "  <MeasureExpression>\n"
            + "      <SQL dialect=\"generic\">(CASEWHEN(FACT_TABLE.SIZE != 0.0 AND (FACT_TABLE.EXPOSUREISNAN = 'T' OR FACT_TABLE.BETAPERCONTRACTISNAN = 'T' OR FACT_TABLE.CONVERSIONISNAN = 'T'), 'T', NULL))</SQL>\n"
            + "  </MeasureExpression>\n"
            + "</Measure>";

    private static final Pattern PERC_BOTH_PATTERN =
            Pattern.compile("\\$\\{BetaDollarPercBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String PERC_SHORT_LONG_TEMPLATE =
            "${BetaDollarPerc('@{ShortCaption}', 'Short')}\n"
            + "${BetaDollarPerc('@{LongCaption}', 'Long')}";
    private static final Pattern PERC_TOKEN_PATTERN =
            Pattern.compile("\\$\\{BetaDollarPerc\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * Two members per type: RelativeToNLV of the converted raw measure for the current portfolio,
     * and a variant that also takes the Perc RAW Is NaN measure.
     */
    private static final String PERC_MEMBER_TEMPLATE =
            "<CalculatedMember name=\"BetaDollar Perc${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"
            + "    <Formula>RelativeToNLV([Measures].[BetaDollar Conv RAW${Type}], [Portfolio].CurrentMember.Name)</Formula>\n"
            + "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_DOLLARBETA%&#39;\"/>\n"
            + "</CalculatedMember>\n"
            + "<CalculatedMember name=\"BetaDollar Perc${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"
            + "    <Formula>RelativeToNLVHandlingNaN([Measures].[BetaDollar Conv RAW${Type}], [Portfolio].CurrentMember.Name, [Measures].[BetaDollar Perc RAW Is NaN])</Formula>\n"
            + "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_DOLLARBETA%&#39;\"/>\n"
            + "</CalculatedMember>";

    private static final Pattern DOLLARS_BOTH_PATTERN =
            Pattern.compile("\\$\\{BetaDollarsBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
    private static final String DOLLARS_SHORT_LONG_TEMPLATE =
            "${BetaDollars('@{ShortCaption}', 'Short')}\n"
            + "${BetaDollars('@{LongCaption}', 'Long')}";
    private static final Pattern DOLLARS_TOKEN_PATTERN =
            Pattern.compile("\\$\\{BetaDollars\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
    /**
     * The first member is non-zero only at portfolio level ordinal 1. There it picks the converted
     * or unconverted raw sum through ${IsAllLevel} and divides by RISK_SCALE_DOLLARBETA. The
     * second member returns NaN when the raw sum is empty but the NaN flag is set, and otherwise
     * returns the first member.
     */
    private static final String DOLLAR_MEMBER_TEMPLATE =
            "<CalculatedMember name=\"BetaDollar${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"
            + "    <Formula>\n"
            + "      IIF([Portfolio].CurrentMember.Level.Ordinal = 1,\n"
            + "        IIF(${IsAllLevel}, [Measures].[BetaDollar Conv RAW${Type}], [Measures].[BetaDollar RAW${Type}]) / RISK_SCALE_DOLLARBETA,\n"
            + "      0)\n"
            + "    </Formula>\n"
            + "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_DOLLARBETA&#39;\"/>\n"
            + "</CalculatedMember>\n"
            + "\n"
            + "<CalculatedMember name=\"BetaDollar${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n"
            + "    <Formula>IIF(([Measures].[BetaDollar RAW${Type}] IS EMPTY AND NOT [Measures].[BetaDollar RAW Is NaN] IS EMPTY), GetDoubleNaN(), [Measures].[BetaDollar${Type}])</Formula>\n"
            + "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_DOLLARBETA&#39;\"/>\n"
            + "</CalculatedMember>\n";
}
