/*
 * Builds and runs one portfolio window. The constructor opens the portfolio by name and wraps it
 * in an OlapModel. It then lays out the toolbar and status bar, a vertical split of the main tab
 * view over the report view, and the footer inside contentPanel. Menus, listeners and queued tasks
 * then reach the frame through its context methods, which share fields filled in by the layout:
 * pivotModel, mainView, verticalSplit and portfolioReportView. Work is queued through Messages
 * under the window id. onShow tears the window down once and nulls most fields, so getters can
 * return null afterwards; closePortfolio closes the database and then calls onShow.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.util.PivotKey;
import com.solvirix.riskNav.RiskNavWindowIf.PanelType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.ExpirySelectionModel;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.UsageCounter;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.ListFocusTraversalPolicy;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.view.SingleDialogOpener;
import com.solvirix.riskNav.view.ComponentFactory;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.PortfolioSplitPanel;
import com.solvirix.riskNav.view.CompactNavPanel;
import com.solvirix.riskNav.view.NotIncludedPane;
import com.solvirix.riskNav.view.ScenarioPanel;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.CurrencySettingsContent;
import com.solvirix.riskNav.view.main.StatusBarView;
import com.solvirix.riskNav.view.main.ToolbarPanel;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.RiskBetaPanel;
import com.solvirix.riskNav.view.menu.ReportMenu2;
import com.solvirix.riskNav.view.menu.ReportPopupMenu;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotsView;
import com.solvirix.riskNav.view.account.VarSummaryPanel;
import com.solvirix.riskNav.view.osa.OsaStateListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import riskenv.Directory;
import riskenv.FontChangeListenerIf;
import riskenv.ia.CloseableTransferHandlerHolderIf;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;
import riskenv.ia.VirtualPortfolioIf;
import riskenv.risknav.PortfolioAnalysisFrameIf;
import riskenv.risknav.TitleMarkerIf;

/**
 * The main window of an RiskNav instance, containing all the GUI components.
 */
public class RiskNavFrame implements RiskNavContext, ChangeListener, OsaStateListener, FontChangeListenerIf {
    
    private static final String SAVE_ON_CLOSING_KEY = "SaveOnClosing";
    
    /**
     * Looked up from Messages once, when the class is initialised, and handed to helper classes
     * through getSaveFailedTitle.
     */
    private static final String saveFailedTitle = Messages.getString("RiskNav.SaveFailedTitle");
    private static final String saveFailedPattern = "SaveFailedPattern";
    
    private static final int STATE_READY = 1;
    private static final int STATE_BUSY = 2;
    private static final int STATE_DONE = 3;

    /** Never set: the helpers' checks of this guard fall through to their own tests. */
    private static RiskNavConstants[] callGuard;
    /** Set: the 002 helpers that check it (connected) do their work; unset, OrderCheckListener took its set of positions for one. */
    private static boolean flag = true;
    
    /**
     * Registered with Directory when the frame is built. It keys the OlapModel, is the id under
     * which every task of this frame is queued, and is what getTimeoutMillis returns. It is
     * released through closeWindow on teardown.
     */
    private final Long windowId = Directory.getInstance().registerNewWindow().longValue();
    private OlapModel pivotModel = null;
    private String portfolioName = null;
    private PortfolioSplitPanel portfolioReportView = null;
    private CompactNavPanel summaryView = null;
    private PortfolioAnalysisIf portfolioAnalysis = null;
    /**
     * Starts as the NULL holder, so onShow can close it without a null check; only a non-real
     * portfolio replaces it with the importer from the IA adapter.
     */
    private volatile CloseableTransferHandlerHolderIf transferHandlerHolder = CloseableTransferHandlerHolderIf.NULL;
    MainView mainView = null;
    private JSplitPane verticalSplit = null;
    private JPanel contentPanel = null;
    private Box toolbarBox = null;
    private JSplitPane mainSplit = null;
    private JPanel bottomPanel = null;
    private ToolbarPanel toolbar = null; 
    private StatusBarView statusBar = null;
    /**
     * Cursor last set by setCursorBusy, so a repeated call with the same value changes nothing.
     */
    private boolean cursorBusy = false;
    /**
     * Volatile so that isBusy sees the latest setBusy value from any thread.
     */
    private volatile boolean busy = false;
    private TabModel tabModel = null;
    private PortfolioStatusBar footer = null;//Status bar in the bottom of the frame
    private RiskBetaPanel riskBetaPanel = null;
    /**
     * Size seen at the previous resize event; null until the first one, which therefore only
     * records a size.
     */
    private Dimension lastSize = null;
    /**
     * Set by applySettings and never cleared; together with closed it decides isReady.
     */
    private boolean settingsApplied = false;
    
    /**
     * Re-entrancy counter handed out by getUsageCounter; setMenuItemSelected works only while it
     * is idle.
     */
    private final UsageCounter stateHolder = new UsageCounter();
    /**
     * Set through the static setClosing accessor and reset to false by closePortfolio and onShow.
     */
    private boolean closing = false;
    /**
     * Collects teardown actions, such as disposing the currency dialog; onShow destroys them in
     * one call.
     */
    private final Destroyables.Collector destroyables = Destroyables.newCollector();
    private Runnable pendingVirtualTrades;
    /**
     * Null until the user answers; once setAllowVirtualTrade stores an answer, nothing in this
     * class sets it back to null.
     */
    private Boolean allowVirtualTrade;
    private javax.swing.JDialog currencyDialog;
    /**
     * Guard for {@link #onShow()}
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    
    /** Launcher for dialogs */
    private SingleDialogOpener dialogOpener;

