/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyPosition, one tuple of a result axis. */
package com.solvirix.pivot.olap;

import java.util.List;

public class MyPosition {

	private final List<MyMember> members;

	public MyPosition(List<MyMember> members) {
		this.members = members;
	}

	public List<MyMember> getMembers() {
		return members;
	}

	public MyMember getMember(int i) {
		return members.get(i);
	}

	public int size() {
		return members.size();
	}
}
