/*
 * Expands beta delta dollars placeholders in schema/MDX text into Mondrian measure and
 * calculated-member XML. applyRawMeasures and applyPercMeasures reduce the requested measures to
 * one flag that says whether any allowed Short/Long measure is present. The build methods then
 * rewrite the text in a fixed order: literal String.replace for the plain tokens, then
 * CaptionBuilder substitutions driven by the regex patterns. Each "Both" token expands into
 * per-side tokens that a later substitution in the same call consumes, so moving a step earlier
 * leaves tokens unexpanded. Tokens such as ${RISK_FRMT_B_DELTADOLLARS} and ${IsAllLevel} are not
 * filled here.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.mondrian.CaptionBuilder;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * MDX parts for Beta Delta Dollars measures (BetaDeltaDollars, perc variants,
 * raw measures and NaN members).
 */
public class BetaDeltaDollarsMdx {

	/**
	 * Literal token; every occurrence is replaced by the two hidden NaN flag measures below.
	 */
	private static final String BETA_DELTA_DOLLARS_RAW_NAN_MEASURES = "${BetaDeltaDollarsRawIsNaN}" ;

	/**
	 * Each measure gives 'T' for a fact row with an EXPOSUREISNAN or BETAPERCONTRACTISNAN value
	 * and NULL otherwise. With aggregator max, the cell is 'T' when any row beneath it is flagged
	 * and empty when none is.
	 */
	private static final String BETA_DELTA_DOLLARS_RAW_NAN_MEMBERS_TEMPLATE = 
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

	/**
	 * Beta-weighted exposure per row: NULL when SIZE is 0.0, otherwise EXPOSURE times
	 * BETAPERCONTRACT. The Conv form below also multiplies by CONVERSION.
	 */
	private static final String TWO_BETA_DELTA_DOLLARS_EXPOSURE = 
			"CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.BETAPERCONTRACT))" ;

	private static final String TWO_BETA_DELTA_DOLLARS_CONV_EXPOSURE = 
			"CASEWHEN(FACT_TABLE.SIZE = 0.0, NULL, (FACT_TABLE.EXPOSURE * FACT_TABLE.BETAPERCONTRACT * FACT_TABLE.CONVERSION))" ;

	private static final String BETA_DELTA_DOLLAR_MEASURES_RAW_BOTH = "${BetaDeltaDollarsRawBoth}" ;
	/**
	 * Expansion of the raw "both" token: one raw token per side, which the
	 * BETA_DELTA_DOLLARS_RAW_PATTERN substitution then consumes.
	 */
	private static final String BETA_DELTA_DOLLAR_MEASURES_RAW_BOTH_VALUED = "${BetaDeltaDollarsRaw('Short')}\n"+
			                                           "${BetaDeltaDollarsRaw('Long')}" ;

	/**
	 * Matches ${BetaDeltaDollarsRaw} or ${BetaDeltaDollarsRaw('Short')}; group 1 holds the
	 * optional type text.
	 */
	private static final Pattern BETA_DELTA_DOLLARS_RAW_PATTERN = Pattern.compile( "\\$\\{BetaDeltaDollarsRaw(?:\\('(.*?)'\\))?\\}" ) ;

	/**
	 * Produces two hidden summed measures per type, a plain one and a Conv one, whose SQL comes
	 * from the ${sql} and ${convSql} parts.
	 */
	private static final String BETA_DELTA_DOLLARS_RAW_RAW_TEMPLATE = 
			"<Measure name=\"BetaDeltaDollars${Type} RAW\" aggregator=\"sum\" datatype=\"Numeric\" formatString=\"${RISK_FRMT_B_DELTADOLLARS}\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" + 
            "        ${sql}\n" + 
            "    </SQL></MeasureExpression>\n" + 
            "</Measure>\n" +
            "<Measure name=\"BetaDeltaDollars${Type} Conv RAW\" aggregator=\"sum\" datatype=\"Numeric\" formatString=\"${RISK_FRMT_B_DELTADOLLARS}\" visible=\"false\">\n" +
            "    <MeasureExpression><SQL dialect=\"generic\">\n" + 
            "        ${convSql}\n" + 
            "    </SQL></MeasureExpression>\n" + 
            "</Measure>\n" ;

