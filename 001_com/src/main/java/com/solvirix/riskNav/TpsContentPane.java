/*
 * Builds the order-side risk pane from the order's analysis and an optional base analysis. It
 * opens both portfolios by name, makes itself their context, and wires a TabModel, a
 * ScanPlotsPanel with one GuardFlags chart and the Order Details button before starting the order
 * check. The pane answers the context interface for its plots and the tab model. Its report, OLAP,
 * menu and status-bar getters return null and those setters do nothing, which steers TabModel onto
 * its no-OLAP paths. close tears everything down in order and gives the window id back to the
 * Directory.
 */
package com.solvirix.riskNav;

import com.ib.jolt.util.Destroyables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.pivot.PivotTable;
import com.solvirix.pivot.view.FontMgr.FontType;
import com.solvirix.riskNav.RiskNavWindowIf.PanelType;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;
import com.solvirix.riskNav.model.ExpirySelectionModel;
import com.solvirix.riskNav.model.RiskFlags;
import com.solvirix.riskNav.model.TabModel;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.PositionInsertPanel;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.RiskNavSettings;
import com.solvirix.riskNav.util.UsageCounter;
import com.solvirix.riskNav.util.UserMessageException;
import com.solvirix.riskNav.view.PortfolioStatusBar;
import com.solvirix.riskNav.view.MenuItemFactory;
import com.solvirix.riskNav.view.ScenarioPanel;
import com.solvirix.riskNav.view.SingleDialogOpener;
import com.solvirix.riskNav.view.account.VarSummaryPanel;
import com.solvirix.riskNav.view.main.MainView;
import com.solvirix.riskNav.view.main.StatusBarView;
import com.solvirix.riskNav.view.menu.ReportMenu2;
import com.solvirix.riskNav.view.theoreticalPrice.GuardFlags;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotPanel.ChartId;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotsPanel;
import com.solvirix.riskNav.view.theoreticalPrice.ScanPlotsView;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import riskenv.Directory;
import riskenv.ia.PortfolioAnalysisIf;
import riskenv.ia.PortfolioIf;

/**
 * The price-scan pane the host shows beside an order: the scan plots of the order's analysis, with
 * the active portfolio as the base the order is checked with (order only, or with the portfolio).
 * The pane is the window context of its plots; it has no OLAP report, menu or status bar.
 */
public class TpsContentPane extends RiskNavWindow implements RiskNavComponent {

    /** Every task the pane schedules through Messages is keyed by this id. */
    private final Long windowId = Directory.getInstance().registerNewWindow().longValue();
    private final UsageCounter stateHolder = new UsageCounter();
    private PortfolioAnalysisIf portfolioAnalysis;
    private Portfolio portfolio;
    private Portfolio basePortfolio;
    private TabModel tabModel;
    private ScanPlotsPanel plots;
    private final Destroyables.Collector destroyables = Destroyables.newCollector();
    private volatile boolean busy;

    /**
     * pfd must be non-null. basePfd may be null, in which case basePortfolio stays null and the
     * plots and GuardFlags are given no base.
     */
    public TpsContentPane(PortfolioAnalysisIf pfd, PortfolioAnalysisIf basePfd) {
        this.portfolioAnalysis = pfd;
        try {
            portfolio = Messages.getContext().openPortfolio(pfd.getPortfolio().getName(), true);
            basePortfolio = basePfd == null ? null : Messages.getContext().openPortfolio(basePfd.getPortfolio().getName(), true);
        } catch (UserMessageException xcp) {
            // On failure the constructor stops here, leaving tabModel and plots null.
            // getScanPlotsView then hands out ScanPlotsView.EMPTY, and close skips the plot
            // disposal.
            LogWriter.Fatal(this, xcp);
            return;
        }
        portfolio.setContext(this); // shown here: the scans arriving for a new range reach its plots (hidden portfolios are passed over)
        if (basePortfolio != null && basePortfolio.isHidden()) basePortfolio.setContext(this); // and the base (unless its own window shows it), at the pane's range
        // The pane has no filter bar, so its tab model holds no slicers.
        tabModel = new TabModel(this, portfolio, false);
        plots = new ScanPlotsPanel(this, tabModel, portfolio, basePortfolio, new RiskFlags(true));
        plots.addChart(new GuardFlags(portfolio, basePortfolio, windowId, ChartId.PRIMARY, plots, tabModel));
        add(plots.getMainPanel(), BorderLayout.CENTER);
        orderDetailsButton.addActionListener(new OrderDetailsActionListener(this));
        add(orderDetailsButton, BorderLayout.SOUTH);
        MenuItemFactory.getFontRegistry().addFontChangeListener(this);
        // All expiries: the tab model hands its filter to the tab's aggregation model.
        tabModel.resetExpiry();
        // Runs last, once the tab model, plots and expiry filter are in place. The check may go on
        // to refresh risk through getQuickDatabase and getScanPlotsView straight away.
        checkOrder();
    }

    @Override
    public void onFontChanged(Font font) {
        // The changed font passed in is not used. The pane and its children get the base font from
        // FontMgr on every change.
        Messages.applyFonts(this, FontType.BASE.getFont(), FontType.BASE.getFont());
    }

