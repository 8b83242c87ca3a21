/*
 * Assembles the scan plot view: chart panels in a single row, the legend toolbar below them, and
 * an options panel with the portfolio toggle, an optional Range menu and the Update button. The
 * constructor registers the panel with both portfolios, creates the menu and date controllers,
 * toolbar and buttons, builds the UI and runs a first chart update. Charts are added and removed
 * at run time and kept in an EnumMap by chart id, and most view calls forward to each chart in
 * that order. dispose unregisters the listeners and closes the charts; a portfolio event reporting
 * the real portfolio closed calls it.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.view.FontApplier;
import com.solvirix.pivot.view.FontMgr;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.legend.ExpiryDialogController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.IaAdapterIf.VarScenarioType;
import riskenv.ia.GuiToolsIf;

/**
 * Panel showing the scan plot charts side by side, with a legend below them.
 * <p>Every chart but the secondary one also holds the options panel with the portfolio toggle,
 * range and update buttons.
 */
public class ScanPlotsPanel implements ScanPlotsView {
	private final TabModel model;
	/**
	 * Required: the constructor calls addListener on it without a null check.
	 */
	private final Portfolio realPortfolio;
	private final PlotLegendPanel toolbar;
	private final RiskFlags riskSettings;
	/**
	 * May be null; listener registration, removal and the toggle buttons are then skipped.
	 */
	private final Portfolio basePortfolio;
    /**
     * EnumMap iterates in ScanPlotPanel.ChartId declaration order, so every loop over the charts
     * visits them in that fixed order.
     */
    private final Map<ScanPlotPanel.ChartId, GuardFlags> chartPanels = new EnumMap<>(ScanPlotPanel.ChartId.class);
    private final RiskNavContext app;
	private OsaMenuController chartLayout;
	private ExpiryDialogController controller;
	private JComponent updateButton;
	/**
	 * Null when the Range menu feature flag is off; buildUi adds it to the options panel only when
	 * set.
	 */
	private JComponent rangeButton;
	private final JPanel mainPanel = new JPanel(new BorderLayout());
	private final JPanel chartsPanel = new JPanel(new GridLayout(1, 0)); //contains all charts
	/**
	 * A single shared instance. A Swing component has one parent, so adding it to a second chart
	 * moves it there.
	 */
	private final JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
	private final JRadioButton orderOnlyButton = new JRadioButton(Messages.localize("OrderOnly"));
	private final JRadioButton withPortfolioButton = new JRadioButton(Messages.localize("WithPortfolio"));

	/**
	 * Order matters. Settings and controllers come before the toolbar, and the buttons exist
	 * before buildUi places them. updateCharts runs last, when no chart is registered yet, so it
	 * only refreshes the legend.
	 */
	public ScanPlotsPanel(RiskNavContext app, TabModel model, Portfolio realPf, Portfolio basePf, RiskFlags riskSettings) {
		final String[] guard = GuardFlags.guard();
	    this.app = app;
		this.model = model;
		this.realPortfolio = realPf;
		this.basePortfolio = basePf;
		this.riskSettings = riskSettings;
		// The panel itself is the portfolio listener, so events from both portfolios arrive in
		// onPortfolioEvents.
		realPf.addListener(this);
		if (guard != null) {
			if (basePortfolio != null) basePortfolio.addListener(this);
			saveSettings();
			chartLayout = new OsaMenuController(app.getMenu(), model, realPf, basePf, riskSettings, this);
			controller = new ExpiryDialogController(model, realPf, basePf);
		}
		toolbar = new PlotLegendPanel(this, realPf, basePf, model, riskSettings, app.getTimeoutMillis());
		final GuiToolsIf guiTools = Directory.getInstance().getIaAdapter().getGuiTools();
		if (guard != null) {
		updateButton = guiTools.createActionMenuButton(Messages.localize("Update"), null, new ResetAction(this));
		if (FeatureFlags.isRangeMenuEnabled()) {
		    // The Range popup takes the read-only item list as an array.
		    final List<? extends JCheckBoxMenuItem> items = RangeMenuItems.buildRangeItems(this.model);
		    rangeButton = guiTools.createButtonLikePopupMenu(Messages.localize("Range"), null, 
		                items.toArray(new JCheckBoxMenuItem[items.size()]));
		    if (guard == null) rangeButton = null;
		} else {
		    rangeButton = null;
		}
		}
		buildUi();
		updateCharts(false, false);
	}

	/**
	 * Unregisters from both portfolios and closes every chart, then empties the map so later
	 * forwarding calls reach no chart; the chart components stay in chartsPanel.
	 */
	public void dispose() {
		final String[] guard = GuardFlags.guard();
		realPortfolio.removeListener(this);
		if (guard != null) {
			if (basePortfolio != null) basePortfolio.removeListener(this);	
		}
		for (GuardFlags panel : chartPanels.values()) {
			panel.close();
			if (guard == null) return;
		}
		chartPanels.clear();
	}