	private static final String BETA_DELTA_DOLLARS_IS_NAN_MEASURES = "${BetaDeltaDollarsIsNaN}" ;

	private static final String BETA_DELTA_DOLLARS_IS_NAN_MEMBER_TEMPLATE = 
			"<CalculatedMember name=\"BetaDeltaDollars Is NaN\" dimension=\"Measures\" visible=\"false\">\n" +
	        "    <Formula>IIF(${IsAllLevel}, [Measures].[BetaDeltaDollars Conv RAW Is NaN], [Measures].[BetaDeltaDollars RAW Is NaN])</Formula>\n" +
	        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS}&#39;\"/>\n" +
	        "</CalculatedMember>\n";

	/**
	 * Both groups are required. ${BetaDeltaDollarsBoth('S cap', 'L cap')} gives group 1 "S cap"
	 * and group 2 "L cap", which fill @{ShortCaption} and @{LongCaption}.
	 */
	private static final Pattern BETA_DELTA_DOLLARS_BOTH_PATTERN = Pattern.compile( "\\$\\{BetaDeltaDollarsBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}" ) ;

	private static final String BETA_DELTA_DOLLARS_BOTH_TEMPLATE = "${BetaDeltaDollars('@{ShortCaption}', 'Short')}\n"+
			                                                    "${BetaDeltaDollars('@{LongCaption}', 'Long')}" ;

	/**
	 * Group 1 is the caption and group 2 the optional type, so ${BetaDeltaDollars('Beta $')} also
	 * matches, with no type.
	 */
	private static final Pattern BETA_DELTA_DOLLARS_TEMPLATE_PATTERN = Pattern.compile( "\\$\\{BetaDeltaDollars\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\s*\\)\\}" ) ;

	/**
	 * The first member divides the Conv or plain raw value by the scale. The Handling NaN member
	 * returns GetDoubleNaN() when that value is empty but the NaN flag is set, so a NaN input
	 * shows as NaN rather than as a blank.
	 */
	private static final String BETA_DELTA_DOLLARS_NAN_MEMBER_TEMPLATE =
			"<CalculatedMember name=\"BetaDeltaDollars${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
	        "    <Formula>IIF(${IsAllLevel}, [Measures].[BetaDeltaDollars${Type} Conv RAW], [Measures].[BetaDeltaDollars${Type} RAW]) / ${RISK_SCALE_B_DELTADOLLARS}</Formula>\n" +
	        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS}&#39;\"/>\n" +
	        "</CalculatedMember>\n" +
	        "<CalculatedMember name=\"BetaDeltaDollars${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
	        "    <Formula>IIF([Measures].[BetaDeltaDollars${Type}] IS EMPTY AND NOT [Measures].[BetaDeltaDollars Is NaN] IS EMPTY, GetDoubleNaN(), [Measures].[BetaDeltaDollars${Type}])</Formula>\n" +
	        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS}&#39;\"/>\n" +
	        "</CalculatedMember>\n";

	private static final Pattern BETA_DELTA_DOLLARS_PERC_BOTH_PATTERN = Pattern.compile( "\\$\\{BetaDeltaDollarsPercBoth\\('(.*?)'\\s*,\\s*'(.*?)'\\)\\}" ) ;

	private static final String BETA_DELTA_DOLLARS_PERC_BOTH_TEMPLATE =
			"${BetaDeltaDollarsPerc('@{ShortCaption}', 'Short')}\n"+
	        "${BetaDeltaDollarsPerc('@{LongCaption}', 'Long')}" ;

	/**
	 * Same shape as the plain pattern, except that no whitespace is allowed before the closing
	 * parenthesis.
	 */
	private static final Pattern BETA_DELTA_DOLLARS_PERC_TEMPLATE_PATTERN = Pattern.compile( "\\$\\{BetaDeltaDollarsPerc\\('(.*?)'(?:\\s*,\\s*'(.*?)')?\\)\\}" ) ;

	/**
	 * Both members divide the Conv raw value by the current portfolio's NLV; the NaN variant also
	 * passes the Conv NaN flag.
	 */
	private static final String BETA_DELTA_DOLLARS_PERC_TEMPLATE =
			"<CalculatedMember name=\"BetaDeltaDollars Perc${Type}\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
	        "    <Formula>RelativeToNLV([Measures].[BetaDeltaDollars${Type} Conv RAW], [Portfolio].CurrentMember.Name)</Formula>\n" +
	        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS_PERC}%&#39;\"/>\n" +
	        "</CalculatedMember>\n" +
	        "<CalculatedMember name=\"BetaDeltaDollars Perc${Type} Handling NaN\" caption=\"@{caption}\" dimension=\"Measures\" visible=\"true\">\n" +
	        "    <Formula>RelativeToNLVHandlingNaN([Measures].[BetaDeltaDollars${Type} Conv RAW], [Portfolio].CurrentMember.Name, [Measures].[BetaDeltaDollars Conv RAW Is NaN])</Formula>\n" +
	        "    <CalculatedMemberProperty name=\"FORMAT_STRING\" expression=\"&#39;${RISK_FRMT_B_DELTADOLLARS_PERC}%&#39;\"/>\n" +
	        "</CalculatedMember>\n";

	/**
	 * Applies BetaDeltaDollars RAW measures to the MDX. Adds BetaDeltaDollars RAW,
	 * Conv RAW, Is NaN measures and calculated members if allowed.
	 *
	 * @param mdx    The MDX string to process.
	 * @param pMeas  The set of measures to consider.
	 * @return       The processed MDX string.
	 */
	public String applyRawMeasures( final String mdx, final Set<RiskMeasure> pMeas ) {
		// The flag is true when at least one of the four Short/Long measures, plain or percentage,
		// is allowed. The percentage measures count because their members read the Conv RAW
		// measures built here.
		return buildRawMeasures( mdx,
			RiskMeasure.containsAtLeastOneAllowedMeasure( pMeas, RiskMeasure.BetaDeltaDollarsShort, RiskMeasure.BetaDeltaDollarsLong,
				RiskMeasure.BetaDeltaDollarsPercShort, RiskMeasure.BetaDeltaDollarsPercLong ) ) ;
	}

	String buildRawMeasures( final String mdx, final boolean containsPositionBeta ) {
		// The two branches below apply the same three expansions in the same relative order.
		RiskNavConstants[] c = MdxMeasureTemplates.getRiskNavConstants() ;
		String ans = mdx ;

		// Runs unconditionally, so the NaN flag measures exist whether or not any Short/Long
		// measure is allowed.
		ans = ans.replace( BETA_DELTA_DOLLARS_RAW_NAN_MEASURES, BETA_DELTA_DOLLARS_RAW_NAN_MEMBERS_TEMPLATE ) ;
		if( c == null )
		{
			// When the flag is false, the token becomes empty and no per-side raw measures are
			// produced.
			ans = ans.replace( BETA_DELTA_DOLLAR_MEASURES_RAW_BOTH, containsPositionBeta ? BETA_DELTA_DOLLAR_MEASURES_RAW_BOTH_VALUED : "" ) ;
		}
		ans = ans.replace( BETA_DELTA_DOLLARS_IS_NAN_MEASURES, BETA_DELTA_DOLLARS_IS_NAN_MEMBER_TEMPLATE ) ;

		if( c == null )
		{
			// Consumes the per-side raw tokens just produced; for example,
			// ${BetaDeltaDollarsRaw('Long')} becomes the plain and Conv RAW measures for Long.
			ans = CaptionBuilder.getInstance().substitute( ans, BETA_DELTA_DOLLARS_RAW_PATTERN, BETA_DELTA_DOLLARS_RAW_RAW_TEMPLATE,
					CaptionBuilder.spacedGroup( "${Type}"),
					new ExposureBetaReplacer( this, "${sql}"), new ExposureBetaConvReplacer( this, "${convSql}" ) ) ;

			// Must run before the final substitution, which turns each per-side token produced
			// here into visible members.
			ans = CaptionBuilder.getInstance().substitute( ans, BETA_DELTA_DOLLARS_BOTH_PATTERN,
				containsPositionBeta ? BetaDeltaDollarsMdx.BETA_DELTA_DOLLARS_BOTH_TEMPLATE : "",
				CaptionBuilder.group( "@{ShortCaption}" ), CaptionBuilder.group( "@{LongCaption}" ) ) ;
		}
		else
		{
			ans = ans.replace( BETA_DELTA_DOLLAR_MEASURES_RAW_BOTH, containsPositionBeta ? BETA_DELTA_DOLLAR_MEASURES_RAW_BOTH_VALUED : "" ) ;
			ans = CaptionBuilder.getInstance().substitute( ans, BETA_DELTA_DOLLARS_RAW_PATTERN, BETA_DELTA_DOLLARS_RAW_RAW_TEMPLATE,
					CaptionBuilder.spacedGroup( "${Type}"),
					new ExposureBetaReplacer( this, "${sql}"), new ExposureBetaConvReplacer( this, "${convSql}" ) ) ;
			ans = CaptionBuilder.getInstance().substitute( ans, BETA_DELTA_DOLLARS_BOTH_PATTERN,
				containsPositionBeta ? BetaDeltaDollarsMdx.BETA_DELTA_DOLLARS_BOTH_TEMPLATE : "",
				CaptionBuilder.group( "@{ShortCaption}" ), CaptionBuilder.group( "@{LongCaption}" ) ) ;
		}

		// Turns every remaining ${BetaDeltaDollars(...)} token, including those from the Both
		// expansion, into the value member and the Handling NaN member.
		ans = CaptionBuilder.getInstance().substitute( ans, BETA_DELTA_DOLLARS_TEMPLATE_PATTERN,
			BETA_DELTA_DOLLARS_NAN_MEMBER_TEMPLATE, CaptionBuilder.getDefaultCaption(), CaptionBuilder.spacedGroup( "${Type}" ) ) ;

		return ans ;
	}

	/**
	 * Applies BetaDeltaDollars Perc measures to the MDX.
	 *
	 * @param mdx    The MDX string to process.
	 * @param pMeas  The set of measures to consider.
	 * @return       The processed MDX string.
	 */
	public String applyPercMeasures( final String mdx, final Set<RiskMeasure> pMeas ) {
		// Only the two percentage measures count here, unlike in applyRawMeasures.
		return buildPercMeasures( mdx,
			RiskMeasure.containsAtLeastOneAllowedMeasure( pMeas, RiskMeasure.BetaDeltaDollarsPercShort, RiskMeasure.BetaDeltaDollarsPercLong ) ) ;
	}

	String buildPercMeasures( final String mdx, final boolean containsPositionBeta ) {
			String ans = mdx ;
			// Expands the Both token first so the next substitution can turn each per-side token
			// into members; when the flag is false, the token is removed.
			ans = CaptionBuilder.getInstance().substitute( ans, BETA_DELTA_DOLLARS_PERC_BOTH_PATTERN, containsPositionBeta ? BETA_DELTA_DOLLARS_PERC_BOTH_TEMPLATE : "",
		        CaptionBuilder.group( "@{ShortCaption}" ), CaptionBuilder.group( "@{LongCaption}" ) ) ;

		    ans = CaptionBuilder.getInstance().substitute( ans, BETA_DELTA_DOLLARS_PERC_TEMPLATE_PATTERN, BETA_DELTA_DOLLARS_PERC_TEMPLATE,
		        CaptionBuilder.getDefaultCaption(), CaptionBuilder.spacedGroup( "${Type}" ) ) ;

			return ans ;
	}
}
