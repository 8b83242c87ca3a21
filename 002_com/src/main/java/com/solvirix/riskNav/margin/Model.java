/*
 * Lists the kinds of change a margin model announces to its listeners, and the margin ranges, each
 * with a display label.
 */
package com.solvirix.riskNav.margin;

import com.solvirix.riskNav.util.Messages;

public class Model
{
	public enum Event
	{
		DataSource,
		SelectedClassGroup, 
		SelectedUnderlying,
		SeriesSelection,
		RangeSelection,
		MarketData, 
		DomainAxisMode,
		PlotConfig,
		LoadingState,
		ContractRisk,
		OsaResolved,
		/**
		 * On this event the margin view lays out its chart panel again.
		 */
		PositionsDisplay,
		PortfolioChanged;
	}

	public enum Range
	{
		Default(Messages.getString("Default")),

		Extreme(Messages.getString("Extreme")),

		Full(Messages.getString("Full")),
	
		;

		/**
		 * Looked up once, when the enum is first loaded.
		 */
		public final String label_;

		private Range(String label)
		{label_ = label;}
	}
}
