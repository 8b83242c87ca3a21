/*
 * Builds and drives the scan-plot view: a top panel with the charts in a one-row grid at its
 * centre and a legend footer to the south, plus a control strip with a real-portfolio radio pair,
 * an optional range menu and an Update button. Charts live in an EnumMap keyed by ChartId, so each
 * id holds at most one PlotOwner and iteration follows the enum's order. Registered as a
 * PortfolioViewListener on the portfolios, it passes view commands and portfolio events on to the
 * charts and refreshes the footer after plot-flag and data changes. Choosing a radio button
 * switches real-portfolio inclusion, then disables both buttons and schedules a timer task 3000 ms
 * later.
 */
package com.solvirix.riskNav.view.legend;

import com.ib.jolt.gui.JoltGuiTools;
import com.ib.jolt.gui.fonts.ConfigurableFontsIf;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf.PoEvent;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.InstrumentFlags;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.DialogFactory;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.view.MenuButton;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import riskenv.IaAdapterIf.VarScenarioType;
import riskenv.ia.gui.LookAndFeelKeys.LFSize;

/**
 * The scan plot panel holding the charts, their controls and the legend footer.
 */
public class ScanPlotContainer implements PortfolioViewListener {
    private final TabModel model;
    private final Portfolio primaryPortfolio;
    private final Portfolio secondaryPortfolio;
    private final RiskNavContext app;
    private final InstrumentFlags riskModel;
    /**
     * Footer, helper and dataFetcher are assigned only in the constructor's alt-flag-off branch
     * and otherwise stay null.
     */
    private PlotLegend footer;
    private ExpiryDialogController helper;
    /**
     * One PlotOwner per ChartId; a put for an id already present replaces the earlier owner in the
     * map.
     */
    private final Map<ChartId, PlotOwner> charts = new EnumMap<>(ChartId.class);
    private BondTableHolder dataFetcher;
    private final JButton updateButton;
    /**
     * Null when the range menu feature is off, as createRangeMenu decides.
     */
    private final MenuButton rangeMenu;
    private final JPanel topPanel = new JPanel(new BorderLayout());
    /**
     * GridLayout(1, 0) means one row and as many columns as there are charts, so each added chart
     * gets its own equal-width column.
     */
    private final JPanel chartPanel = new JPanel(new GridLayout(1, 0));
    /**
     * Holds the radio pair, range menu and Update button in that left-to-right order, with 2-pixel
     * horizontal gaps and no vertical gap.
     */
    private final JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    /**
     * Once buildControls puts both radio buttons in one ButtonGroup, exactly one of them is
     * selected at a time.
     */
    private final JRadioButton excludeRealPfButton = MenuItemFactory.createRadioButton(Messages.getMessage("OrderOnly"));
    private final JRadioButton includeRealPfButton = MenuItemFactory.createRadioButton(Messages.getMessage("WithPortfolio"));

    /**
     * The primary listener is added first; the secondary portfolio is registered only when present
     * and the alt flag is off, the same condition disposeCharts uses to unregister it.
     */
    public ScanPlotContainer(RiskNavContext app, TabModel model, Portfolio primaryPortfolio, Portfolio secondaryPortfolio, InstrumentFlags riskModel) {
        boolean enabled = PriceScanChart.isAltFlagOn();
        this.app = app;
        this.model = model;
        this.primaryPortfolio = primaryPortfolio;
        this.secondaryPortfolio = secondaryPortfolio;
        this.riskModel = riskModel;
        primaryPortfolio.addListener(this);
        if (!enabled) {
            if (this.secondaryPortfolio != null) {
                secondaryPortfolio.addListener(this);
            }

            // loadConfig runs first, so the settings already hold this tab category's default
            // state when the fetcher, helper and footer are built from the same model.
            this.loadConfig();
            this.dataFetcher = new BondTableHolder(this.app.getMenu(), model, primaryPortfolio, secondaryPortfolio, riskModel, this);
            this.helper = new ExpiryDialogController(model, primaryPortfolio, secondaryPortfolio);
            this.footer = new PlotLegend(this, primaryPortfolio, secondaryPortfolio, this.model, riskModel, app.getDelay());
        }

        // The Update button and range menu must exist before buildControls, which places them in
        // the control panel and adds the footer.
        ActionListener listener = this::onUpdateClicked;
        this.updateButton = DialogFactory.createButtonBuilder("Update").action(listener).build();
        this.updateButton.setFocusable(false);
        this.rangeMenu = this.createRangeMenu();
        this.buildControls();
        // The chart map is still empty here, so no chart is touched and the call only sets the
        // footer's states from the model's scenario flag.
        this.setPlotFlags(false, false);
    }

