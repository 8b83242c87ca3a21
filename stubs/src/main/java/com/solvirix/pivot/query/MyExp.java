/* Stand-in for the pivot-grid library (com.solvirix.pivot): MyExp, an MDX set expression below one member. */
package com.solvirix.pivot.query;

public class MyExp {

	private final String member;
	private final boolean includeSelf;
	/** Levels below the member taken into the set; -1 for all of them. */
	private final int depth;
	private final int offset;

	public MyExp(String member, boolean includeSelf) {
		this(member, includeSelf, 0, 0);
	}

	private MyExp(String member, boolean includeSelf, int depth, int offset) {
		this.member = member;
		this.includeSelf = includeSelf;
		this.depth = depth;
		this.offset = offset;
	}

	/** The member with its descendants down to <code>depth</code> levels (-1: all levels). */
	public static MyExp expand(MyExp exp, int depth) {
		return new MyExp(exp.member, exp.includeSelf, depth, exp.offset);
	}

	public static MyExp drillDown(MyExp exp, int depth) {
		return expand(exp, depth);
	}

	public static MyExp withDepth(MyExp exp, int depth) {
		return expand(exp, depth);
	}

	/** Moves the set's root by <code>offset</code> levels: +1 to the children, -1 to the whole hierarchy. */
	public static MyExp withLevelOffset(MyExp exp, int offset) {
		return new MyExp(exp.member, exp.includeSelf, exp.depth, offset);
	}

	@Override
	public String toString() {
		if (offset < 0) {
			return "Descendants(" + member + ", 0, SELF_AND_AFTER)";
		}
		String root = offset > 0 ? member + ".Children" : "{" + member + "}";
		String set;
		if (depth < 0) {
			set = "Descendants(" + root + ", 0, SELF_AND_AFTER)";
		} else if (depth == 0) {
			set = root;
		} else {
			set = "Descendants(" + root + ", " + depth + ", SELF_AND_BEFORE)";
		}
		if (!includeSelf && offset == 0) {
			set = "Except(" + set + ", {" + member + "})";
		}
		return "Hierarchize(" + set + ")";
	}
}