    /**
     * The title text for the frame
     */
    private String title;
    private ReportMenu2 menuBar;
    private TitleMarkerIf titleMarker;
    /**
     * Handle given to the host through getFrameAccess; onShow drops it.
     */
    private PortfolioFrame frameAccess = new PortfolioFrame(this);
    /**
     * Added to contentPanel in buildLayout, removed and nulled in onShow.
     */
    private ComponentListener componentListener = new ComponentResizeAdapter(this);
    /**
     * Last value sent to the analysis by setSessionActive; starts false.
     */
    private boolean modelCalcActive = false;
    /**
     * Divider position of verticalSplit saved by setTabCategory while the report view is shown,
     * used when the report view comes back.
     */
    private int dividerLocation;
    
    /**
     * If setup throws, the window id is released and onShow tears down whatever was built before
     * the exception is rethrown. After that, onShow's guard makes any later teardown call return
     * at once.
     */
    public RiskNavFrame(PortfolioAnalysisIf pfd, List<JMenu> excelLinkControls) {
        LogWriter.Info(this, "new frame for", pfd.getPortfolio().getName());
        try {
            initPortfolio(pfd, excelLinkControls);
            MenuItemFactory.getInstance().addFontListener(this);
        } catch (RuntimeException xcp) {
            LogWriter.Warn(this, xcp);
            Directory.getInstance().closeWindow(windowId);
            onShow();
            throw xcp;
        }
    }
    
    /**
     * Order matters. The portfolio is opened and pivotModel built before buildLayout, because
     * buildLayout reaches pivotModel through getBottomPanel and getOlapModel. If opening fails,
     * the error is logged and rethrown, so the constructor tears the partial frame down.
     */
    private void initPortfolio(PortfolioAnalysisIf pfd, List<JMenu> excelLinkControls) {
        this.portfolioAnalysis = pfd;
        portfolioName = pfd.getPortfolio().getName();  
        dialogOpener = new SingleDialogOpener(this);
        Portfolio db;
        // A UserMessageException is logged as fatal and wrapped in IllegalStateException, which
        // the constructor catches as a RuntimeException.
        try {
            db = Messages.getContext().openPortfolio(portfolioName, true);
        } catch (UserMessageException xcp) {
            LogWriter.Fatal(this, xcp);
            throw new IllegalStateException(xcp);
        }
        // The virtual flag must be set before TabModel is built on this database.
        db.setVirtual(portfolioAnalysis.getPortfolio() instanceof VirtualPortfolioIf);
        tabModel = new TabModel(this, db, true);

        // The database gets this frame as its context before the OlapModel is created on it.
        db.setContext(this);
        this.pivotModel = new OlapModel(db, windowId);
        PivotKey key = pivotModel.getPivotKey();
        // The portfolio's pivot state is applied to the new model's key, so the table starts in
        // that state.
        db.getPivotState().apply(key);
        pivotModel.getPivotTable().setMouseHandler(new ReportPopupMenu(pivotModel).getIaView());
        buildLayout(db, excelLinkControls);
        // Any portfolio that is not real is treated as virtual. The frame listens to it (see
        // stateChanged) and gives it a red border outside live mode. It also takes an importer,
        // built with an ActionForwarder, as its transfer handler holder.
        if (!pfd.getPortfolio().isReal()) {
            LogWriter.Info(this, "Virtual Portfolio");
            getVirtualPortfolio().addPortfolioListener(this);
            if (!DbUtils.isLiveMode()) {
                contentPanel.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
            }
            transferHandlerHolder = Directory.getInstance().getIaAdapter().getECImporter(pfd.getPortfolio(), new ActionForwarder(this));
        } else {
            LogWriter.Info(this, "Real Portfolio");
        }
        // Both tasks are queued with Messages under the window id rather than run here.
        Messages.schedule(new CustomScenarioOpener(this), getTimeoutMillis());
        Messages.schedule(new PositionLoadTask(this, db), getTimeoutMillis());
        ConfigManager cfg = Messages.getContext().getConfigManager();
        // notify is false only when personality is enabled, the config is empty and a trader
        // personality exists. For example, true, true and true gives false, so the personality is
        // stored as a property and no DialogOpenTask is queued.
        boolean notify = !(FeatureFlags.isPersonalityEnabled() && cfg.isEmpty() && cfg.hasTraderPersonality());
        if (notify) {
           Messages.schedule(new DialogOpenTask(this), getTimeoutMillis());
        } else {
            Messages.setProperty("RN.Personality", cfg.getTraderPersonality());
        }
        // Checked last; the IllegalArgumentException reaches the constructor's catch, which tears
        // down the frame built so far.
        if (db.isClosed()) {
            throw new IllegalArgumentException("Can't create new frame for an already closed PO");
        }
    }

    /**
     * Returns the window id; the frame passes this value as the id of its queued tasks.
     */
    @Override
    public Long getTimeoutMillis() {
        return windowId;
    }

    /** The window is open and loaded: its settings applied, not closed. */
    @Override
    public boolean isReady() {
        // False before applySettings has run and for good after onShow.
        return settingsApplied && !closed.get();
    }
    
