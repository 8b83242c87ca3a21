/*
 * Expands exposure placeholders in a Mondrian schema template into hidden SQL measures and visible
 * calculated members, split into short and long sides. Each apply method rewrites the template in
 * a fixed sequence of passes. A plain string replace turns a Both placeholder into one placeholder
 * per side. CaptionBuilder.substitute passes then turn those into XML, with caption parts filling
 * slots such as ${Type} and ${sql}. Later passes match text that earlier ones produce, so the
 * order matters; the public methods derive the allowed flag from the requested RiskMeasure set,
 * and no state is kept between calls.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.AbstractCaptionPart;
import com.solvirix.riskNav.mondrian.CaptionBuilder;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Class contains {@link String} templates for the mdx schema (see mondrian)
 */
public class ExposureMdxTemplates
{
  /**
   * Replaced as a literal string, not as a regex, in the first step of applyExposure.
   */
  private static final String                  allPlaceholder         =
    "${ExposureShortLongRawBoth}";
  /**
   * Two-line expansion of the Both placeholder; shortLongRawPattern then matches each line, with
   * group 1 set to Short or Long.
   */
  private static final String                  shortLongRawTemplate   =
    "${ExposureShortLongRaw(\'Short\')}\n" +
    "${ExposureShortLongRaw(\'Long\')}";
  /**
   * The lazy group 1 ends at the first ')}, so two placeholders on one line match separately.
   */
  private static final Pattern                 shortLongRawPattern    =
    Pattern.compile("\\$\\{ExposureShortLongRaw\\('(.*?)'\\)\\}");

