package com.solvirix.riskNav.margin;

import com.solvirix.riskNav.util.Messages;

/**
 * Scenario range of the chart; constant names are persisted, so renaming one resets stored choices
 * to Default.
 */
public enum Model$Range
{
	Default(Messages.getString("Default")),

	Extreme(Messages.getString("Extreme")),

	Full(Messages.getString("Full")),
	
	;

	public final String label_;

	private Model$Range(String label)
	{label_ = label;}
}