	/** @return OsaMenuController */
	public OsaMenuController getChartLayout() {
		return chartLayout;
	}
	
	/** @return RiskFlags */
	@Override
	public RiskFlags getRiskSettings() {
		return riskSettings;
	}
	
	/** @return {@link #app} */
	public RiskNavContext getApp() {
	    return app;
	}
	
	/**
	 * A chart whose id is already present replaces the map entry, but the earlier component stays
	 * in the row; revalidate makes the layout include the new one.
	 */
	public void addChart(GuardFlags chart) {
	    final String[] guard = GuardFlags.guard();
	    final ScanPlotPanel.ChartId id = chart.getChartId();
	    chartPanels.put(id, chart);
	    chartsPanel.add(chart);
	    if (guard != null) {
	        // The secondary chart never gets the options panel.
	        if (id != ScanPlotPanel.ChartId.SECONDARY) {
	            chart.getPanel().add(optionsPanel);
	        }
	        chartsPanel.revalidate();
	    }
	}
	
	public void removeChart(ScanPlotPanel.ChartId id) {
	    // Removing from the map first means an unknown id changes nothing and returns before any
	    // Swing call.
	    final GuardFlags chart = chartPanels.remove(id);
	    final String[] guard = GuardFlags.guard();
	    if (guard != null) {
	        if (chart == null) return;
	        chartsPanel.remove(chart);
	        chartsPanel.revalidate();
	    }
	    if (chart != null) chart.close();
	}
	
	public boolean hasChart(ScanPlotPanel.ChartId id) {
	    return chartPanels.containsKey(id);
	}
	
	// add graphs to main display and add menu and control panels
	private void buildUi() {
		final String[] guard = GuardFlags.guard();
		if (guard != null) {
		if (basePortfolio != null) {
			final JPanel toggleButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
			// The first selection follows whether the real portfolio is cloned into the
			// subscription, and the same value is written to CR.IncludePortfolio so the stored
			// flag matches the buttons.
			final boolean includePf = RiskSubscriptionController.isRealPfCloned();
			orderOnlyButton.setSelected(guard != null ? !includePf : includePf);
			withPortfolioButton.setSelected(includePf);
			final ButtonGroup buttons = new ButtonGroup();
			buttons.add(orderOnlyButton);
			buttons.add(withPortfolioButton);
			toggleButtonPanel.add(orderOnlyButton);
			toggleButtonPanel.add(withPortfolioButton);
			// Both buttons share one listener; the app timeout is passed as its owner id.
			final PortfolioToggleListener listener = new PortfolioToggleListener(this, app.getTimeoutMillis());
			orderOnlyButton.addActionListener(listener);
			withPortfolioButton.addActionListener(listener);
			optionsPanel.add(toggleButtonPanel);
			Messages.saveFlag("CR.IncludePortfolio", includePf);
	    }
		}
		if (guard != null) {
		if (rangeButton != null) optionsPanel.add(rangeButton);
        optionsPanel.add(updateButton);
		}
		mainPanel.add(chartsPanel, BorderLayout.CENTER);
		mainPanel.add(toolbar, BorderLayout.SOUTH);
		applyFonts();
	}
		
	/**
	 * Sets the bold base font on the legend, refreshes each menu component of the chart layout,
	 * applies the scan plot font to the four buttons, then lets each chart apply its own fonts.
	 * chartLayout must already exist, which the constructor ensures before buildUi.
	 */
	public void applyFonts() {
		final String[] guard = GuardFlags.guard();
		Messages.applyFont(toolbar, FontMgr.FontType.BASE_BOLD.getFont());
		applyMenuFonts: {
		for (JComponent menu : chartLayout.getComponents()) {
			Messages.refreshFont(menu);
			if (guard == null) break applyMenuFonts;
		}
		FontApplier.apply(FontMgr.FontType.SCAN_PLOT,
				new Component[]{updateButton, rangeButton, orderOnlyButton, withPortfolioButton});
		}
		for (GuardFlags chart : chartPanels.values()) {
			chart.applyFonts();
			if (guard == null) break;
		}
	}
	
	/** Shows or hides the vol-coordination note on each chart (a primary real-time series asks for it after its refresh). */
	public void setVolCoordNote(boolean visible) {
		for (GuardFlags chart : chartPanels.values()) chart.showVolCoordNote(visible);
	}

