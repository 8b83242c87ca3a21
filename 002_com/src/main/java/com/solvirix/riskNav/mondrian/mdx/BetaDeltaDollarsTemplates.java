/*
 * Expands placeholder tokens in an MDX schema template into hidden SQL-backed measures and visible
 * calculated members for beta delta dollars and their percentage form. Expansion runs in layers. A
 * Both token becomes a pair of Short and Long call tokens, and each call token is then matched by
 * a regex and rewritten from an XML template through the CaptionReplacements helpers. Each layer
 * must run before the layer that consumes its output, so the order of steps in both replace
 * methods matters. Visible members refer to hidden RAW and Is NaN measures by name, so the
 * templates must stay in step with each other.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;
import java.util.regex.Pattern;

import static com.solvirix.riskNav.mondrian.CaptionReplacements.applyReplacers;
import static com.solvirix.riskNav.mondrian.CaptionReplacements.captionReplacer;
import static com.solvirix.riskNav.mondrian.CaptionReplacements.noFxReplacer;
import static com.solvirix.riskNav.mondrian.CaptionReplacements.spacePrefixed;

/**
 * Builders for BetaDeltaDollars measures.
 *
 */
public final class BetaDeltaDollarsTemplates {

  /**
   * Static helpers only; the class is not meant to be instantiated.
   */
  private BetaDeltaDollarsTemplates() {
  }

  /**
   * Allowed is true when the set holds any plain or percentage beta delta dollars measure, since
   * the percentage members also read the RAW measures built here.
   */
  public static String replaceBetaDeltaDollars(final String mdx, final Set<RiskMeasure> measures) {
    return replaceBetaDeltaDollars(mdx,
      RiskMeasure.containsAtLeastOneAllowedMeasure(measures, RiskMeasure.BetaDeltaDollarsShort, RiskMeasure.BetaDeltaDollarsLong, RiskMeasure.BetaDeltaDollarsPercShort, RiskMeasure.BetaDeltaDollarsPercLong));
  }

  /**
   * When templates are disabled, the RawBoth token is left in place, and the raw-call pattern is
   * rewritten with only the caption replacers instead of the type and SQL replacers. When
   * templates are enabled and allowed is false, both Both tokens become empty text, so no Short or
   * Long members are generated.
   */
  static String replaceBetaDeltaDollars(final String mdx, final boolean allowed) {
    final boolean disabled = MdxMeasureTemplates.isDisabled();
    String result = mdx;
    //1. invisible measures
    String from1 = "${BetaDeltaDollarsRawIsNaN}";
    String to1 = rawIsNanMeasures;
    // When enabled, the IsNaN token is expanded here and from1 is reassigned, so the shared
    // replace below handles RawBoth. When disabled, that shared replace expands IsNaN instead and
    // RawBoth is never touched.
    if (!disabled) {
      result = result.replace(from1, to1);
      from1 = "${BetaDeltaDollarsRawBoth}";
      to1 = allowed ? rawBothCalls : "";
    }
    result = result.replace(from1, to1);
    //1b. it's also an invisible measure
    result = result.replace("${BetaDeltaDollarsIsNaN}", isNanMemberTemplate);
    //2. invisible measures helper
    Pattern from7 = rawCallPattern;
    String to7 = rawMeasureTemplate;
    // The RAW calls emitted by rawBothCalls in step 1 are consumed here, so step 1 must run first.
    // Each call yields a plain and a converted hidden sum measure, with the type and the two SQL
    // bodies filled in by the replacers.
    if (!disabled) {
      result = com.solvirix.riskNav.mondrian.CaptionReplacements.applyReplacers(result, from7, to7,
        spacePrefixed("${Type}"), new BetaExposureCaseWhen("${sql}"), new BetaConvertedExposureCaseWhen("${convSql}"));
      //3. visible measures helper
      from7 = rawBothPattern;
      // bothCalls emits call tokens with caption placeholders, which step 4 later matches with
      // callPattern. An empty replacement drops the pair entirely.
      to7 = allowed ? bothCalls : "";
    }
    result = applyReplacers(result, from7, to7,
      noFxReplacer("@{ShortCaption}"), noFxReplacer("@{LongCaption}"));
    //4. visible measures
    result = applyReplacers(result, callPattern, memberTemplate, captionReplacer(),
      spacePrefixed("${Type}"));

    // Writes back the enabled state read at the start, but only when a current title is set.
    if (RiskNavConstants.getCurrentTitle() != null) {
      MdxMeasureTemplates.setEnabled(!disabled);
    }
    return result;
  }

