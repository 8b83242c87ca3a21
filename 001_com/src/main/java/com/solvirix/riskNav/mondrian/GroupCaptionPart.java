package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * Caption part that concatenates values in given group.
 */
class GroupCaptionPart extends AbstractCaptionPart {

	/**
	 * Constructs instance with name of caption part.
	 * 
	 * name of caption part
	 */
	public GroupCaptionPart(String name) {
		super(name);
	}

	/**
	 * Returns empty string when group in pattern exists but value is null;
	 */
	@Override
	public String render(Matcher matcher, int groupIndex) {
		// An optional group that did not take part in the match yields null, rendered as empty
		// text.
		String group = matcher.group(groupIndex);
		return group == null ? "" : group;
	}
}
