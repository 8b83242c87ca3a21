/*
 * Null-object PortfolioViewListener: every void method does nothing and every query returns a
 * fixed answer, so callers can hold this instead of checking for a missing listener. The queries
 * report nothing active (false), no plot data or legend (null), and InstrumentFlags built with
 * false. The interface exposes one shared instance as NO_OP.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.InstrumentFlags;

import java.util.Set;

import riskenv.IaAdapterIf;
import riskenv.IaAdapterIf.VarScenarioType;

final class NoOpPortfolioViewListener
  implements PortfolioViewListener
{
  @Override
  public void setOsaType(OsaType osaType) {}
  
  @Override
  public void setAutoRangeLocked(boolean bAutoRangeLocked) {}
  
  @Override
  public ExpiryDialogController getPlotData()
  {
    // Callers holding this listener must handle null here and from getDatasetEntry.
    return null;
  }
  
  @Override
  public PlotLegend getDatasetEntry()
  {
    return null;
  }
  
  @Override
  public InstrumentFlags getRiskModel()
  {
    // A new InstrumentFlags is built on each call, so no two callers receive the same instance.
    return new InstrumentFlags(false);
  }
  
  @Override
  public boolean isScenarioActive(IaAdapterIf.VarScenarioType scenario)
  {
    return false;
  }
  
  @Override
  public boolean isOsaActive(OsaType type, boolean isEnabled)
  {
    return false;
  }
  
  @Override
  public void refreshData() {}
  
  @Override
  public void resetView() {}
  
  @Override
  public void clearSelection() {}
  
  @Override
  public void setPlotFlags(boolean riskGrid, boolean sortingColumn) {}
  
  @Override
  public void updateLegend() {}
  
  @Override
  public void updateRanges() {}
  
  @Override
  public void setPriceGridVisible(boolean priceGridOn) {}
  
  @Override
  public void setOsaEnabled(boolean enabled) {}
  
  @Override
  public void onPortfolioEvents(Portfolio host, Set<PortfolioListenerIf.PoEvent> modelEvents) {}
}
