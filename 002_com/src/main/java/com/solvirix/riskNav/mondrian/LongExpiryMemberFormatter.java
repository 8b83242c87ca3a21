/*
 * Formats a member for display: null stays null, the perpetual-expiry name becomes
 * RiskNavConstants.perpetualExpiryName, and any other name passes through unchanged.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.RiskNavConstants;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class LongExpiryMemberFormatter implements MemberFormatter {

	@Override
	public String formatMember(Member member) {
		int[] flags = BaseReplacement.getFlags();
		if (member == null) {
			return null;
		}

		String expiry = RiskNavConstants.perpetualExpiry;
		return expiry.equals(member.getName()) ? RiskNavConstants.perpetualExpiryName : member
				.getName();
	}
}
