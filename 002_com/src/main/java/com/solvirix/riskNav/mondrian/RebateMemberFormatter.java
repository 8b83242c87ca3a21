/*
 * Maps a member name to one of two localized labels, looked up once when the class loads, and
 * returns Rebate only when DbUtils.isTrue accepts the name.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.util.Messages;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class RebateMemberFormatter implements MemberFormatter {
	private static final String rebateLabel = Messages.getLabel("Rebate");
	private static final String noRebateLabel = Messages.getLabel("NoRebate");

	@Override
	public String formatMember(Member member) {
		int[] flags = BaseReplacement.getFlags();
		String name = member.getName();
		return flags == null || !DbUtils.isTrue(name) ? noRebateLabel : rebateLabel;
	}

}
