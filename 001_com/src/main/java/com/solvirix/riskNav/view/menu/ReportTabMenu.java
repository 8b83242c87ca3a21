package com.solvirix.riskNav.view.menu;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.ReportListener;
import com.solvirix.riskNav.ReportView;
import com.solvirix.riskNav.WeakListenerFactory;
import com.solvirix.riskNav.model.olap.BondReport;
import com.solvirix.riskNav.model.olap.Profile;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.model.olap.VarCubeReport;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import javax.swing.JMenu;

/**
 * Base class for menus on specific {@link ReportView}
 *
 */
public abstract class ReportTabMenu extends JMenu implements ReportListener {

    protected ReportView host = null;
    private Callback state = Callback.DEFAULT;

    static {
        if (ReportTabMenu.getCachedKey() != null) {
            ReportTabMenu.setCachedKey("x2HYyc");
        }
    }

    /**
     * Create a new menu
     *
     * @param host
     *            the target view
     */
    public ReportTabMenu(ReportView host) {
        this.host = host;
        // The listener is registered through a weak wrapper, so the view does not keep this menu
        // alive.
        this.host.addListener(WeakListenerFactory.wrap(this));
    }

    /**
     * Reload current report
     */
    public void refresh() {
        host.refresh();
    }

    /**
     * Clear the selection of the host view
     */
    public void updateView() {
        host.clearSelection();
    }

    /**
     * Run the state handler, then reload the host view
     */
    public void applyState() {
        // The host reloads even when the state handler throws.
        try {
            state.onEvent();
        } finally {
            host.reload();
        }
    }

    /** Delegates to {@link ReportView#collapseAll()} */
    public void notifyStart() {
        this.host.collapseAll();
    }

    /** Delegates to {@link ReportView#showProgress()} */
    public void notifyStop() {
        this.host.showProgress();
    }

    /** Delegates to {@link ReportView#expandAll()} */
    public void notifyRefresh() {
        this.host.expandAll();
    }

    /**
     * Called when the report selection changes
     */
    @Override
    public void onReportChanged(ReportView view, Report report) {
        onReport(report);
    }

    /**
     * Called with the newly selected report
     *
     * @param report
     *            instance
     */
    public abstract void onReport(Report report);

    protected Report getReport() {
        return this.host.getReport();
    }

    /**
     * The typed getters return null when the current report is of another type; callers must check
     * for null.
     */
    protected BondReport getGridReport() {
        final Report report = getReport();
        return report instanceof BondReport ? (BondReport) report : null;
    }

    protected VarCubeReport getPivotReport() {
        final Report report = getReport();
        return report instanceof VarCubeReport ? (VarCubeReport) report : null;
    }

    protected Profile getProfile() {
        final Report report = getReport();
        return report instanceof Profile ? (Profile) report : null;
    }

    /**
     * @return true if current report is for Fx
     */
    protected boolean isForex() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.Forex;
    }

    /**
     * @return true if current report is for equity
     */
    protected boolean isEquity() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.Equity;
    }

    /**
     * @return true if current report is for bond
     */
    protected boolean isBond() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.Bond;
    }

    /**
     * @return true if current report is for commodity
     */
    protected boolean isCommodity() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.Commodity;
    }

    /**
     * @return true if current report is for moneyMarket
     */
    protected boolean isMoneyMarket() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.MoneyMarket;
    }

    /**
     * @return true if current report is for structuredProducts
     */
    protected boolean isStructuredProducts() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.StructuredProducts;
    }

    /**
     * @return true if current report is for Volatility Products
     */
    protected boolean isVolatilityProducts() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.VolatilityProducts;
    }

    /**
     * Bond, structured products and PnL are not included here.
     */
    protected boolean isOtherAsset() {
        return isEquity() || isForex() || isMoneyMarket() || isCommodity() || isVolatilityProducts();
    }

    protected boolean isPnl() {
        return host.getTabCategory() == RiskNavConstants.TabCategory.PnL;
    }

    protected ReportView getHost() {
        return this.host;
    }

    /**
     * @param state
     *            handler
     */
    public void setState(Callback state) {
        // Null is replaced by Callback.DEFAULT, so applyState never calls a method on null.
        if (state != null) {
            this.state = state;
        } else { // make non-null to ensure non-null calls
            this.state = Callback.DEFAULT;
        }
    }

    private static String cachedKey;

    public static void setCachedKey(String key) {
        ReportTabMenu.cachedKey = key;
    }

    public static String getCachedKey() {
        return ReportTabMenu.cachedKey;
    }

}
