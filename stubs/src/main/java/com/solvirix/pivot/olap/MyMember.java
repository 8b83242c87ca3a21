/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyMember, one member of a query result's axis. */
package com.solvirix.pivot.olap;

import mondrian.olap.Dimension;
import mondrian.olap.Hierarchy;
import mondrian.olap.Level;
import mondrian.olap.Member;

public class MyMember {

	protected final Member member;

	public MyMember(Member member) {
		this.member = member;
	}

	/** A copy of another member (for subclasses that add data to a member). */
	protected MyMember(MyMember other) {
		this.member = other == null ? null : other.member;
	}

	public Member getMondrianMember() {
		return member;
	}

	public String getCaption() {
		return member.getCaption();
	}

	public String getName() {
		return member.getName();
	}

	public String getUniqueName() {
		return member.getUniqueName();
	}

	public Dimension getDimension() {
		return member.getDimension();
	}

	public Hierarchy getHierarchy() {
		return member.getHierarchy();
	}

	public Level getLevel() {
		return member.getLevel();
	}

	public String getLevelName() {
		return member.getLevel().getUniqueName();
	}

	public int getDepth() {
		return member.getDepth();
	}

	public int getLevelDepth() {
		return member.getLevel().getDepth();
	}

	public MyMember getParentMember() {
		Member p = member.getParentMember();
		return p == null ? null : new MyMember(p);
	}

	public boolean isAll() {
		return member.isAll();
	}

	public boolean isMeasure() {
		return member.isMeasure();
	}

	public boolean isCalculated() {
		return member.isCalculated();
	}

	/** Whether the member has members below it in its hierarchy. */
	public boolean hasChildren() {
		Level l = member.getLevel();
		return l.getChildLevel() != null;
	}

	public Object getPropertyValue(String name) {
		return member.getPropertyValue(name);
	}

	public String getProperty(String name) {
		Object v = member.getPropertyValue(name);
		return v == null ? null : v.toString();
	}

	public boolean isChildOrEqualTo(MyMember other) {
		return other != null && member.isChildOrEqualTo(other.member);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MyMember && ((MyMember) o).getUniqueName().equals(getUniqueName());
	}

	@Override
	public int hashCode() {
		return getUniqueName().hashCode();
	}

	@Override
	public String toString() {
		return member.getUniqueName();
	}
}