    /**
     * Passes a change to the analysis only when it differs from the last value sent. Because the
     * field starts false, the true sent by applySettingsAndShow reaches the analysis the first
     * time.
     */
    @Override
    public void setSessionActive(boolean activate) {
        if (activate == modelCalcActive) {
            return;//Already active
        }
        this.modelCalcActive = activate;
        portfolioAnalysis.setModelCalculationActivated(activate);
    }
    
    /**
     * These three delegate to the title marker, so setTitleMarker must have run first; onShow
     * clears the marker again.
     */
    public boolean isPositionEdited() {
        return titleMarker.isPortfolioEdited();
    }
    
    public void markPositionEdited()  {
        titleMarker.markPositionEdited();
    }
    
    public void clearPositionEdited()  {
        titleMarker.clearPositionEdited();
    }
 
    @Override
    public Portfolio getQuickDatabase() {
        // Null before the model exists and after closePortfolio drops it.
        return pivotModel == null ? null : pivotModel.getPortfolio();
    }

    @Override
    public ReportView getView() {
        return pivotModel;
    }

    @Override
    public void setLoading(boolean v) {
        // On the event thread the menu is updated at once; from any other thread a FlagApplyTask
        // is queued under the window id.
        if (SwingUtilities.isEventDispatchThread()) {
            setMenuItemSelected(v);
        } else {
            Messages.schedule(new FlagApplyTask(this, v), getTimeoutMillis());
        }
    }

    /**
     * Set a flag in the OLAP data object, and also update the menu accordingly
     */
    private void setMenuItemSelected(boolean v) {
        // A nested call made while the shared counter is raised returns without touching the model
        // or the menu.
        final UsageCounter lock = getUsageCounter();
        if (!lock.isIdle()) {
            return;//Guard against recursion
        }
        lock.increment();
        try {
            if (pivotModel != null) {
                pivotModel.getComponentFactory().setLoading(v);
                // Either the menu or its loading item may be absent; the check item is updated
                // only when both exist.
                final JCheckBoxMenuItem item = getMenu() == null ? null : getMenu().getLoadingItem();
                if (item != null) {
                    item.setSelected(v);
                }
            }
        } finally {
            // Decrementing in finally keeps the counter balanced when the update throws, so later
            // calls are not blocked for good.
            lock.decrement();
        }
    }
    
    /**
     * @return the portfolio analysis object
     */
    @Override
    public PortfolioAnalysisIf getPortfolioAnalysis() {
        return portfolioAnalysis;
    }

    public PortfolioAnalysisIf getAnalysis() {
        return portfolioAnalysis;
    }

    @Override
    public PivotTable getPivotTable() {
        return pivotModel == null ? null : pivotModel.getPivotTable();
    }

    @Override
    public OlapModel getOlapModel() {
        return pivotModel;
    }
    
    @Override
    public ScanPlotsView getScanPlotsView() {
        final PortfolioSplitPanel reportBase = portfolioReportView;
        final ScanPlotsView singleLegView = reportBase == null ? null : reportBase.getScanPlotsView();
        // Falls back to ScanPlotsView.EMPTY when there is no report view or it has no plots view,
        // so refresh can call it without a check.
        return singleLegView != null ? singleLegView : ScanPlotsView.EMPTY;
    }

    /**
     * Swaps what sits under the main view. The PnL, VAR and MarginSensitivity categories get the
     * compact summary; other categories get the report view, which is hidden for report
     * categories.
     */
    @Override
    public void setTabCategory(TabCategory category) {
        if (portfolioReportView == null) {
            return;
        }
        // The divider is saved only while the report view is still visible, that is, before the
        // next line may hide it.
        final boolean visible = portfolioReportView.isVisible();
        if (visible) {
            dividerLocation = verticalSplit.getDividerLocation();
        }
        portfolioReportView.setVisible(!category.isPortfolioReport());
        
        final CompactNavPanel summary = getSummaryView();
        if (category == TabCategory.PnL || category == TabCategory.VAR || category == TabCategory.MarginSensitivity) {
            summary.setTabCategory(category);
            // The summary is swapped in only once; later calls with a summary category only update
            // its category.
            if (verticalSplit.getBottomComponent() == summary) {
                return;
            }
            summary.setListening(true);
            verticalSplit.setBottomComponent(summary);
            // Resize weight 1 gives all extra height to the main view on top.
            verticalSplit.setResizeWeight(1);
            verticalSplit.resetToPreferredSizes();
        } else {
            // On the way back, the summary stops listening, the report model is refreshed, and the
            // report view becomes the bottom again. Weight 0.618 gives the top about 62% of any
            // extra height.
            if (verticalSplit.getBottomComponent() != portfolioReportView) {
                summary.setListening(false);
                pivotModel.getComponentFactory().getReportModel().refresh();
                verticalSplit.setResizeWeight(0.618f);
                verticalSplit.setBottomComponent(portfolioReportView);
            }
            // restore the divider saved while the report view was visible
            if (!visible) {
                verticalSplit.setDividerLocation(dividerLocation);
            }
        }
    }
    
    private CompactNavPanel getSummaryView() {
        // Built on first use and kept afterwards; refresh and onFontChanged use it only once it
        // exists.
        if (summaryView == null) {
            summaryView = new CompactNavPanel(getOlapModel());
        }
        return summaryView;
    }

    @Override
    public ScenarioPanel getScenarioPanel() {
        return getMainView().getScenarioPanel();
    }

