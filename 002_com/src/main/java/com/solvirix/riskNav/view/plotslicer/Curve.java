/*
 * Lists the curves a user can choose between. Each constant pairs a fixed tag with a display
 * label, looked up through Messages.getString using the tag as key. toString returns the label,
 * and getTag returns the tag.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.solvirix.riskNav.util.Messages;

public enum Curve
{
	PREV_CLOSE("PreviousClose"),
	MOST_RECENT("MostRecent");

	public static final Curve DEFAULT = PREV_CLOSE;

	private final String tag_;
	private final String label_;

	// ============================================================================================================================

	private Curve(String tag)

	{
		tag_ = tag;
		// The label is looked up only once, when the enum constant is initialised.
		label_ = Messages.getString(tag);
	}

	// ============================================================================================================================
	public String getTag()
	{
		return tag_;
	}

	// ============================================================================================================================

	@Override
	public String toString()
	{
		return label_;
	}

	// ============================================================================================================================

}
