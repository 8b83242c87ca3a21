package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.Messages;

/**
 * Trader personalities a user can choose from.
 */
public enum TraderPersonality
{
	OPTIONS("OptionTrader"), HEDGED_EQUITY("HedgedEquityTrader"), LONG_SHORT_EQUITY("LongShortEquityTrader");

	private final String  tag_;

	/**
	 * Message keys are prefixed, e.g. OPTIONS resolves the key "Personality.OptionTrader".
	 */
	private TraderPersonality(String tag)
	{ tag_ = "Personality." + tag; }


	@Override
	public String toString()
	{ return Messages.localize(tag_); }


} // end TraderPersonality