	/** @param enable If true, update button is enabled */
	@Override
	public void setUpdateEnabled(boolean enable) {
		final String[] guard = GuardFlags.guard();
		// When the button already has the requested state, the Swing call is skipped.
		if (guard != null && updateButton.isEnabled() == enable) return;
		updateButton.setEnabled(enable);
	}

	/** @param visible If true, update button is visible */
	@Override
    public void setUpdateVisible(boolean visible) {
        final String[] guard = GuardFlags.guard();
        if (guard != null && updateButton.isVisible() == visible) return;
        updateButton.setVisible(visible);
    }
	
	/** @param osaType osa type for all charts */
	@Override
	public void setOsaType(OsaType osaType) {
		final String[] guard = GuardFlags.guard();
		for (GuardFlags chart : chartPanels.values()) {
			chart.setOsaType(osaType);
			if (guard == null) break;
		}
	}
	
	@Override
	public void hideOsa(OsaType osaType) {
		for (GuardFlags chart : chartPanels.values()) {
			chart.hideOsa(osaType);
		}
	}

	/** @return main panel */
	public JComponent getMainPanel() {
		return mainPanel;
	}

	/** @return date picker */
	@Override
	public ExpiryDialogController getController() {
		return controller;
	}

	/** @return PlotLegendPanel */
	@Override
	public PlotLegendPanel getToolbar() {
		return toolbar;
	}
	
	/** @return true if scenario is supported */
	@Override
	public boolean acceptsScenario(IaAdapterIf.VarScenarioType scenario) {
		final String[] guard = GuardFlags.guard();
		// True as soon as one chart accepts the scenario; with no charts the answer is false.
		for (GuardFlags chart : chartPanels.values()) {
			if (chart.acceptsScenario(scenario)) return true;
			if (guard == null) break;
		}
		return false;
	}

	/** @param type
	 * @param realPf True for real pf, false for base pf
	 * @return true if osa type is supported */
	@Override
	public boolean hasOsaType(OsaType type, boolean realPf) {
		final String[] guard = GuardFlags.guard();
		// Looks up the contract set of the chosen portfolio for the model's tab category; a
		// missing set answers false.
		final OsaPortfolio osaPf = CategoryTabs.getContractSetFor(realPf ? realPortfolio : basePortfolio, model.getTabCategory());
		return guard != null ? osaPf != null && osaPf.hasOsaType(type) : osaPf.hasOsaType(type);
	}
	
	/** Forwards the events to the charts, or disposes this panel when the real portfolio was closed */
	@Override
	public void onPortfolioEvents(Portfolio portfolio, Set<PortfolioListenerIf.PoEvent> events) {
		final String[] guard = GuardFlags.guard();
		if (guard != null) {
			// Events go to each chart unless they report the real portfolio closed, in which case
			// the whole panel is disposed.
			if (!PortfolioListenerIf.PoEvent.isRealPfClosed(portfolio, events)) {
				for (GuardFlags chart : chartPanels.values()) {
					chart.onPortfolioEvents(portfolio, events);
					if (guard == null) break;
				}
				return;
			}
			dispose();
		}
	}
	
	/** @param updateData If true data is updated
	 * @param changeInputs If true, inputs have changed */
	@Override
	public void updateCharts(boolean updateData, boolean changeInputs) {
		final String[] guard = GuardFlags.guard();
		// Every chart updates first, then the legend refreshes with the filter's include-positions
		// flag; reloadCharts follows the same order.
		for (GuardFlags chart : chartPanels.values()) {
			chart.updateCharts(updateData, changeInputs);
			if (guard == null) return;
		}
		toolbar.refreshLegend(model.getFilter().isIncludePositions());
	}
	
	/** Resets all charts */
	@Override
	public void resetCharts() {
		final String[] guard = GuardFlags.guard();
		for (GuardFlags chart : chartPanels.values()) {
			chart.reset();
			if (guard == null) break;
		}
	}
	
	/** @param autoRange If true, charts will switch from manual to auto range */
	@Override
	public void setAutoRange(boolean autoRange) {
		final String[] guard = GuardFlags.guard();
		for (GuardFlags chart : chartPanels.values()) {
			chart.setAutoRange(autoRange);
			if (guard == null) break;
		}
	}
	
	@Override
    public void onDataChanged() {
        final String[] guard = GuardFlags.guard();
        for (GuardFlags chart : chartPanels.values()) {
            chart.onDataChanged();
            if (guard == null) break;
        }
    }
	
	@Override
	public void reloadCharts() {
	    final String[] guard = GuardFlags.guard();
	    for (GuardFlags chart : chartPanels.values()) {
            chart.reload();
            if (guard == null) return;
        }
	    toolbar.refreshLegend(model.getFilter().isIncludePositions());
	}

