/*
 * Fills the volatility placeholders of an MDX schema template with a raw-measures block and a list
 * of implied-volatility calculated members. The entry point checks the enabled flag and tab
 * category, builds each member with buildCalculatedMember as the RiskMeasure values allow, appends
 * the shared members resource and swaps the result in.
 */
package com.solvirix.riskNav.mondrian.mdx;

import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import ji18n.RiskNavLanguage;

public final class VolatilityMdxBuilder {

	private VolatilityMdxBuilder() {

	}

	/**
	 * Example, enabled with Equity: ${VolRAW} becomes the raw-measures block and
	 * ${CalculatedMemberImplVols} gets Pure ImplVol, MPIV and RiskIV when both measures are
	 * allowed, then the members resource.
	 */
	public static String applyVolatilityTemplates(String template, RiskNavConstants.TabCategory category) {
		final boolean enabled = MdxMeasureTemplates.isEnabled();
		String adjusted = template;

		if (enabled) {
			// Only tab categories with volatility measures get the raw volatility measures
			if (!volatileTabCategories.contains(category)) {
				// Categories outside the volatile set get the template back untouched, so both
				// placeholders stay in it.
				return adjusted;
			}
			adjusted = adjusted.replace(volRawPlaceholder, volRawMeasuresTemplate);
		}

		StringBuilder builder = new StringBuilder();
		builder.append(buildCalculatedMember("Pure ImplVol", "Original Impl. Vol.", "ImplVol RAW", "10"));

		// The flag is reused: when enabled it gates MPIV and is then reloaded from RiskIV; when
		// not enabled MPIV is never added and RiskIV depends on MarkPriceIV being allowed.
		boolean includeMarkPriceIv = RiskMeasure.MarkPriceIV.isAllowed();
		if (enabled) {
			if (includeMarkPriceIv) {
				builder.append(buildCalculatedMember("MPIV", "@{RiskNav.MDX.Caption.MPIV}", "MarkPriceIV RAW", "5"));
			}
			includeMarkPriceIv = RiskMeasure.RiskIV.isAllowed();
		}

		if (includeMarkPriceIv) {
			builder.append(buildCalculatedMember("RiskIV", "@{RiskNav.MDX.Caption.RiskIV}", "RiskIV RAW", "6"));
		}

		builder.append(membersTemplate);

		adjusted = adjusted.replace(membersPlaceholder, builder.toString());

		return adjusted;
	}

	/**
	 * The last argument is spliced unquoted as the third VolFormat argument; the member shows a
	 * value only at Contract level or under IS_LIKE_CONTRACT_LEVEL_WITHOUT_CONTRACT_DIM, and at
	 * Portfolio level 1, else NULL.
	 */
	private static String buildCalculatedMember(String name, String caption, String measure, String mandantOrdinal) {
		return "\t<CalculatedMember name=\"" + name + "\" caption=\"" + caption
				+ "\" formula=\"\t\tIif((\t\t\t\t[Contract].CurrentMember.Level.Ordinal = [Contract].[Contract].Ordinal \n"
				+ "\t\t\t\tOR IS_LIKE_CONTRACT_LEVEL_WITHOUT_CONTRACT_DIM) AND [Portfolio].CurrentMember.Level.Ordinal = 1, \n\t\t\tVolFormat("
				+ "[Measures].[ConId RAW], [Portfolio].CurrentMember.Name, " + mandantOrdinal + ", 3, [Measures].[" + measure 
				+ "]), \n\t\t\tNULL )\" dimension=\"Measures\" visible=\"true\">\n\t</CalculatedMember>";
	}

	private static final Set<RiskNavConstants.TabCategory> volatileTabCategories = Collections.unmodifiableSet(EnumSet
			.of(RiskNavConstants.TabCategory.Equity, RiskNavConstants.TabCategory.Forex,
					RiskNavConstants.TabCategory.Commodity, RiskNavConstants.TabCategory.MoneyMarket, RiskNavConstants.TabCategory.VolatilityProducts));

	/**
	 * Translated once at class initialization, so these captions keep that value for the life of
	 * the class.
	 */
	public static final String volatilityChangePercentCaption = RiskNavLanguage.getInstance().translate("RiskNav.VolatilityChangePercent");
	public static final String volatilityChangeCaption = RiskNavLanguage.getInstance().translate("RiskNav.VolatilityChange");
	public static final String volatilityChangeCaptionKey = "CAPTION_VOLATILITY_CHANGE";

	private static final String volRawPlaceholder = "${VolRAW}";
	private static final String membersPlaceholder = "${CalculatedMemberImplVols}";

	/**
	 * Both resources are read once when the class initializes; each call only runs replace on
	 * their contents.
	 */
	private static final String volRawMeasuresTemplate = MdxTemplateIo.loadTemplateResource("TemplateVolatilityRawMeasures.xml");
	private static final String membersTemplate = MdxTemplateIo.loadTemplateResource("TemplateVolatilityMembers.xml");

}
