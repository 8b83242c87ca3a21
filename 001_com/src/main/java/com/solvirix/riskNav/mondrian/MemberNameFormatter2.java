package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.util.RiskNavConstants;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

/**
 * MemberFormatter that shows member names, replacing the perpetual expiry label.
 */
public class MemberNameFormatter2 implements MemberFormatter {
	/**
	 * Member formatter for Perpetual Futures.
	 */
	@Override
	public String formatMember(Member member) {
		if (member == null) {
			return null;
		}
		// Compared by member name; all other members show their raw name.
		if (RiskNavConstants.perpetualExpiryLabel.equals(member.getName())) {
			return RiskNavConstants.perpetualExpiryName; // replace the expiry label with its display name
		}
		return member.getName();
	}
}