    /**
     * Returns null when the range feature flag is off; otherwise a MenuButton labelled with the
     * Range message, holding ScaleMenuBuilder's items for this model, whose action is
     * applyButtons.
     */
    private MenuButton createRangeMenu() {
        MenuButton menu = null;
        if (FeatureFlags.isRangeMenuEnabled()) {
            List itemList = ScaleMenuBuilder.createScaleItems(this.model);
            // toArray fills a JMenuItem array of the list's size, so the cast holds at runtime.
            JMenuItem[] items = (JMenuItem[]) itemList.toArray(new JMenuItem[itemList.size()]);
            MenuButton button = MenuButton.create(MenuItemFactory.menuFonts, LFSize.DEFAULT, items);
            button.getButton().setText(Messages.getMessage("Range"));
            button.setAction(this::applyButtons);
            menu = button;
        }

        return menu;
    }

    /**
     * Unhooks this view from the portfolios, then disposes each chart visited and, once the loop
     * completes, clears the map.
     */
    public void disposeCharts() {
        this.primaryPortfolio.removeListener(this);
        boolean f = PriceScanChart.isFlagOn();
        // Removed under the same alt flag the constructor adds it under.
        if (!PriceScanChart.isAltFlagOn()) {
            if (this.secondaryPortfolio != null) {
                this.secondaryPortfolio.removeListener(this);
            }
        }

        for (PlotOwner owner : this.charts.values()) {
            owner.dispose();
            if (!f) {
                return;
            }
        }

        this.charts.clear();
    }

    public BondTableHolder getDataFetcher() {
        return this.dataFetcher;
    }

    @Override
    public InstrumentFlags getRiskModel() {
        return this.riskModel;
    }

    public RiskNavContext getApp() {
        return this.app;
    }

    /**
     * Registers the chart under its own ChartId, appends it to the grid as a new column and
     * revalidates so the layout picks up the change.
     */
    public void addChart(PlotOwner owner) {
        ChartId id = owner.getChartId();
        this.charts.put(id, owner);
        boolean f = PriceScanChart.isAltFlagOn();
        this.chartPanel.add(owner);
        // With the alt flag off, each non-secondary chart gets the shared control panel in its
        // content panel; a Swing component has only one parent, so adding it to a later chart
        // moves it there.
        if (!f) {
            if (id != ChartId.SECONDARY) {
                owner.getContentPanel().add(this.controlPanel);
            }
        }

        // The secondary chart receives the Update button and range menu directly instead; the
        // range menu in that list may be null.
        if (id == ChartId.SECONDARY) {
            owner.setControls(Arrays.asList(this.updateButton, this.rangeMenu));
        }

        this.chartPanel.revalidate();
    }

    public void removeChart(ChartId id) {
        boolean f = PriceScanChart.isFlagOn();
        PlotOwner removed = this.charts.remove(id);
        if (f) {
            // An unknown id is ignored; with the flag on a known chart also leaves the panel.
            if (removed == null) {
                return;
            }

            this.chartPanel.remove(removed);
            this.chartPanel.revalidate();
        }

        // A chart found in the map is disposed once it has left the map.
        if (removed != null) {
            removed.dispose();
        }
    }

    public boolean hasChart(ChartId id) {
        return this.charts.containsKey(id);
    }

    private void buildControls() {
        boolean f = PriceScanChart.isFlagOn();
        // The radio pair is built only when the flag is on and a secondary portfolio exists.
        if (f) {
            if (this.secondaryPortfolio != null) {
                JPanel container = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
                container.setOpaque(false);
                boolean includeRealPf = RiskSubscriptionController.isRealPfCloned();
                // Inside this branch f is true, so includeRealPf ^ f equals !includeRealPf: with a
                // cloned real portfolio Include starts selected and Exclude does not, and the
                // reverse otherwise.
                this.excludeRealPfButton.setSelected(includeRealPf ^ f);
                this.includeRealPfButton.setSelected(includeRealPf);
                // Grouping keeps the two selections mutually exclusive, so one shared listener can
                // read the Include button alone to learn the choice.
                ButtonGroup group = new ButtonGroup();
                group.add(this.excludeRealPfButton);
                group.add(this.includeRealPfButton);
                container.add(this.excludeRealPfButton);
                container.add(this.includeRealPfButton);
                // The delay is read once here and captured by the listener, so later changes to
                // the app's delay do not reach it.
                Long delay = this.app.getDelay();
                ActionListener listener = (event) -> {
                    this.onIncludeRealPfChanged(delay, event);
                };
                this.excludeRealPfButton.addActionListener(listener);
                this.includeRealPfButton.addActionListener(listener);
                this.controlPanel.add(container);
                // Publishes the starting choice under the same property key that
                // onIncludeRealPfChanged later updates.
                Messages.setProperty("CR.IncludePortfolio", includeRealPf);
            }
        }

        JComponent target = this.rangeMenu;
        // These controls follow the radio container, giving the order radio pair, range menu,
        // Update; the chart grid then takes the centre of topPanel.
        if (f) {
            if (this.rangeMenu != null) {
                this.controlPanel.add(this.rangeMenu);
            }

            this.controlPanel.add(this.updateButton);
            this.topPanel.add(this.chartPanel, "Center");
            target = this.topPanel;
        }

        // With target set to topPanel, the footer sits below the chart grid.
        target.add(this.footer, "South");
        JoltGuiTools.setTransparent(this.topPanel, this.chartPanel, this.controlPanel, this.excludeRealPfButton, this.includeRealPfButton);
        // Fonts are applied last, once every control is in place.
        this.refreshFonts();
    }

