package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.view.legend.ExpiryDialogController;

import java.util.Set;

import riskenv.IaAdapterIf;
import riskenv.IaAdapterIf.VarScenarioType;

/**
 * ScanPlotsView that ignores every call: setters and event callbacks do nothing, queries answer
 * false, and the controller and toolbar getters return null. It backs ScanPlotsView.EMPTY, so a
 * caller can keep a view reference without a null check, but must still handle the null controller
 * and toolbar.
 */
final class NoOpScanPlotsView implements ScanPlotsView {
    @Override public void setOsaType(OsaType osaType) {}
    @Override public void hideOsa(OsaType osaType) {}
    @Override public void setUpdateEnabled(boolean enable) {}
    @Override public ExpiryDialogController getController() {return null;}
    @Override public PlotLegendPanel getToolbar() {return null;}
    /**
     * A new RiskFlags(false) is built on each call, so changes a caller makes to the returned
     * object are not kept.
     */
    @Override public RiskFlags getRiskSettings() {return new RiskFlags(false);}
    @Override public boolean acceptsScenario(IaAdapterIf.VarScenarioType scenario) {return false;}
    @Override public boolean hasOsaType(OsaType type, boolean realPortfolio) {return false;}
    @Override public void reloadCharts() {}
    @Override public void refreshCharts() {}
    @Override public void onModelChanged() {}
    @Override public void updateCharts(boolean updateData, boolean changeRange) {}
    @Override public void onDataChanged() {}
    @Override public void resetCharts() {}
    @Override public void setAutoRange(boolean autoRange) {}
    @Override public void setUpdateVisible(boolean btnVisible) {}
    @Override public void onPortfolioEvents(Portfolio portfolio, Set<PortfolioListenerIf.PoEvent> events) {}
} // end class NoOpScanPlotsView
