/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyMember, one member of a query result's axis. */
package com.solvirix.pivot.olap;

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

	public MyDimension getDimension() {
		return new MyDimension(member.getDimension());
	}

	public Hierarchy getHierarchy() {
		return member.getHierarchy();
	}

	/** Depth of the member's level in its hierarchy (0 for the all level). */
	public int getLevel() {
		return member.getLevel().getDepth();
	}

	public Level getMondrianLevel() {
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

	/** The member's key, as text (its name when the level has no key of its own). */
	public String getKey() {
		Object k = member.getPropertyValue(mondrian.olap.Property.KEY.name);
		return k == null ? member.getName() : k.toString();
	}

	public boolean isAllMember() {
		return member.isAll();
	}

	/** The null member, or a member whose key is null (named "#null", as a level's row without a value). */
	public boolean isNullMember() {
		return member.isNull() || mondrian.rolap.RolapUtil.sqlNullValue.equals(member.getPropertyValue(mondrian.olap.Property.KEY.name));
	}

	/** An all member or a calculated one: a row that sums up others. */
	public boolean isSummary() {
		return member.isAll() || member.isCalculated();
	}

	/** The kind of member: 1 for a regular member (see Mondrian's Member.MemberType). */
	public int getFlags() {
		return member.getMemberType().ordinal();
	}

	public MyMember getParent() {
		return getParentMember();
	}

	public boolean hasParent() {
		return member.getParentMember() != null;
	}

	public boolean isRoot() {
		return member.getParentMember() == null;
	}

	public String getDimensionName() {
		return member.getDimension().getName();
	}

	/** Whether the schema gives the member a caption of its own. */
	public boolean hasDisplayText() {
		return member.getCaption() != null && !member.getCaption().equals(member.getName());
	}

	public String getDisplayText() {
		return member.getCaption();
	}

	/**
	 * The value of a key of the member: its property of that name, else the key of the member or
	 * ancestor on the level of that name; null if none.
	 */
	public String getKeyProperty(String name) {
		Object v = member.getPropertyValue(name);
		if (v != null) {
			return v.toString();
		}
		for (Member m = member; m != null; m = m.getParentMember()) {
			if (name.equals(m.getLevel().getName())) {
				Object k = m.getPropertyValue(mondrian.olap.Property.KEY.name);
				return k == null ? m.getName() : k.toString();
			}
		}
		return null;
	}

	/** Whether the member stands on the lowest level of its hierarchy (one position, one contract). */
	public boolean hasContract() {
		return !member.isAll() && !member.isCalculated() && member.getLevel().getChildLevel() == null;
	}

	/** Whether the member has a "Combo" key. */
	public boolean isCombo() {
		return getKeyProperty("Combo") != null;
	}

	/** The key of the member's top ancestor below the all member. */
	public String getRootKey() {
		Member m = member;
		while (m.getParentMember() != null && !m.getParentMember().isAll()) {
			m = m.getParentMember();
		}
		Object k = m.getPropertyValue(mondrian.olap.Property.KEY.name);
		return k == null ? m.getName() : k.toString();
	}

	/* The library's short-named members, as the program's cell renderers call them. */

	/** The depth of the member's level (0 for the all level), as getLevel. */
	public int q() {
		return getLevel();
	}

	/** Whether the member is an all member, as isAll. */
	public boolean f() {
		return isAll();
	}

	/** The member's name, as getName. */
	public String m() {
		return getName();
	}

	/** The member's dimension, as getDimension. */
	public MyDimension d() {
		return getDimension();
	}
}
