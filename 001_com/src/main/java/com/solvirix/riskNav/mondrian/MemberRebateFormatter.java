/*
 * Formats a cube member as one of two localized labels, chosen by whether DbUtils.isTrue accepts
 * the member's name.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.util.AppServices;

import mondrian.olap.Member;
import mondrian.spi.MemberFormatter;

public class MemberRebateFormatter implements MemberFormatter {

	/**
	 * Both labels are read once, when the class loads, and shared by every instance.
	 */
	private static final String rebateLabel = AppServices.getText("Rebate");
	private static final String noRebateLabel = AppServices.getText("NoRebate");

	@Override
	public String formatMember(Member member) {
		String m = member.getName();
		return DbUtils.isTrue((Object) m)? rebateLabel : noRebateLabel;
	}

}