  /**
   * Matches ${BetaDeltaDollarsRaw} or ${BetaDeltaDollarsRaw('Short')} and captures the optional
   * type. RawBoth and RawIsNaN do not match, because Raw must be followed by a parenthesis or a
   * closing brace.
   */
  private static final Pattern rawCallPattern = Pattern.compile("\\$\\{BetaDeltaDollarsRaw(?:\\('(.*?)'\\))?\\}");
  private static final String rawMeasureTemplate =
    "<Measure name=\"BetaDeltaDollars${Type} RAW\" aggregator=\"sum\" datatype=\"Numeric\" formatString=\"${RISK_FRMT_B_DELTADOLLARS}\" visible=\"false\">\n" +
      "    <MeasureExpression><SQL dialect=\"generic\">\n" +
      "        ${sql}\n" +
      "    </SQL></MeasureExpression>\n" +
      "</Measure>\n" +
      "<Measure name=\"BetaDeltaDollars${Type} Conv RAW\" aggregator=\"sum\" datatype=\"Numeric\" formatString=\"${RISK_FRMT_B_DELTADOLLARS}\" visible=\"false\">\n" +
      "    <MeasureExpression><SQL dialect=\"generic\">\n" +
      "        ${convSql}\n" +
      "    </SQL></MeasureExpression>\n" +
      "</Measure>\n";
  private static final String rawSqlTemplate = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.BETAPERCONTRACT))";
  private static final String convRawSqlTemplate = "CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.BETAPERCONTRACT * FACT_TABLE.CONVERSION))";
  private static final String rawBothToken = "${BetaDeltaDollarsRawBoth}";
  private static final String rawBothCalls = "${BetaDeltaDollarsRaw('Short')}\n${BetaDeltaDollarsRaw('Long')}";
  private static final String rawIsNanToken = "${BetaDeltaDollarsRawIsNaN}";
  /**
   * Hidden string flags aggregated with max. A row yields 'T' unless every listed NaN column is
   * null, so a cell's flag is non-empty when at least one contributing row had a NaN input.
   */
  private static final String rawIsNanMeasures =
    "<Measure name=\"BetaDeltaDollars RAW Is NaN\" aggregator=\"max\" datatype=\"String\" visible=\"false\">\n" +
      "    <MeasureExpression><SQL dialect=\"generic\">\n" +
      "        (CASEWHEN(FACT_TABLE.EXPOSUREISNAN IS NULL AND FACT_TABLE.BETAPERCONTRACTISNAN IS NULL, NULL, 'T'))\n" +
      "    </SQL></MeasureExpression>\n" +
      "</Measure>\n" +
      "<Measure name=\"BetaDeltaDollars Conv RAW Is NaN\" aggregator=\"max\" datatype=\"String\" visible=\"false\">\n" +
      "    <MeasureExpression><SQL dialect=\"generic\">\n" +
      "        (CASEWHEN(FACT_TABLE.EXPOSUREISNAN IS NULL AND FACT_TABLE.BETAPERCONTRACTISNAN IS NULL AND FACT_TABLE.EXPOSUREISNAN IS NULL, NULL, 'T'))\n" +
      "    </SQL></MeasureExpression>\n" +
      "</Measure>\n";
  private static final String isNanToken = "${BetaDeltaDollarsIsNaN}";
  /**
   * Chooses the converted or the plain NaN flag by the same IsAllLevel test the value members use,
   * so the flag matches the sum it guards.
   */
  private static final String isNanMemberTemplate =
    "<CalculatedMember name=\"BetaDeltaDollars Is NaN\" dimension=\"Measures\" visible=\"false\">\n" +
      "    <Formula>IIF(${IsAllLevel}, [Measures].[BetaDeltaDollars Conv RAW Is NaN], [Measures].[BetaDeltaDollars RAW Is NaN])</Formula>\n" +
      "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS}&#39;\"/>\n" +
      "</CalculatedMember>\n";
  /**
   * Captures two quoted arguments lazily and allows whitespace around the comma. For example,
   * ${BetaDeltaDollarsBoth('Short cap', 'Long cap')} yields the groups Short cap and Long cap.
   */
  private static final Pattern rawBothPattern = Pattern.compile("\\$\\{BetaDeltaDollarsBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
  private static final String bothCalls = "${BetaDeltaDollars('@{ShortCaption}', 'Short')}\n${BetaDeltaDollars('@{LongCaption}', 'Long')}";
  /**
   * The second argument is optional, and whitespace before the closing parenthesis is allowed. For
   * ${BetaDeltaDollars('@{ShortCaption}', 'Short')}, group 1 is the caption placeholder and group
   * 2 is Short. A parenthesis must follow the name, so Perc and Both tokens do not match.
   */
  private static final Pattern callPattern = Pattern.compile("\\$\\{BetaDeltaDollars\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\s*\\)\\}");
  /**
   * Emits two visible members per type. The first takes the converted RAW sum when the IsAllLevel
   * test holds, or the plain RAW sum otherwise, and divides it by the scale placeholder. The
   * second, Handling NaN, returns NaN when that value is empty but the Is NaN flag is set.
   */
  private static final String memberTemplate =
    "<CalculatedMember name=\"BetaDeltaDollars${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
      "    <Formula>IIF(${IsAllLevel}, [Measures].[BetaDeltaDollars${Type} Conv RAW], [Measures].[BetaDeltaDollars${Type} RAW]) / ${RISK_SCALE_B_DELTADOLLARS}</Formula>\n" +
      "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS}&#39;\"/>\n" +
      "</CalculatedMember>\n" +
      "<CalculatedMember name=\"BetaDeltaDollars${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
      "    <Formula>IIF([Measures].[BetaDeltaDollars${Type}] IS EMPTY AND NOT [Measures].[BetaDeltaDollars Is NaN] IS EMPTY, GetDoubleNaN(), [Measures].[BetaDeltaDollars${Type}])</Formula>\n" +
      "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS}&#39;\"/>\n" +
      "</CalculatedMember>\n";

  /**
   * Allowed only when a percentage measure is requested. The percentage members refer by name to
   * the Conv RAW and Conv RAW Is NaN measures that replaceBetaDeltaDollars emits.
   */
  public static String replaceBetaDeltaDollarsPerc(final String mdx, final Set<RiskMeasure> measures) {
    return replaceBetaDeltaDollarsPerc(mdx,
      RiskMeasure.containsAtLeastOneAllowedMeasure(measures, RiskMeasure.BetaDeltaDollarsPercShort, RiskMeasure.BetaDeltaDollarsPercLong));
  }

  /**
   * Unlike the plain variant, this ignores the disabled state. The Both token is expanded first so
   * that its output is caught by the call pattern that follows.
   */
  static String replaceBetaDeltaDollarsPerc(final String mdx, final boolean allowed) {
    //2
    final String to2 = allowed ? percBothCalls : "";
    String result =
      applyReplacers(mdx, percBothPattern, to2,
        noFxReplacer("@{ShortCaption}"), noFxReplacer("@{LongCaption}"));
    //1
    result = applyReplacers(result, percCallPattern, percMemberTemplate, captionReplacer(),
      spacePrefixed("${Type}"));
    return result;
  }

  private static final Pattern percBothPattern = Pattern.compile("\\$\\{BetaDeltaDollarsPercBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
  private static final String percBothCalls = "${BetaDeltaDollarsPerc('@{ShortCaption}', 'Short')}\n${BetaDeltaDollarsPerc('@{LongCaption}', 'Long')}";
  /**
   * Unlike callPattern, this allows no whitespace before the closing parenthesis.
   */
  private static final Pattern percCallPattern = Pattern.compile("\\$\\{BetaDeltaDollarsPerc\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");
  /**
   * The value member passes the converted RAW sum and the current portfolio name to RelativeToNLV.
   * The NaN variant also passes the converted Is NaN flag, and both formats end with a percent
   * sign.
   */
  private static final String percMemberTemplate =
    "<CalculatedMember name=\"BetaDeltaDollars Perc${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
      "    <Formula>RelativeToNLV([Measures].[BetaDeltaDollars${Type} Conv RAW], [Portfolio].CurrentMember.Name)</Formula>\n" +
      "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS_PERC}%&#39;\"/>\n" +
      "</CalculatedMember>\n" +
      "<CalculatedMember name=\"BetaDeltaDollars Perc${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
      "    <Formula>RelativeToNLVHandlingNaN([Measures].[BetaDeltaDollars${Type} Conv RAW], [Portfolio].CurrentMember.Name, [Measures].[BetaDeltaDollars Conv RAW Is NaN])</Formula>\n" +
      "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS_PERC}%&#39;\"/>\n" +
      "</CalculatedMember>\n";

}
