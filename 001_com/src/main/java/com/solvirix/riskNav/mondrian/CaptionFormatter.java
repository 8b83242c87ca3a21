package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.AppServices;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/**
 * <code>CaptionFormatter</code> is member formatter that formats member names using parametrized resource bundles.
 * 
 * 
 */
public class CaptionFormatter implements MemberFormatter {

	/** Caption prefix. */
	private static final String CAPTION_PREFIX = "MDX.Caption.LongShort.";

	/**
	 * Format member using resource bundle.
	 * 
	 * The resource key is the constant CAPTION_PREFIX followed by the member name.
	 */
	@Override
	public String formatMember(Member member) {
		// The key is the prefix plus the member name, e.g. a member named "Long" is looked up as
		// "MDX.Caption.LongShort.Long"; member must not be null.
		return AppServices.getResourceString(CAPTION_PREFIX + member.getName());
	}
}
