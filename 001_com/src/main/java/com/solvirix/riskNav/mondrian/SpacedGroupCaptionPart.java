package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * Caption part that concatenates values in given group with space character.
 */
class SpacedGroupCaptionPart extends AbstractCaptionPart {

	/**
	 * Constructs instance with specified name.
	 * 
	 * name of caption.
	 */
	public SpacedGroupCaptionPart(String name) {
		super(name);
	}

	/**
	 * Returns empty or space-prefixed group value dependent of
	 * group value. Result could be:
	 * <ol>
	 * <li>empty if group value is null or empty</li>
	 * <li>group value prefixed with a space otherwise</li>
	 * </ol>
	 */
	@Override
	public String render(Matcher matcher, int groupIndex) {
		String spaced = matcher.group(groupIndex);
		// Empty groups get no leading space, so "@{x}" next to text stays without stray spaces,
		// e.g. "ABC" renders as " ABC".
		if (spaced == null || spaced.isEmpty()) {
			spaced = "";
			return spaced;
		}
		spaced = " " + spaced;
		return spaced;
	}
}
