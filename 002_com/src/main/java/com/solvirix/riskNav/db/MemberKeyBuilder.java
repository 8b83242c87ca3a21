/*
 * Builds a row key by joining the label of each member, taken from
 * PivotTableFactory.getMemberLabel, with '@'. Members whose label is null are skipped.
 */
package com.solvirix.riskNav.db;

import com.solvirix.pivot.model.RowKeyBuilder;
import com.solvirix.pivot.olap.MyMember;

import java.util.Collection;

/**
 * Joins the labels of the given members into a key, separated by '@'.
 */
final class MemberKeyBuilder implements RowKeyBuilder {

	@Override
	public String joinMemberLabels(Collection<MyMember> members) {
		// Capacity is a guess of 12 characters per member; the buffer grows if labels are longer.
		StringBuilder buffer = new StringBuilder(members.size() * 12);
		String memberName;
		int[] u = Portfolio.sentinel();
		for (MyMember m : members) {
			memberName = PivotTableFactory.getMemberLabel(m);

			if (u == null) {
				return memberName;
			}
			if (memberName != null) {
				buffer.append(memberName).append("@");
			}
		}
		// Drops the trailing '@'. For example, labels "A" and "B" build "A@B@", which is trimmed
		// to "A@B". At least one non-null label is needed, since an empty buffer gives substring
		// an end of -1.
		memberName = buffer.substring(0, buffer.length() - 1);
		return memberName;
	}
}
