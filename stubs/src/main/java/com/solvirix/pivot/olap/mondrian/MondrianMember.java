/* Stand-in for the pivot-grid library (com.solvirix.pivot): MondrianMember, a member read from a Mondrian result. */
package com.solvirix.pivot.olap.mondrian;

import com.solvirix.pivot.olap.MyMember;

import mondrian.olap.Member;

public class MondrianMember extends MyMember {

	public MondrianMember(Member member) {
		super(member);
	}

	public Member getMember() {
		return member;
	}
}
