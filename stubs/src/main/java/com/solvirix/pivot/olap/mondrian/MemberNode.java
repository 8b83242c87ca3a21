/* Stand-in for the pivot-grid library (com.solvirix.pivot): MemberNode, a member at a given depth of the row tree. */
package com.solvirix.pivot.olap.mondrian;

import com.solvirix.pivot.olap.MyMember;

public class MemberNode extends MyMember {

	private final int nodeDepth;

	public MemberNode(MyMember member, int depth) {
		super(member);
		this.nodeDepth = depth;
	}

	public int getNodeDepth() {
		return nodeDepth;
	}
}
