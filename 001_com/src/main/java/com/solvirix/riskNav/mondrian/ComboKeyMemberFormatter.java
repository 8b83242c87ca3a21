/*
 * Formats OLAP member names as combo display names by looking each name up among the current
 * session's combo keys. It falls back to an ellipsis text when no key matches, and formats null
 * members and null-valued members as null.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.DontObfuscate;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

import riskfeed.api.ComboKeyITF;

/**
 * OLAP Combo member formatter.
 */
@DontObfuscate
public class ComboKeyMemberFormatter implements MemberFormatter {
	private RiskNavHost session;

	/** Public constructor */
	public ComboKeyMemberFormatter() {
		super();

		this.session = null;
	}

	/** @see mondrian.spi.MemberFormatter#formatMember(Member) */
	public String formatMember(final Member member) {
		if (member == null) {
			return null;
		} else if (member.isNull()) {
			return null;
		}

		// The session is fetched once, on the first non-null member, and then reused by this
		// formatter.
		if (this.session == null) {
			this.session = Messages.getCurrentSession();
		}

		String name = member.getName();
		return formatComboId(this.session, name);
	}

	public static String formatComboId(final RiskNavHost session, final String name) {

		ComboKeyITF comboId = session.getComboKey(name);

		if (comboId == null) {
			return RiskNavConstants.ellipsisText;
		} else {
			return comboId.getDisplayName();
		}
	}
}
