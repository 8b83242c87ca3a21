/*
 * Renders regex group 1, whatever groupIndex is, inserting " Is NaN" before a trailing bracket:
 * "[Delta]" becomes "[Delta Is NaN]".
 */
package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

class NaNSuffixCaptionPart extends AbstractCaptionPart {

	final SchemaProcessor manager;

	NaNSuffixCaptionPart(SchemaProcessor caption, String suffix) {
		super(suffix);
		manager = caption;
	}

	@Override
	public String render(Matcher matcher, int groupIndex) {
		String captionBase = matcher.group(1);
		return captionBase.replaceAll("\\]$", " Is NaN]");
	}
}
