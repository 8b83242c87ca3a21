package com.solvirix.riskNav.mondrian;

import java.util.regex.Matcher;

/**
 * <code>CaptionPart</code> is a part of formatted caption. Has name and rendering method.
 */
public interface CaptionPart {

	/**
	 * Returns name of caption part.
	 */
	public String getName();

	/**
	 * Constructs string from matched pattern in caption.
	 * 
	 * matcher.matcher.
	 * groupIndex index of group to be rendered in caption.
	 */
	public String render(Matcher matcher, int groupIndex);
}
