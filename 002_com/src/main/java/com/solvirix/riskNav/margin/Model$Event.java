package com.solvirix.riskNav.margin;

/**
 * Events a MarginModel sends to its ModelEventListeners.
 */
public enum Model$Event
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
	PositionsDisplay,
	PortfolioChanged;
}