    @Override
    public Long getTimeoutMillis() {
        return windowId;
    }

    @Override
    public Portfolio getQuickDatabase() {
        return portfolio;
    }

    /** The active portfolio beside the order's. */
    @Override
    public Portfolio getRealDatabase() {
        return basePortfolio;
    }

    @Override
    public PortfolioAnalysisIf getPortfolioAnalysis() {
        return portfolioAnalysis;
    }

    @Override
    public void setSessionActive(boolean active) {
        portfolioAnalysis.setModelCalculationActivated(active);
    }

    /** The order's analysis is the what-if one. */
    @Override
    public PortfolioAnalysisIf getWhatIfAnalysis() {
        return portfolioAnalysis;
    }

    @Override
    public ScanPlotsView getScanPlotsView() {
        // plots is read once into a local, so a close that nulls the field between the check and
        // the return cannot make this return null. Before the plots exist, or after close, callers
        // get ScanPlotsView.EMPTY.
        final ScanPlotsPanel p = plots;
        return p != null ? p : ScanPlotsView.EMPTY;
    }

    @Override
    public TabModel getTabModel() {
        return tabModel;
    }

    @Override
    public ExpirySelectionModel getExpirySelectionModel() {
        return portfolio.getSubscriptionManager().getExpiryListModel();
    }

    @Override
    public RiskNavSettings getSettings() {
        // Null when the portfolio failed to open or has no subscription manager.
        RiskSubscriptionController pcs = portfolio == null ? null : portfolio.getSubscriptionManager();
        return pcs == null ? null : pcs.getSettings();
    }

    @Override
    public UsageCounter getUsageCounter() {
        return stateHolder;
    }

    @Override
    public void refresh() {
        getScanPlotsView().refreshCharts();
    }

    @Override
    public boolean isWhatIf() {
        // Local copies keep the checks consistent. A missing analysis or portfolio counts as not
        // what-if, and so does a real or account-specific portfolio.
        final PortfolioAnalysisIf analysis = portfolioAnalysis;
        final PortfolioIf db = analysis == null ? null : analysis.getPortfolio();
        return db != null && !db.isReal() && !db.isAccountSpecific();
    }

    @Override
    public boolean isRealPortfolio() {
        return portfolioAnalysis.getPortfolio().isReal();
    }

    @Override
    public Window getWindow() {
        // Null until the pane is placed in a window.
        return SwingUtilities.getWindowAncestor(this);
    }

    @Override
    public boolean isVisibleNow() {
        final Window window = getWindow();
        // True only while the enclosing window is the active one and the pane itself is showing in
        // it.
        return window != null && window.isActive() && isShowing();
    }

    @Override
    public JComponent getContentComponent() {
        return this;
    }

    /** Disposes the plots and releases the window id. */
    @Override
    public Destroyables.CollectorView getDestroyables() {
        return destroyables;
    }

    @Override
    public void close() {
        // Order: the collected destroyables go first. Then the plots are disposed and the field is
        // nulled, so getScanPlotsView returns EMPTY afterwards. Then the children are removed, and
        // the window id is released last. A second call skips the plot disposal.
        destroyables.destroy();
        if (plots != null) {
            plots.dispose();
            plots = null;
        }
        removeAll();
        Directory.getInstance().closeWindow(windowId);
    }

    @Override
    public void onShow() {
        close();
    }

    @Override
    public boolean isReady() {
        // Always false, so TabModel.notifyClearing, which needs a ready context, returns early for
        // this pane.
        return false;
    }

    // What the pane does not hold: a report, its menu, panels and status bar.

    @Override
    public ReportView getView() {
        return null;
    }

    @Override
    public PivotTable getPivotTable() {
        return null;
    }

    @Override
    public OlapModel getOlapModel() {
        // With no OLAP model, TabModel skips every OLAP step. selectExpiries instead refreshes
        // this pane's charts through refresh() and counts that as a refresh.
        return null;
    }

    @Override
    public ReportMenu2 getMenu() {
        return null;
    }

    @Override
    public ScenarioPanel getScenarioPanel() {
        return null;
    }

    @Override
    public VarSummaryPanel getVarSummaryPanel() {
        return null;
    }

    @Override
    public StatusBarView getStatusBarView() {
        return null;
    }

    @Override
    public PortfolioStatusBar getPortfolioStatusBar() {
        return null;
    }

    @Override
    public PositionInsertPanel getPositionInsertPanel() {
        return null;
    }

    @Override
    public SingleDialogOpener getDialogOpener() {
        return null;
    }

    @Override
    public void setPanel(PanelType panelType) {
    }

    @Override
    public void setLoading(boolean b) {
        // busy is volatile, so a flag set on one thread is seen by isBusy on another.
        busy = b;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    /** The pane has no tabs. */
    @Override
    public MainView getMainView() {
        return null;
    }

    @Override
    public void setTabCategory(TabCategory category) {
    }

    @Override
    public void reload() {
    }

    @Override
    public void setReadOnly(boolean b) {
    }

    @Override
    public void attach() {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void layoutWindow() {
    }

    @Override
    public void updateView() {
    }
}