    @Override
    public VarSummaryPanel getVarSummaryPanel() {
        return getMainView().getVarSummaryPanel();
    }

    @Override
    public boolean isVisibleNow() {
        // True only when the top-level window is active and, if the content sits in a
        // JInternalFrame, that frame is selected.
        final JInternalFrame internalFrame = findInternalFrame(contentPanel);
        return SwingUtilities.getWindowAncestor(contentPanel).isActive()
                && (internalFrame == null || internalFrame.isSelected());
    }
    
    private JInternalFrame findInternalFrame(JComponent contentComponent) {
        // Walks up the parent chain and returns the nearest JInternalFrame, or null when none
        // encloses the component.
        Container parent = contentComponent.getParent();
        while (parent != null) {
            if (parent instanceof JInternalFrame) {
                return (JInternalFrame) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
 
    @Override
    public void stateChanged(ChangeEvent evt) {
        // Called as the virtual portfolio's listener and copies its edited state to the title
        // marker. For a real portfolio there is nothing to copy, so it does nothing.
        final VirtualPortfolioIf vp = getVirtualPortfolio();
        if (vp != null) {
            if (vp.hasPositionEdited()) {
                markPositionEdited();
            } else {
                clearPositionEdited();
            }
        }
    }
    

    /**
     * Create and populate the {@link #contentPanel} with all subcomponents
     */
    private void buildLayout(Portfolio pf, List<JMenu> excelLinkControls) {
        this.riskBetaPanel = new RiskBetaPanel(pf);
        this.menuBar = new ReportMenu2(this, pf, excelLinkControls);
        contentPanel = new JPanel(new BorderLayout(0, 0));
        statusBar = new StatusBarView(pf, riskBetaPanel, getTimeoutMillis());
        footer = new PortfolioStatusBar(this);
        
        toolbarBox = new Box(BoxLayout.Y_AXIS);
        toolbar = new ToolbarPanel(this);
        toolbarBox.add(toolbar);
        toolbarBox.add(statusBar);
        
        // getBottomPanel also creates verticalSplit, the main view and portfolioReportView. It
        // must therefore run before updateSplitLocations, which uses both splits.
        final JPanel bottomPanel = getBottomPanel();
        contentPanel.add(toolbarBox, BorderLayout.NORTH);
        contentPanel.add(bottomPanel, BorderLayout.CENTER);
        contentPanel.add(footer, BorderLayout.SOUTH);
        updateSplitLocations();
        // mainSplit is not added to contentPanel here. stateChanged2 chooses between
        // mainSplit (table plus OSA) and the bottom panel alone.
        mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);//Divides table from OSA
        // Weight 1 hands extra width to the left side, so the panel on the right keeps its size.
        mainSplit.setResizeWeight(1);
        mainSplit.setOneTouchExpandable(true);
        mainSplit.setRightComponent(getOlapModel().getComponentFactory().getOsaPanel());
        // The frame registers for the panel's state changes; stateChanged2 then rebuilds the
        // content.
        getOlapModel().getComponentFactory().getOsaPanel().addOsaStateListener(this);
        getMainView().getTabView().initialize();
        contentPanel.addComponentListener(componentListener);
        // Because lastSize is still null, this call only records the starting size and moves no
        // divider.
        onResized(new ComponentEvent(contentPanel, ComponentEvent.COMPONENT_RESIZED));//Initial set up
        // Focus runs from the bottom panel to the toolbar box to the footer, and contentPanel is
        // made its own focus cycle root.
        List<Component> orderedComponents = new ArrayList<Component>();
        orderedComponents.add(bottomPanel);
        orderedComponents.add(toolbarBox);
        orderedComponents.add(footer);
        ListFocusTraversalPolicy traversalPolicy = new ListFocusTraversalPolicy(orderedComponents);
        setupFocusCycle(contentPanel, traversalPolicy);
        // Called last, when every part that onFontChanged touches exists.
        onFontChanged(null);
    }
    
    @Override
    public void onFontChanged(Font f) {
        // The passed font is not read (buildLayout passes null). The fields are used without null
        // checks, so this needs the built layout and must not run after onShow.
        toolbar.activate();
        statusBar.applyFonts();
        mainView.applyFonts();
        getPivotTable().applyFonts();

        portfolioReportView.applyFonts();
        footer.applyFonts();

        if (summaryView != null) {
            summaryView.refreshSizes();
        }
        updateDividerLocation();
    }
    
    /** Ensure that the divider leaves at least the width required by the OSA panel */
    public void updateDividerLocation() {
        // Keeps the split width minus the panel's count, but never less than that count. For
        // example, width 800 and count 200 give 600 > 200, so the divider goes to 600; width 300
        // gives 100, so it goes to 200.
        if (mainSplit == null) {
            return;//Not initialized yet
        }
        final OlapModel olapModel = getOlapModel();
        final int requiredWidth = olapModel.getComponentFactory().getOsaPanel().getCurrentCount();
        final int currentWidth = mainSplit.getSize().width - requiredWidth;
        mainSplit.setDividerLocation(currentWidth > requiredWidth ? currentWidth : requiredWidth);
    }
    
    /**
     * Installs the policy and makes the container a focus cycle root, so Tab stays inside the
     * window's content.
     */
    private void setupFocusCycle(Container contentPanel, FocusTraversalPolicy traversalPolicy) {
        contentPanel.setFocusTraversalPolicy(traversalPolicy);
        contentPanel.setFocusTraversalPolicyProvider(true);
        contentPanel.setFocusCycleRoot(true);
    }
    
    void onResized(ComponentEvent e) {
        final Dimension size = e.getComponent().getSize();
        // Only a real size change does work, and only when the selected tab is not a portfolio
        // report: both splits are reset to 0.618. For example, 800x600 followed by 1000x600 resets
        // them, while a repeated 800x600 does nothing.
        if (lastSize != null 
                && (lastSize.width != size.width 
                || lastSize.height != size.height)) {
            MainView view = this.mainView;
            final TabCategory current = view == null ? null : view.getSelectedTabCategory();
            if (current != null && !current.isPortfolioReport()) {
                updateSplitLocations();
            }
        }
        // Recorded on every event, including skipped ones, so the next event is compared with the
        // latest size.
        this.lastSize = size;
    }
    
    void applySettingsAndShow() {
        // Split positions are applied first, then model calculation is turned on in the analysis.
        applySettings();
        setSessionActive(true);
    }
    
    private JPanel getBottomPanel() {
        // Built once. Because it reads pivotModel to build the report view, it must not run before
        // initPortfolio has created the model.
        if (bottomPanel == null) {
            bottomPanel = new JPanel(new BorderLayout());
            verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            verticalSplit.setResizeWeight(0.618f);
            bottomPanel.add(verticalSplit, BorderLayout.CENTER);
            verticalSplit.setLeftComponent(getMainView());
            portfolioReportView = new PortfolioSplitPanel(this, pivotModel.getComponentFactory().getReportModel(), pivotModel);
            verticalSplit.setRightComponent(portfolioReportView);
        }
        return bottomPanel;
    }
    
    @Override
    public MainView getMainView() {
        // Created on first use by whichever getter comes first; onShow disposes it and clears the
        // field.
        if (mainView == null) {
            mainView = new MainView(this);
        }
        return mainView;
    }

    /** The tabs of the window: the main view. */
    public MainView getTabbedPane() {
        return getMainView();
    }

    /** The tabs of the window: the main view. */
    public MainView getTabs() {
        return getMainView();
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    /** The busy flag, which the view update of an answer asks for, with the loading display; hideBusy takes back the display alone. */
    @Override
    public void setBusy(boolean v) {
        busy = v;
        setLoading(v);
    }

    public boolean isMainViewShown() {
        return mainView != null && mainView.isShowing();
    }

    /** Shows the tab of a contract's category. */
    public TabSwitcher getTabSwitcher() {
        return contract -> selectTab(contract.getTabCategory());
    }

    public interface TabSwitcher {
        void select(ContractPosition contract);
    }
    
    @Override
    public boolean isWhatIf() {
        final PortfolioAnalysisIf analysis = portfolioAnalysis;
        final PortfolioIf db = analysis == null ? null : analysis.getPortfolio();
        if (db != null) {
            return !db.isReal() && !db.isAccountSpecific();
        } else {
            LogWriter.Warn(this, "Missing pf in what-if check!", analysis);
            return false;
        }
    }
    
    @Override
    public boolean isRealPortfolio() {
        // Unlike isWhatIf this has no null check, so it needs the analysis, which onShow clears.
        return portfolioAnalysis.getPortfolio().isReal();
    }

    /**
     * Ensure that all possible components will share the same transfer handler
     */
    private void setTransferHandlerAll(TransferHandler handler) {
        // The panel always gets the handler. The table and the not-included list get it only when
        // the model, factory, pane and list exist.
        contentPanel.setTransferHandler(handler);
        final PivotTable table = getPivotTable();
        if (table != null) {
            table.setTransferHandler(handler);
        }
        final ComponentFactory factory = pivotModel == null ? null : pivotModel.getComponentFactory(); 
        final NotIncludedPane pane = factory == null ? null : factory.getNotIncludedPane();
        final JList list = pane == null ? null : pane.getList(); 
        if (list != null) {
            list.setTransferHandler(handler);
        }
    }
   
    private void updateSplitLocations() {
        // Proportional locations place each divider at about 62% of its split's available size.
        // They are applied to both the vertical split and the report view's own main split.
        verticalSplit.setDividerLocation(0.618);
        portfolioReportView.getMainSplit().setDividerLocation(0.618);
    }
    
    private void applySettings() {
        LogWriter.Debug(this, "Apply settings");
        updateSplitLocations();
        // A location of 0, or one at or beyond the preferred height, is treated as not placed, and
        // the proportional locations are set a second time.
        if (verticalSplit.getDividerLocation() == 0 || verticalSplit.getDividerLocation() >= verticalSplit.getPreferredSize().height) {
            updateSplitLocations();
        }
        // From here isReady and isSettingsApplied report true.
        settingsApplied = true;
    }

    private void setCursorBusy(final boolean v) {
        // Does nothing when the cursor already matches. Without a content panel only the flag
        // changes.
        if (cursorBusy == v) {
            return;
        }
        final Container contentComponent = getContentComponent();
        if (contentComponent != null) {
            if (v) {
                contentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            } else {
                contentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }
        cursorBusy = v;
    }

    /**
     * @return the virtual portfolio, or null if the portfolio is missing or real
     */
    private VirtualPortfolioIf getVirtualPortfolio() {
        final PortfolioAnalysisIf analysis = portfolioAnalysis;
        final PortfolioIf db = analysis == null ? null : analysis.getPortfolio();
        // Any portfolio that is not real is cast to VirtualPortfolioIf; this is the same test
        // initPortfolio uses to pick the virtual setup.
        if (db != null && !db.isReal()) {
            return (VirtualPortfolioIf) db;
        } 
        return null;
    }
    
    @Override
    public String toString() {
        // Class name, identity hash in hex and the portfolio name in brackets.
        return getClass().getName() + "@" + Integer.toHexString(hashCode()) + "[" + portfolioName + "]";
    }
    
    @Override
    public void reload() {
        // Only a non-real portfolio reloads, by importing clipboard content into the pivot table;
        // for a real one this does nothing.
        final boolean real = portfolioAnalysis.getPortfolio().isReal();
        if (!real) {
            Directory.getInstance().getIaAdapter().importClipBoardContent(getPivotTable());
        }
    }
    
    @Override
    public void setReadOnly(boolean v) {
        final Portfolio quickDatabase = getQuickDatabase();
        final boolean readOnly = quickDatabase == null ? false : quickDatabase.isReadOnly();
        // A null database counts as not read-only. Entering read-only draws blue: solid when the
        // database is read-only or in live mode, dashed otherwise. Leaving it removes the border
        // in those cases, and otherwise restores the red border a virtual portfolio gets outside
        // live mode.
        if (v) {
            if (readOnly || DbUtils.isLiveMode()) {
                contentPanel.setBorder(BorderFactory.createLineBorder(Color.BLUE, 2));
            } else {
                contentPanel.setBorder(new DashedBorder(this, Color.BLUE, 2));
            }
        } else {
            if (readOnly || DbUtils.isLiveMode()) {
                contentPanel.setBorder(null);
            } else {
                contentPanel.setBorder(BorderFactory.createLineBorder(Color.RED, 2));
            }
        }
        // A border change alters insets, so layout and paint are redone.
        contentPanel.revalidate();
        contentPanel.repaint();
    }
    
    /** The OSA panel this frame listens to became visible (v) or hidden. */
    @Override
    public void stateChanged2(boolean v) {
        // The content is rebuilt from scratch each time. mainSplit is used only when selected and
        // OSA is enabled.
        contentPanel.removeAll();
        // The split is used only when v is true and the panel is enabled; in that case an
        // OwnerActionTask is also queued each time.
        if (v && getOlapModel().getComponentFactory().getOsaPanel().isOsaEnabled()) {
            mainSplit.setLeftComponent(getBottomPanel());
            mainSplit.setRightComponent(getOlapModel().getComponentFactory().getOsaPanel());
            contentPanel.add(mainSplit, BorderLayout.CENTER);
            Messages.schedule(new OwnerActionTask(this), windowId);
        } else {
            contentPanel.add(getBottomPanel(), BorderLayout.CENTER);
        }
        // removeAll dropped the toolbar and footer too, so they are added back on both paths.
        contentPanel.add(toolbarBox, BorderLayout.NORTH);
        contentPanel.add(footer, BorderLayout.SOUTH);
        contentPanel.revalidate();
        contentPanel.repaint();
    }
    
    @Override
    public UsageCounter getUsageCounter() {
        return stateHolder;
    }

    @Override
    public ExpirySelectionModel getExpirySelectionModel() {
        // Needs an open database; after closePortfolio, getQuickDatabase is null.
        return getQuickDatabase().getSubscriptionManager().getExpiryListModel();
    }
    
    @Override
    public RiskNavSettings getSettings() {
        // Null when there is no database or it has no subscription manager.
        Portfolio db = getQuickDatabase();
        RiskSubscriptionController pcs = db == null ? null : db.getSubscriptionManager();
        return pcs == null ? null : pcs.getSettings();
    }

    /**
     * Both this and getWhatIfAnalysis return null in this frame.
     */
    @Override
    public Portfolio getRealDatabase() {
        return null;
    }

    @Override
    public PortfolioAnalysisIf getWhatIfAnalysis() {
        return null;
    }

    @Override
    public TabModel getTabModel() {
        return tabModel;
    }

    @Override
    public PortfolioStatusBar getPortfolioStatusBar() {
        return footer;
    }
    
    @Override
    public PositionInsertPanel getPositionInsertPanel() {
        return getMainView().getPositionInsertPanel();
    }
    
    @Override
    public Window getWindow() {
        // Null before the layout is built and after onShow, and also while the panel is in no
        // window.
        final JPanel contentComponent = contentPanel;
        return contentComponent == null ? null : SwingUtilities.getWindowAncestor(contentComponent);
    }
    
    @Override
    public void refresh() {
        getScanPlotsView().refreshCharts();
        // The summary is refreshed only if it was ever created.
        final CompactNavPanel summary = this.summaryView;
        if (summary != null) {
            summary.refreshNetLiq();
        } 
    }
    
    @Override
    public void close() {
        // Closes only the main view's views; the frame's own teardown happens in onShow.
        getMainView().closeViews();
    }

    @Override
    public Destroyables.CollectorView getDestroyables() {
        return destroyables;
    }

    /** A click on the status bar's currency opens the reference currency choice of the window's portfolio. */
    public ActionListener getTooltipProvider() {
        return e -> {
            // The dialog is created on the first click and reused afterwards. Its dispose is
            // registered with destroyables, so onShow disposes it.
            if (currencyDialog == null) {
                final javax.swing.JDialog dialog = CurrencySettingsContent.createDialog(getQuickDatabase());
                final Destroyable disposer = dialog::dispose;
                destroyables.add(disposer);
                currencyDialog = dialog;
            }
            currencyDialog.setVisible(true);
        };
    }

    /** Priced what-if trades wait here until the user allows or refuses virtual trading. */
    public void setPendingVirtualTrades(Runnable trades) {
        // A newer call replaces trades that are still waiting.
        pendingVirtualTrades = trades;
    }

    /** True when the user already answered in this window; apply runs the pending trades on that answer. */
    public boolean hasVirtualTradeDecision(boolean apply) {
        // The answer is read once into a local, so the check and the replay use the same value.
        final Boolean allow = allowVirtualTrade;
        if (allow != null && apply) {
            setAllowVirtualTrade(allow);
        }
        return allow != null;
    }

    public void setAllowVirtualTrade(boolean allow) {
        // Records the answer, then takes and clears the pending trades before running them, so
        // each batch runs at most once and a refusal drops it. For example, after
        // setPendingVirtualTrades(t) and then true, t runs; a later batch u runs at once via
        // hasVirtualTradeDecision(true).
        allowVirtualTrade = allow;
        final Runnable trades = pendingVirtualTrades;
        pendingVirtualTrades = null;
        if (allow && trades != null) {
            trades.run();
        }
    }
    
    @Override
    public void setPanel(PanelType panelType) {
        getMainView().showPanel(panelType);
    }

    @Override
    public void attach() {
        // Queues a ScrollStateTask under the window id.
        Messages.schedule(new ScrollStateTask(this), getTimeoutMillis());
    }
    
    public void scheduleRefresh() {
        Messages.schedule(new ViewRefreshTask(this), getTimeoutMillis());
    }

    @Override
    public StatusBarView getStatusBarView() {
        return statusBar;
    }
    
    public RiskBetaPanel getRiskBetaPanel() {
        return riskBetaPanel;
    }

    /** The height of the window's refresh buttons (the VaR tab's); null before the tabs are built. */
    public Integer getButtonHeight() {
        final MainView view = mainView;
        return view == null ? null : view.getOnDemandVarPanel().getCancelButtonHeight();
    }
    
    public void closePortfolio(final Runnable proceedFunctor) {
        // closing is reset here. The database's close receives proceedFunctor; without a model or
        // database the callback runs at once after a warning.
        LogWriter.Info(this, "Closing pf frame", getTitle());
        closing = false;
        if (pivotModel != null) {
            final Portfolio quickDatabase = pivotModel.getPortfolio();
            if (quickDatabase != null) {
                quickDatabase.close(proceedFunctor);
            } else {
                warnAndRun(this, "Unknown portfolio name", proceedFunctor);
            }
            // Dropped before onShow runs, so onShow sees a null database and a null pivot table.
            pivotModel = null;//Free memory
        } else {
            warnAndRun(this, "Unknown portfolio name", proceedFunctor);
        }
        onShow();
    }
    
    /**
     * Tears the window down. closed.getAndSet lets only the first call through, whether it comes
     * from closePortfolio, the constructor's failure path or the host.
     */
    @Override
    public void onShow() {
        
        closing = false;
        if (closed.getAndSet(true)) {
            return;//Already cleaned up
        }
        // Destroyed first, so the currency dialog is disposed before the components go.
        destroyables.destroy();
        MenuItemFactory.getInstance().removeFontListener(this);
        Directory.getInstance().closeWindow(getTimeoutMillis());
        if (riskBetaPanel != null) {
            // Reached after closePortfolio with a null database, because pivotModel was already
            // dropped.
            riskBetaPanel.fireGuiClosed(getQuickDatabase());
            riskBetaPanel = null;
        }
        final VirtualPortfolioIf backEnd = getVirtualPortfolio();
        if (backEnd != null) {
            backEnd.removePortfolioListener(this);
        }
        // Queues a MenuCloseTask with Messages.execute under the window id.
        scheduleRemove();
        if (contentPanel != null) {
            contentPanel.removeAll();
            contentPanel.removeComponentListener(componentListener);
            componentListener = null;
            contentPanel = null;
        }
        // The holder is closed and then reset to NULL, so the importer is released even for a real
        // portfolio, which only ever had NULL.
        transferHandlerHolder.close();
        transferHandlerHolder = CloseableTransferHandlerHolderIf.NULL;
        statusBar = null;
        if (toolbarBox != null) {
            toolbarBox.removeAll();
        }
        toolbarBox = null;
        if (tabModel != null) {
            tabModel.refreshSlicerViews();
            tabModel = null;
        }
        if (portfolioReportView != null) {
            portfolioReportView.dispose();
            portfolioReportView = null; 
        }
        if (toolbar != null) {
            toolbar.dispose();
            toolbar = null;
        }
        dialogOpener.release();
        dialogOpener = null;
        // Null when closePortfolio dropped pivotModel first, so the table's parent and the bottom
        // panel are cleared only when teardown starts here.
        final PivotTable pt = getPivotTable();
        if (pt != null) {
            final Container ct = pt.getParent();
            if (ct != null) {
                ct.removeAll();
            }
            getBottomPanel().removeAll();
        }
        if (footer != null) {
            footer.dispose();
            footer = null;
        }
        statusBar = null;
        if (toolbarBox != null) {
            toolbarBox.removeAll();
        }
        toolbarBox = null;
        if (mainView != null) {
            mainView.dispose();
            mainView = null;
        }
        // Once this is cleared, getVirtualPortfolio returns null and isWhatIf logs a warning.
        portfolioAnalysis = null;//Free memory
        if (frameAccess != null) {
            frameAccess = null;
        }
        if (menuBar != null) {
            menuBar.dispose();
            menuBar = null;
        }
        titleMarker = null;
    }
    
    private void scheduleRemove() {
        // Runs MenuCloseTask through Messages.execute rather than schedule.
        Messages.execute(new MenuCloseTask(this), getTimeoutMillis());
    }
    
    @Override
    public SingleDialogOpener getDialogOpener() {
        return dialogOpener;
    }
    
    @Override
    public void setTitle(String title) {
        // Sets the menu title and the toolbar message; the title field itself is set only through
        // the static setTitle. Needs the menu, which onShow clears.
        getMenu().setTitle(title);
        if (toolbar != null) {
            toolbar.setMessage(title);
        }
    }
    
    @Override
    public void layoutWindow() {
        // Runs refreshToolbarTop, which resumes the menu and toolbar.
        Messages.execute(this::refreshToolbarTop, windowId);
    }
    
    @Override
    public void updateView() {
        // Runs refreshToolbarBottom, which stops the menu and toolbar.
        Messages.execute(this::refreshToolbarBottom, windowId);
    }
    
    @Override
    public JComponent getContentComponent() {
        return contentPanel;
    }
    
    /**
     * @return the title text for the frame
     */
    public String getTitle() {
        return title;
    }
    
    @Override
    public ReportMenu2 getMenu() {
        return menuBar;
    }
    
    private List<JMenu> getMenuItems() {
        // Needs the menu; onShow disposes and clears it.
        return menuBar.getMenus();
    }
    
    public PortfolioAnalysisFrameIf getFrameAccess() {
        return frameAccess;
    } 
    
    public void setTitleMarker(TitleMarkerIf titleMarker) {
        this.titleMarker = titleMarker;
    }
    
    private static void warnAndRun(Object ref, String text, final Runnable proceedCallback) {
        // With a null callback nothing is logged or run. Otherwise the warning carries a stack
        // trace showing the caller, then the callback runs.
        if (proceedCallback != null) {
            LogWriter.Warn(ref, "Prematurely signallying close-portfolio", text, new Exception("Stack trace"));
            proceedCallback.run();
        }
    }
    
    private void refreshToolbarBottom() {
        // Stops the menu and the toolbar, each only if it still exists; refreshToolbarTop resumes
        // them the same way.
        final ReportMenu2 menu = getMenu();
        if (menu != null) {
            menu.stop();
        }
        if (toolbar != null) {
            toolbar.stop();
        }
    }

    private void refreshToolbarTop() {
        final ReportMenu2 menu = getMenu();
        if (menu != null) {
            menu.resume();
        }
        if (toolbar != null) {
            toolbar.resume();
        }
    }

    void setMenu(ReportMenu2 menu) {
        this.menuBar = menu;
    }

    // ---- accessors of the frame's helper classes

    static RiskNavConstants[] getCallGuard() {
        return callGuard;
    }

    static boolean isFlagOn() {
        return flag;
    }

    static boolean isFlagSet() {
        return flag;
    }

    static MainView getMainView(RiskNavFrame frame) {
        return frame.mainView;
    }

    static PortfolioAnalysisIf getPortfolioAnalysis(RiskNavFrame frame) {
        return frame.portfolioAnalysis;
    }

    static SingleDialogOpener getDialogOpener(RiskNavFrame frame) {
        return frame.dialogOpener;
    }

    /** The component the frame's dialogs open over. */
    static JComponent getFrame(RiskNavFrame frame) {
        return frame.contentPanel;
    }

    static String getSaveFailedTitle() {
        return saveFailedTitle;
    }

    static String getPortfolioName(RiskNavFrame frame) {
        return frame.portfolioName;
    }

    /** The menus the host shows with the frame. */
    static List<JMenu> getMenuItems(RiskNavFrame frame) {
        return frame.getMenuItems();
    }

    static PortfolioSplitPanel getPortfolioReportView(RiskNavFrame frame) {
        return frame.portfolioReportView;
    }

    /** Settings are taken from the frame only after they were applied to it. */
    static boolean isSettingsApplied(RiskNavFrame frame) {
        // True only after applySettings has run.
        return frame.settingsApplied;
    }

    static void setClosing(RiskNavFrame frame, boolean closing) {
        frame.closing = closing;
    }

    static JComponent getDragComponent(RiskNavFrame frame) {
        return frame.getPivotTable();
    }

    static void setTransferHandlerAll(RiskNavFrame frame, TransferHandler handler) {
        frame.setTransferHandlerAll(handler);
    }

    static void setTitle(RiskNavFrame frame, String title) {
        frame.title = title;
    }

    static void applySettings(RiskNavFrame frame) {
        frame.applySettings();
    }

    /** Closes the frame of a portfolio that has no analysis left in the host. */
    static void disposeFrame(PortfolioFrame access, String portName, Runnable onFinish) {
        // Goes through the access object's window to closePortfolio. onFinish runs once the
        // database closes, or at once when there is none.
        LogWriter.Info(access, "Closing frame without analysis", portName);
        access.getWindow().closePortfolio(onFinish);
    }
}
