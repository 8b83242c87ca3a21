package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.view.legend.ExpiryDialogController;

import riskenv.IaAdapterIf;
import riskenv.IaAdapterIf.VarScenarioType;

/** Common interface of the scan plots panels */
public interface ScanPlotsView extends PortfolioListenerIf {

    /** View that does nothing */
    ScanPlotsView EMPTY = new NoOpScanPlotsView();
    
    /** @param enable If true, update button is enabled */
    void setUpdateEnabled(boolean enable);

    /** @param visible If true, update button is visible */
    void setUpdateVisible(boolean visible);

    /** @param osaType osa type for all charts */
    void setOsaType(OsaType osaType);

    /** @param osaType osa type switched off: all charts drop its series */
    void hideOsa(OsaType osaType);

    /** @return date picker */
    ExpiryDialogController getController();

    /** @return PlotLegendPanel */
    PlotLegendPanel getToolbar();

    /** @return RiskFlags */
    RiskFlags getRiskSettings();

    /** @return true if scenario is supported */
    boolean acceptsScenario(IaAdapterIf.VarScenarioType scenario);

    /** @param realPf True for real pf, false for base pf
     * @return true if osa type is supported */
    boolean hasOsaType(OsaType type, boolean realPf);

    /** Reloads all charts */
    void reloadCharts();

    /** Refreshes all charts */
    void refreshCharts();

    /** Called when model changes */
    void onModelChanged();

    /** Updates all charts
     * @param updateData If true data is updated
     * @param changeRange If true, range may change */
    void updateCharts(boolean updateData, boolean changeRange);
    
    /** Called when the data changes */
    void onDataChanged();
    
    /** Resets all charts */
    void resetCharts();

    /** @param autoRange If true, charts will switch from manual to auto range */
    void setAutoRange(boolean autoRange);
}