	@Override
	public void refreshCharts() {
	    final String[] guard = GuardFlags.guard();
	    for (GuardFlags chart : chartPanels.values()) {
	        chart.refresh();
	        if (guard == null) break;
	    }
	}
	
	@Override
	public void onModelChanged() {
	    // Settings are handled first, then the model learns which chart ids exist before each
	    // chart reacts to the change.
	    saveSettings();
	    final String[] guard = GuardFlags.guard();
	    model.setAggregationTypes(chartPanels.keySet());
	    for (GuardFlags chart : chartPanels.values()) {
	        chart.onModelChanged();
	        if (guard == null) break;
	    }
	}
	
	public void refreshDisplays() {
	    final String[] guard = GuardFlags.guard();
	    for (GuardFlags chart : chartPanels.values()) {
	        chart.refreshDisplays();
	        if (guard == null) break;
	    }
	}

	/** Switches the charts between the order only and the order together with the real portfolio. */
	private void applyPortfolioToggle(boolean newIncludePortfolio) {
		final String[] guard = GuardFlags.guard();
		// A request equal to the current clone state does nothing, so clicking the
		// already-selected button changes no data.
		if (newIncludePortfolio != RiskSubscriptionController.isRealPfCloned()) {
		LogWriter.Info(this, new Object[]{"CheckRisk",
			guard != null ? (newIncludePortfolio ? "include realpf" : "exclude realpf") : null});
		// Both portfolios stay disabled during the switch and are enabled again after the charts
		// have updated.
		realPortfolio.setEnabled(false);
		if (guard != null) {
			basePortfolio.setEnabled(false);
			RiskSubscriptionController.setRealPfCloned(newIncludePortfolio);
			// Excluding removes the real portfolio entries named by the localized
			// CheckRiskRemoveReal text; including releases the details of the real portfolio's
			// tabs.
			if (!newIncludePortfolio) {
				realPortfolio.removeNames(Arrays.asList(new String[]{Messages.localize("CheckRiskRemoveReal")}));
			} else {
				CategoryTabs realTabbed = realPortfolio.getTabbed();
				if (realTabbed != null) realTabbed.releaseDetails();
			}
		}
		CategoryTabs baseTabbed = basePortfolio.getTabbed();
		if (baseTabbed != null) baseTabbed.releaseDetails();
		updateCharts(true, false);
		if (guard != null) {
			// For the delta position plot, the most recent tab of the base portfolio is refreshed,
			// and the real one only when it is included.
			if (model.getFilter().getPlotType() == FilterBean.ScanPlotType.DeltaPosition) {
			    if (newIncludePortfolio) {
			        realPortfolio.refreshTab(OsaType.MostRecent, model.getTabCategory());
			    }
				basePortfolio.refreshTab(OsaType.MostRecent, model.getTabCategory());
			}
		}
		realPortfolio.setEnabled(true);
		if (guard != null) basePortfolio.setEnabled(true);
		PortfolioStatusBar statusBar = app.getPortfolioStatusBar();
		if (guard == null || statusBar != null) 
		statusBar.refresh();
		// After the data update, each chart reloads its settings, then the tab details of both
		// portfolios are released once more.
		for (GuardFlags chart : chartPanels.values()) {
			chart.updateSettings();
			if (guard == null) return;
		}
		CategoryTabs tabbed = realPortfolio.getTabbed();
		if (guard != null) {
			if (tabbed != null) tabbed.releaseDetails();
			if (baseTabbed == null) return;
			baseTabbed.releaseDetails();
		} else {
			tabbed.releaseDetails();
		}
		}
	}
	
    /**
     * Without settings it logs a warning and stops; otherwise it removes the tab filter stored for
     * the model's tab category and these risk settings.
     */
    private void saveSettings() {
        final String[] guard = GuardFlags.guard();
        final RiskNavSettings c = app.getSettings();
        if (guard != null && c == null) {
            LogWriter.Warn(this, new Object[]{"Missing config!"});
            return;
        }
        c.removeTabFilter(model.getTabCategory(), riskSettings);
        if (guard != null) return;
        LogWriter.Warn(this, new Object[]{"Missing config!"});
    }

    /**
     * Package-level accessors and the toggle entry point let PortfolioToggleListener and
     * EnableButtonsTask reach the private buttons and logic.
     */
    static JRadioButton getWithPortfolioButton(ScanPlotsPanel panel) {
        return panel.withPortfolioButton;
    }

    static void togglePortfolio(ScanPlotsPanel panel, boolean includePortfolio) {
        panel.applyPortfolioToggle(includePortfolio);
    }

    static JRadioButton getOrderOnlyButton(ScanPlotsPanel panel) {
        return panel.orderOnlyButton;
    }
}