    /**
     * Reapplies fonts and messages in turn: footer first, then messages on each data-fetcher
     * component, then menu fonts on the radio pair and Update button, then the range menu, and
     * finally the control list is handed to the charts again.
     */
    public void refreshFonts() {
        this.footer.updateFonts();
        boolean f = PriceScanChart.isFlagOn();
        Iterator<JComponent> iterator = this.dataFetcher.getComponents().iterator();

        while (true) {
            if (iterator.hasNext()) {
                Messages.apply(iterator.next());
                if (!f) {
                    break;
                }
                continue;
            }

            MenuItemFactory.menuFonts.applyFont(this.excludeRealPfButton, this.includeRealPfButton, this.updateButton);
            ConfigurableFontsIf.update(this.rangeMenu);
            break;
        }

        for (PlotOwner owner : this.charts.values()) {
            owner.setControls(Arrays.asList(this.updateButton, this.rangeMenu));
            if (!f) {
                break;
            }
        }
    }

    /**
     * The Update button is enabled exactly when auto range is locked: locked=true enables it, and
     * onUpdateClicked passes false to disable it before refreshing. With the alt flag off, a call
     * that would not change the state returns early.
     */
    @Override
    public void setAutoRangeLocked(boolean locked) {
        boolean f = PriceScanChart.isAltFlagOn();
        if (!f) {
            if (this.updateButton.isEnabled() == locked) {
                return;
            }
        }

        this.updateButton.setEnabled(locked);
    }

    /**
     * The Update button's visibility follows osaEnabled; with the alt flag off, an unchanged value
     * returns early.
     */
    @Override
    public void setOsaEnabled(boolean osaEnabled) {
        boolean f = PriceScanChart.isAltFlagOn();
        if (!f) {
            if (this.updateButton.isVisible() == osaEnabled) {
                return;
            }
        }

        this.updateButton.setVisible(osaEnabled);
    }