  /**
   * Per side, two hidden summed measures: raw exposure from ${sql} and converted exposure from
   * ${sqlConv}, each with ${Type} in its name.
   */
  private static final String                  rawMeasureTemplate     =
    "<Measure name=\"Exposure RAW ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_EXPOSURE\" aggregator=\"sum\" visible=\"false\">\n" +
    "  <MeasureExpression><SQL dialect=\"generic\">${sql}</SQL></MeasureExpression>\n" +
    "</Measure>\n" +
    "<Measure name=\"Exposure Conv RAW ${Type}\" datatype=\"Numeric\" formatString=\"RISK_FRMT_EXPOSURE\" aggregator=\"sum\" visible=\"false\">\n" +
    "  <MeasureExpression><SQL dialect=\"generic\">${sqlConv}</SQL></MeasureExpression>\n" +
    "</Measure>\n";
  /**
   * The Both suffix keeps this pattern and shortLongCalcPattern from matching each other's
   * placeholders.
   */
  private static final Pattern                 shortLongCalcBothPattern =
    Pattern.compile("\\$\\{ExposureShortLongCalcBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
  private static final String                  shortLongCalcTemplate  =
    "${ExposureShortLongCalc(\'@{ShortCaption}\', \'Short\')}\n" +
    "${ExposureShortLongCalc(\'@{LongCaption}\',\'Long\')}";
  private static final Pattern                 shortLongCalcPattern   =
    Pattern.compile("\\$\\{ExposureShortLongCalc\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");

  /**
   * Per side, a member that picks converted or raw exposure by ${IsAllLevel} and divides by
   * RISK_SCALE_EXPOSURE, plus a variant that yields NaN when the converted value is empty but
   * Exposure RAW Is NaN is not.
   */
  private static final String                  calcMemberTemplate     =
    "<CalculatedMember name=\"Exposure Conv ${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
    "  <Formula>IIF(${IsAllLevel}, [Measures].[Exposure Conv RAW ${Type}], [Measures].[Exposure RAW ${Type}]) / RISK_SCALE_EXPOSURE</Formula>\n" +
    "</CalculatedMember>\n" +
    "<CalculatedMember name=\"Exposure Conv ${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
    "  <Formula>IIF(IsEmpty([Measures].[Exposure Conv RAW ${Type}]) AND NOT IsEmpty([Measures].[Exposure RAW Is NaN]), GetDoubleNaN(), [Measures].[Exposure Conv ${Type}])</Formula>\n" +
    "</CalculatedMember>\n";

  private static final String                  percRawPlaceholder     =
    "${ExposurePercRaw}";
  /**
   * Per row the SQL yields 'T' if either NaN column is non-null, else NULL; with the max
   * aggregator, any flagged row marks the whole cell.
   */
  private static final String                  percRawIsNaNMeasure    =
    "<Measure name=\"Exposure Perc RAW Is NaN\" datatype=\"String\" aggregator=\"max\" visible=\"false\">\n" +
    "    <MeasureExpression><SQL dialect=\"generic\">CASEWHEN(FACT_TABLE.EXPOSUREISNAN IS NULL AND FACT_TABLE.CONVERSIONISNAN IS NULL, NULL, \'T\')</SQL></MeasureExpression>\n" +
    "</Measure>";

  private static final Pattern                 percBothPattern        =
    Pattern.compile("\\$\\{ExposurePercBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}");
  private static final String                  percTemplate           =
    "${ExposurePerc(\'@{ShortCaption}\', \'Short\')}\n" +
    "${ExposurePerc(\'@{LongCaption}\', \'Long\')}";
  /**
   * The second argument is optional, so a one-caption form also matches and Matcher leaves group 2
   * null.
   */
  private static final Pattern                 percPattern            =
    Pattern.compile("\\$\\{ExposurePerc\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}");

  /**
   * ${Type} sits right after Conv and RAW with no space and is filled by a spacedGroup part; the
   * formulas pass the current Portfolio member name to RelativeToNLV.
   */
  private static final String                  percCalcMemberTemplate =
    "<CalculatedMember name=\"Exposure Perc Conv${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
    "  <Formula>RelativeToNLV([Measures].[Exposure Conv RAW${Type}], [Portfolio].CurrentMember.Name)</Formula>\n" +
    "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_EXPOSURE%&#39;\"/>\n" +
    "</CalculatedMember>\n" +
    "<CalculatedMember name=\"Exposure Perc Conv Handling NaN${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
    "  <Formula>RelativeToNLVHandlingNaN([Measures].[Exposure Conv RAW${Type}], [Portfolio].CurrentMember.Name, [Measures].[Exposure Perc RAW Is NaN])</Formula>\n" +
    "  <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;RISK_FRMT_PERC_EXPOSURE%&#39;\"/>\n" +
    "</CalculatedMember>";


  /**
   * Expands the exposure placeholders, enabled if one of the short/long delta dollars
   * measures is requested.
   *
   * @param template
   * @param measures
   */
  public String applyExposure(String template, Set<RiskMeasure> measures)
  {
    // The percentage measures also enable this expansion, since percCalcMemberTemplate's formulas
    // read the Exposure Conv RAW measures that the raw step here defines.
    return applyExposure(template, RiskMeasure.containsAtLeastOneAllowedMeasure(
      measures,
      RiskMeasure.DeltaDollarsShort,
      RiskMeasure.DeltaDollarsLong,
      RiskMeasure.DeltaDollarsPercShort,
      RiskMeasure.DeltaDollarsPercLong));
  }


  /**
   * Expands the exposure placeholders; if not allowed they are replaced by empty strings.
   */
  String applyExposure(String template, boolean allowed)
  {
    // start with expanding the Short-Long-Both template
    String result = template.replace(allPlaceholder, allowed ? shortLongRawTemplate + "" : "");

    // When not allowed, the only raw placeholders left are those written directly in the input,
    // and the passes below give them empty text.
    final CaptionBuilder builder = CaptionBuilder.getInstance();

    // first part mangling, the RAW measures
    AbstractCaptionPart part = new ExposureShortLongReplacer(this, "${sql}");
    // For 'Short', ${sql} becomes CASEWHEN((FACT_TABLE.SIZE) &#60; 0, FACT_TABLE.EXPOSURE, NULL),
    // and ${sqlConv} is the same with FACT_TABLE.EXPOSURE * FACT_TABLE.CONVERSION.
    AbstractCaptionPart partBoth = new ExposureConvShortLongReplacer(this, "${sqlConv}");
    // Order matters: the CalcBoth pass writes the ExposureShortLongCalc lines that the final pass
    // matches, so swapping them would leave those lines unexpanded.
    result = builder.substitute(result,
                                shortLongRawPattern,
                                allowed ? rawMeasureTemplate + "" : "",
                                CaptionBuilder.group("${Type}"), part,
                                partBoth);

    // second part mangling, the sum measures "Short" and "Long"
    result = builder.substitute(result,
                                shortLongCalcBothPattern, allowed ? shortLongCalcTemplate + "" : "",
                                CaptionBuilder.group("@{ShortCaption}"),
                                CaptionBuilder.group("@{LongCaption}"));

    // last part mangling, the calc member
    result = builder.substitute(result,
                                shortLongCalcPattern,
                                allowed ? calcMemberTemplate + "" : "",
                                CaptionBuilder.getDefaultCaption(),
                                CaptionBuilder.group("${Type}"));

    return result;
  }


  /**
   * Expands the percentage exposure placeholders, enabled if one of the short/long delta
   * dollars percentage measures is requested.
   *
   * @param template
   * @param measures
   */
  public String applyPercExposure(String template, Set<RiskMeasure> measures)
  {
    return applyPercExposure(
      template,
      RiskMeasure.containsAtLeastOneAllowedMeasure(
        measures,
        RiskMeasure.DeltaDollarsPercShort,
        RiskMeasure.DeltaDollarsPercLong));
  }


  /**
   * Expands the percentage exposure placeholders; only the Short/Long expansion depends on
   * {@code allowed}.
   *
   * @param template
   * @param allowed
   */
  String applyPercExposure(String template, boolean allowed)
  {
    // This runs regardless of allowed, so ${ExposurePercRaw} always gets the Is NaN measure.
    String result = template.replace(percRawPlaceholder, percRawIsNaNMeasure);
    // When allowed, ${ExposurePercBoth(...)} becomes two ExposurePerc lines, for the sides Short
    // and Long, with captions from its two quoted arguments; otherwise it gets empty text.
    result = CaptionBuilder.getInstance().substitute(result,
                                                     percBothPattern,
                                                     allowed ? percTemplate + "" : "",
                                                     CaptionBuilder.group("@{ShortCaption}"),
                                                     CaptionBuilder.group("@{LongCaption}"));

    // This template is applied whatever allowed is, so ExposurePerc placeholders written directly
    // in the input are expanded even when the flag is false.
    return CaptionBuilder.getInstance().substitute(result,
                                                   percPattern,
                                                   percCalcMemberTemplate,
                                                   CaptionBuilder.getDefaultCaption(),
                                                   CaptionBuilder.spacedGroup("${Type}"));
  }
}
