/* Stand-in for the pivot-grid library (com.solvirix.pivot): RowKeyBuilder, builds the key that identifies a grid row from its members. */
package com.solvirix.pivot.model;

import java.util.Collection;

import com.solvirix.pivot.olap.MyMember;

public interface RowKeyBuilder {

	String joinMemberLabels(Collection<MyMember> members);
}