    /**
     * Passes the OSA type to the charts in ChartId order.
     */
    @Override
    public void setOsaType(OsaType type) {
        boolean f = PriceScanChart.isFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.setOsaType(type);
            if (!f) {
                break;
            }
        }
    }

    /**
     * topPanel is the component to embed, holding the chart grid and the footer.
     */
    public JComponent getComponent() {
        return this.topPanel;
    }

    @Override
    public ExpiryDialogController getPlotData() {
        return this.helper;
    }

    @Override
    public PlotLegend getDatasetEntry() {
        return this.footer;
    }

    /**
     * Events are handled only with the flag on. A batch that PoEvent.isRealPfClosed reports as
     * closing the real portfolio disposes the charts through disposeCharts; any other batch is
     * passed to the charts together with its portfolio.
     */
    @Override
    public void onPortfolioEvents(Portfolio portfolio, Set<PoEvent> events) {
        boolean f = PriceScanChart.isFlagOn();
        if (f) {
            if (PoEvent.isRealPfClosed(portfolio, events)) {
                this.disposeCharts();
            } else {
                Iterator<PlotOwner> iterator = this.charts.values().iterator();

                while (iterator.hasNext()) {
                    PlotOwner owner = iterator.next();
                    owner.onPortfolioEvents(portfolio, events);
                    if (!f) {
                        break;
                    }
                }
            }
        }

    }

    /**
     * After the charts get the line and label flags, the footer's states are refreshed from the
     * model's current scenario flag so legend and plots match.
     */
    @Override
    public void setPlotFlags(boolean withLine, boolean withLabels) {
        boolean f = PriceScanChart.isFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.setPlotFlags(withLine, withLabels);
            if (!f) {
                return;
            }
        }

        this.footer.updateStates(this.model.getDisplayState().getScenarioFlag());
    }

    @Override
    public void updateRanges() {
        boolean f = PriceScanChart.isFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.updateRanges();
            if (!f) {
                break;
            }
        }

    }

    @Override
    public void setPriceGridVisible(boolean isGridVisible) {
        boolean f = PriceScanChart.isFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.setPriceGridVisible(isGridVisible);
            if (!f) {
                break;
            }
        }

    }

    @Override
    public void resetView() {
        boolean f = PriceScanChart.isFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.resetView();
            if (!f) {
                break;
            }
        }

    }

    /**
     * Charts reload their data before the footer's states are refreshed from the scenario flag.
     */
    @Override
    public void refreshData() {
        boolean f = PriceScanChart.isAltFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.refreshData();
            if (f) {
                return;
            }
        }

        this.footer.updateStates(this.model.getDisplayState().getScenarioFlag());
    }

    /**
     * Reloads the default tab state, records the current chart ids as the model's tab keys, then
     * clears the charts' selections; with no charts only the first two steps take effect.
     */
    @Override
    public void clearSelection() {
        boolean f = PriceScanChart.isFlagOn();
        this.loadConfig();
        this.model.setTabKeys(this.charts.keySet());
        Iterator iterator = this.charts.values().iterator();

        PlotOwner owner;
        do {
            if (!iterator.hasNext()) {
                return;
            }

            owner = (PlotOwner) iterator.next();
            owner.clearSelection();
        } while (f);

    }

    /**
     * With the flag on this is an any-match that stops at the first chart reporting the scenario
     * active: charts answering false then true give true after two calls, and an empty map gives
     * false. With the flag off, the first chart's answer is returned as is.
     */
    @Override
    public boolean isScenarioActive(VarScenarioType type) {
        boolean f = PriceScanChart.isFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        PlotOwner owner;
        boolean checked;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            owner = iterator.next();
            checked = owner.isScenarioActive(type);
            if (!f) {
                return checked;
            }
        } while (!checked);

        return true;
    }

    /**
     * realPf picks the primary portfolio, otherwise the secondary; its OsaPortfolio for the
     * model's tab category decides whether the type is enabled, and with the flag on a missing set
     * counts as inactive.
     */
    @Override
    public boolean isOsaActive(OsaType type, boolean realPf) {
        boolean f = PriceScanChart.isFlagOn();
        OsaPortfolio set = CategoryTabs.getContractSet(realPf ? this.primaryPortfolio : this.secondaryPortfolio, this.model.getTabCategory());
        OsaPortfolio contractSet = set;
        if (f) {
            if (contractSet == null) {
                return false;
            }

            contractSet = set;
        }

        return contractSet.isEnabledFor(type);
    }

    /**
     * Each chart updates its own legend; unlike setPlotFlags, this leaves the footer alone.
     */
    @Override
    public void updateLegend() {
        boolean f = PriceScanChart.isFlagOn();

        for (PlotOwner owner : this.charts.values()) {
            owner.updateLegend();
            if (!f) {
                break;
            }
        }

    }

    /**
     * Runs after the Update button disables itself; each chart refreshes its content.
     */
    public void refreshCharts() {
        boolean f = PriceScanChart.isFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.refreshContent();
            if (!f) {
                break;
            }
        }

    }

    /**
     * Does nothing when include already matches RiskSubscriptionController's cloned state, so
     * choosing the current option again causes no work.
     */
    private void toggleIncludeRealPf(boolean include) {
        boolean f = PriceScanChart.isAltFlagOn();
        if (include != RiskSubscriptionController.isRealPfCloned()) {
            // The log message carries the tag and, with the alt flag off, a text naming the
            // direction; otherwise its second slot stays null.
            Object[] message = new Object[2];
            message[0] = "CheckRisk";
            if (!f) {
                message[1] = include ? "include realpf" : "exclude realpf";
            }
            LogWriter.Info(this, message);
            // Primary updates are unpaused before any of the tab refreshes below.
            this.primaryPortfolio.setUpdatesPaused(false);
            if (!f) {
                this.secondaryPortfolio.setUpdatesPaused(false);
                // The new choice is stored before rows are removed or tabs refreshed, so anything
                // reading isRealPfCloned during those calls already sees it.
                RiskSubscriptionController.setRealPfCloned(include);
                if (!include) {
                    // Excluding passes the CheckRiskRemoveReal message text as the only key to
                    // removeByKeys; including refreshes the primary tabs instead, when there are
                    // any.
                    this.primaryPortfolio.removeByKeys(Arrays.asList(Messages.getMessage("CheckRiskRemoveReal")));
                } else {
                    CategoryTabs tabs = this.primaryPortfolio.getCategoryTabs();
                    if (tabs != null) {
                        tabs.refreshAll();
                    }
                }
            }

            CategoryTabs secondaryTabs = this.secondaryPortfolio.getCategoryTabs();
            if (secondaryTabs != null) {
                secondaryTabs.refreshAll();
            }

            // After the switch the charts get lines on and labels off.
            this.setPlotFlags(true, false);
            if (!f) {
                // In the DeltaPosition plot, the most recent OSA is enabled for the tab category
                // on the secondary portfolio in every case, and on the primary one only when the
                // real portfolio is now included.
                if (this.model.getDisplayState().getScanPlotType() == ScanPlotType.DeltaPosition) {
                    if (include) {
                        this.primaryPortfolio.getSubscriptionController().enableOsa(OsaType.MostRecent, this.model.getTabCategory());
                    }

                    this.secondaryPortfolio.getSubscriptionController().enableOsa(OsaType.MostRecent, this.model.getTabCategory());
                }
            }

            // With the alt flag off, the status bar refresh is guarded against a missing toolbar.
            PortfolioStatusBar toolbar = this.app.getToolbar();
            if (!f) {
                if (toolbar != null) {
                    toolbar.refresh();
                }
            } else {
                toolbar.refresh();
            }

            // Each chart refreshes its layout, and after that the tab sets are refreshed a second
            // time.
            for (PlotOwner owner : this.charts.values()) {
                owner.refreshLayout();
                if (f) {
                    return;
                }
            }

            CategoryTabs primaryTabs = this.primaryPortfolio.getCategoryTabs();
            if (!f) {
                if (primaryTabs != null) {
                    primaryTabs.refreshAll();
                }

                if (secondaryTabs != null) {
                    secondaryTabs.refreshAll();
                }
            } else {
                primaryTabs.refreshAll();
            }
        }
    }

    /**
     * Writes the default tab state for this tab category and risk model into the app settings;
     * with the flag on, missing settings log a warning and the write is skipped.
     */
    private void loadConfig() {
        boolean f = PriceScanChart.isFlagOn();
        RiskNavSettings config = this.app.getSettings();
        RiskNavSettings settings = config;
        if (f) {
            if (config == null) {
                LogWriter.Warn(this, new Object[]{"Missing config!"});
                return;
            }

            settings = config;
        }

        settings.setTabStateDefault(this.model.getTabCategory(), this.riskModel);
        if (f) {
            return;
        }

        LogWriter.Warn(this, new Object[]{"Missing config!"});
    }

    /**
     * Both radio buttons share this handler, and with them grouped the Include button's state
     * alone gives the new choice.
     */
    private void onIncludeRealPfChanged(Long delay, ActionEvent event) {
        boolean includeSelected = this.includeRealPfButton.isSelected();
        Messages.setProperty("CR.IncludePortfolio", includeSelected);
        this.toggleIncludeRealPf(includeSelected);
        // Disabling both buttons blocks another switch until they are re-enabled, which
        // EnableRadioTask does; each click creates a fresh java.util.Timer, which runs
        // DelayedTimerTask on its own background thread 3000 ms later.
        this.includeRealPfButton.setEnabled(false);
        this.excludeRealPfButton.setEnabled(false);
        Timer timer = new Timer();
        timer.schedule(new DelayedTimerTask(this, delay, timer), 3000L);
    }

    /**
     * Runs as the range menu's action and hands the charts the Update button and range menu again.
     */
    private void applyButtons(JButton button) {
        boolean f = PriceScanChart.isAltFlagOn();
        Iterator<PlotOwner> iterator = this.charts.values().iterator();

        while (iterator.hasNext()) {
            PlotOwner owner = iterator.next();
            owner.updateControls(Arrays.asList(this.updateButton, this.rangeMenu));
            if (f) {
                break;
            }
        }

    }

    /**
     * Disables the Update button first, then refreshes the charts' content.
     */
    private void onUpdateClicked(ActionEvent event) {
        this.setAutoRangeLocked(false);
        this.refreshCharts();
    }

    /**
     * These package-level accessors let EnableRadioTask reach the private radio buttons.
     */
    static JRadioButton getIncludeRealPfButton(ScanPlotContainer container) {
        return container.includeRealPfButton;
    }

    static JRadioButton getExcludeRealPfButton(ScanPlotContainer container) {
        return container.excludeRealPfButton;
    }
}
