/*
 * Contract between portfolio data and a risk view. Beyond the portfolio events inherited from
 * PortfolioListenerIf, it lets callers refresh, reset and reconfigure the view (grids, auto-range
 * lock, OSA state) and query it for scenario and OSA activity, plot data, legend and instrument
 * flags.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.InstrumentFlags;

import riskenv.IaAdapterIf;
import riskenv.IaAdapterIf.VarScenarioType;

public abstract interface PortfolioViewListener
	extends PortfolioListenerIf
{
	public abstract void refreshData();
	public abstract void resetView();
	public abstract void clearSelection();
	public abstract void setPlotFlags(boolean riskGrid, boolean sortingColumn);
	public abstract void updateLegend();
	public abstract void updateRanges();
	public abstract void setPriceGridVisible(boolean priceGridOn);
	public abstract void setAutoRangeLocked(boolean locked);

	public abstract boolean isScenarioActive(IaAdapterIf.VarScenarioType scenario);

	public abstract void setOsaEnabled(boolean enabled);

	public abstract void setOsaType(OsaType type);

	public abstract boolean isOsaActive(OsaType type, boolean isEnabled);

	public abstract ExpiryDialogController getPlotData();

	public abstract PlotLegend getDatasetEntry();

	public abstract InstrumentFlags getRiskModel();

	/**
	 * Shared do-nothing instance for callers that have no real view to notify.
	 */
	public static final PortfolioViewListener NO_OP = new NoOpPortfolioViewListener();
}
