/*
 * Collects getters for the window's Portfolio data stores, analyses, models, panels and settings,
 * and commands for tabs, busy and frozen state, connection, title, layout and fonts. Every member
 * except getDisplayMode is abstract, so implementors supply all behaviour.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.Destroyables;
import com.solvirix.pivot.PivotTable;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.ExpirySelectionModel;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.FilterPanel;
import com.solvirix.riskNav.util.PopupAnchor;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.DialogOpener;
import com.solvirix.riskNav.view.RiskNavStatusBar;
import com.solvirix.riskNav.view.ScenarioPanel;
import com.solvirix.riskNav.view.analysis.IndustryTablePanel;
import com.solvirix.riskNav.view.legend.PortfolioViewListener;
import com.solvirix.riskNav.view.main.dashboard.DashboardPanel;
import com.solvirix.riskNav.view.menu.MenuHost;

import java.awt.Window;

import javax.swing.JComponent;

import riskenv.ia.PortfolioAnalysisIf;

/**
 * Shared context through which RiskNav components reach the main window and its parts.
 */

public interface RiskNavContext {

	void setPanelType(RiskNavWindowIf.PanelType panelType);

	RiskNavView getVariant();
	
	void setBusy(boolean busy);

	PortfolioAnalysisIf getPortfolioAnalysis();
	
	PortfolioAnalysisIf getWhatIfPortfolioAnalysis();

	/**
	 * Real and quick stores are separate Portfolio objects; ConfidenceResetTask sets confidence on
	 * both through RiskNavWindow's same-named methods, tolerating a null quick store.
	 */
	Portfolio getRealDataStore();
	
	Portfolio getQuickDataStore();
	
	ExpirySelectionModel getModel();
	
	PortfolioViewListener getTpsPanel();
	
	void selectTab(RiskNavConstants.TabCategory tabCategory);
	
	void reloadTabs();
	
	PivotTable getPivotTable();
	
	OlapModel getOlapModel();
	
	MenuHost getMenu();
	
	ScenarioPanel getContentPanel();
	
	IndustryTablePanel getIaPanel();
	
	DashboardPanel getDashboard();
	
	void dispose();
	
	void setFrozen(boolean frozen);

	FilterPanel getSettings();
	
	RiskNavSettings getPreferences();
	
	TabModel getAccountModel();
	
	RiskNavStatusBar getToolbar();
	
	PositionInsertPanel getStatusBar();
	
	boolean isReady();
	
	boolean isClosing();
	
	/** Accesses the RiskNav window. */
	Window getWindow();
	
	/** Performs the RiskNav window busy state display. */
	void showBusy();
	
	/** Removes the RiskNav window busy state display. */
	void hideBusy();
	
	/** Checks if the busy state display is activated. */
	boolean isBusy();
	
	boolean isConnected();

	void reconnect();

	DialogOpener getFilterPanel();

	void setTitle(String string);
	
	JComponent getRootComponent();
	
	/**
	 * The return type is a boxed Long, so null is possible; OrderCheckListener passes
	 * RiskNavWindow's getDelay value to Messages.runDelayed as the scheduling delay.
	 */
	Long getDelay();

	/**
	 * Without an override, implementors return PopupAnchor.getDefault().
	 */
	default PopupAnchor getDisplayMode() {
		return PopupAnchor.getDefault();
	}
	
	Destroyables.CollectorView getDestroyables();

	void layoutComponents();

	void applyFonts();	
}
