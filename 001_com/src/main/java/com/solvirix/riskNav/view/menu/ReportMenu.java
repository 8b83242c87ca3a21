/*
 * Builds the Report menu of a report tab. It holds a report item from the model's menu factory,
 * configuration actions, an Export submenu, and stock-yield and margin-report items, with extra
 * items added only when their feature flags are on. Each item's listener is built with this menu
 * and the model. onReport enables the reset and designer items for the loaded report, and
 * setConfigActionsEnabled switches the configuration and export items together. destroy tears down
 * whatever the two weak references still reach. Static accessors give the package's listener
 * classes access to private fields and helpers.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.util.Booleans;
import com.ib.jolt.util.Destroyable;
import com.solvirix.riskNav.ReportView;
import com.solvirix.pivot.icons.IconLoader;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.Report;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;

import java.lang.ref.WeakReference;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import ji18n.RiskNavLanguage;

/**
 * The menu at the top of the report for report-specific actions.
 */
public class ReportMenu extends ReportTabMenu implements Destroyable {

    /**
     * The four configuration items are final and assigned once in the constructor. onReport and
     * setConfigActionsEnabled depend on them being set.
     */
    private final JMenuItem restoreFactoryItem;
    private final JMenuItem resetItem;
    private final JMenuItem designerItem;
    private final JMenuItem applyAllItem;
    private final JMenuItem stockYieldItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.StockYieldEnhancement"));
    private final JMenuItem marginReportItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.MarginReport"));
    /**
     * The export menu and its two items are assigned only in the constructor, even though they are
     * not final.
     */
    private JMenu exportMenu;
    private JMenuItem exportExcelItem;
    private JMenuItem exportCsvItem;

    /**
     * Both references stay null until set through setPrimaryRef or setSecondaryRef. Because they
     * are weak, this menu does not keep their targets alive. destroy skips a reference that is
     * unset or already cleared.
     */
    private WeakReference<Destroyable> primaryRef = null;
    private WeakReference<Destroyable> secondaryRef = null;

    public ReportMenu(final OlapModel model) {
        super(model);
        setText(RiskNavLanguage.getInstance().getString("RiskNav.Report"));
       
        add(model.getMenuFactory().createReportItem());
        addSeparator();

        // The designer item is always created but added to the menu only when the personality flag
        // is on. onReport still sets its enabled state, so it must exist even when it is not
        // shown.
        designerItem = new JMenuItem(new ReportDesignerAction(this, Messages.getString("DesignerLabel")));
        resetItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ResetReport"));
        resetItem.addActionListener(new ResetReportListener(this, model));
        restoreFactoryItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.RestoreFactoryConfiguration"));
        restoreFactoryItem.addActionListener(new RestoreDefaultsListener(this, model));

        applyAllItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ApplyConfigurationForAllPfs"));
        applyAllItem.addActionListener(new ConfigureAllPortfoliosListener(this, model));


        if (FeatureFlags.isPersonalityEnabled()) {
            add(new JMenuItem(new ProfileDialogAction(this, Messages.getString("Personality.MenuItem"))));
            add(designerItem);
        }
        add(resetItem);
        add(restoreFactoryItem);
        add(applyAllItem);

        addSeparator();

        exportMenu = new JMenu(RiskNavLanguage.getInstance().getString("RiskNav.ExportLabel"));
        add(exportMenu);

        exportExcelItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ExportToExcel"));
        exportExcelItem.setIcon(IconLoader.getIcon("com/solvirix/pivot/icons/excel.png"));
        exportExcelItem.addActionListener(new ExportPortfolioListener(this, model));
        exportMenu.add(exportExcelItem);

        exportCsvItem = new JMenuItem(RiskNavLanguage.getInstance().getString("RiskNav.ExportToCsv"));
        exportCsvItem.addActionListener(new ExportPortfolioAction(this, model));
        exportMenu.add(exportCsvItem);

        addSeparator();
        add(stockYieldItem);
        add(marginReportItem);

        // A single ReportMenuAction instance listens to both the stock-yield item and the
        // margin-report item.
        ReportMenuAction action2 = new ReportMenuAction(this, model);
        stockYieldItem.addActionListener(action2);
        marginReportItem.addActionListener(action2);

        boolean optionMarginFeeEnabled = FeatureFlags.isChargedExposureFeeEnabled();

        if (optionMarginFeeEnabled) {
            JMenuItem optionMarginFeeItem = new JMenuItem(Messages.getString("ChargedExposureFee"));
            optionMarginFeeItem.addActionListener(new ExposureFeeAction(this, model));
            this.add(optionMarginFeeItem);
        }

        boolean existingExposureFee = FeatureFlags.isOnDemandExposureFeeEnabled();

        if (existingExposureFee) {
            JMenuItem existingExposureFeeReport = new JMenuItem(Messages.getString("OnDemandExposureFee"));
            existingExposureFeeReport.addActionListener(new ExposureFeeReportListener(this, model));
            this.add(existingExposureFeeReport);
        }

        // The margin-report item stays in the menu but is hidden unless the boolean named
        // risknav.debug.showmarginreport reads true.
        boolean showMmr = Booleans.getBoolean("risknav.debug.showmarginreport");

        if (!showMmr){
            marginReportItem.setVisible(false);
        }
        // This must run last, because onReport touches resetItem and designerItem. It sets their
        // initial enabled state from the current profile.
        onReport(getProfile());
    }

    /**
     * Does nothing when the reference is null or its target has already been collected; otherwise
     * it destroys the target.
     */
    private static void destroyReference(WeakReference<Destroyable> r) {
        Destroyable d = r == null ? null : r.get();
        if(d == null) return;
        d.destroy();
    }

    @Override
    public void destroy() {
        destroyReference(primaryRef);
        destroyReference(secondaryRef);
    }

    /**
     * The reset and designer items are left alone here; only onReport sets them.
     */
    public void setConfigActionsEnabled(boolean enabled) {
        restoreFactoryItem.setEnabled(enabled);
        applyAllItem.setEnabled(enabled);
        exportMenu.setEnabled(enabled);
        exportExcelItem.setEnabled(enabled);
        exportCsvItem.setEnabled(enabled);
    }


    // -------------------------------------------------------------------------
    // ReportTabMenu overrides
    // -------------------------------------------------------------------------


    /**
     * {@inheritDoc}
     * Enables menu items according to the given report.
     */
    @Override
	public void onReport(Report report) {

        // reset report can only be enabled when a report is loaded
        resetItem.setEnabled(report != null);

        // designer is enabled only for a configurable report
        designerItem.setEnabled(
                report == null ? false :
                    report.getReportId().isConfigurable() ? true: false);

    }


    // -------------------------------------------------------------------------
    // Implementations
    // -------------------------------------------------------------------------

    /**
     * Returns the portfolio name root, excluding possible
     * .port.xml suffix.
     */
    private static String stripPortXmlSuffix(OlapModel model) {
        // Only a trailing .port.xml is cut, at its last occurrence. For example, "growth.port.xml"
        // becomes "growth" and "a.port.xml.port.xml" becomes "a.port.xml". A name without the
        // suffix is returned unchanged.
        String pathname = model.getPortfolioInfo().getPortfolio();
        if(pathname.endsWith(".port.xml"))
            pathname = pathname.substring(0, pathname.lastIndexOf(".port.xml"));
        return pathname;
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    static String getReportName(OlapModel model) { return stripPortXmlSuffix(model); }

    /**
     * The report view context is simply this menu's host.
     */
    ReportView getContext() { return getHost(); }

    static JMenuItem getMarginReportItem(ReportMenu $this) { return $this.marginReportItem; }

    static JMenuItem getStockYieldItem(ReportMenu $this) { return $this.stockYieldItem; }

    /**
     * The accessors below use raw WeakReference types, so callers get no type check on the
     * referent.
     */
    static WeakReference getSecondaryRef(ReportMenu $this) { return $this.secondaryRef; }

    static void destroyReferenceTarget(WeakReference r) { destroyReference(r); }

    /**
     * Each setter returns the value it just stored.
     */
    static WeakReference setSecondaryRef(ReportMenu $this, WeakReference secondaryRef) { return $this.secondaryRef = secondaryRef; }

    static WeakReference getPrimaryRef(ReportMenu $this) { return $this.primaryRef; }

    static WeakReference setPrimaryRef(ReportMenu $this, WeakReference primaryRef) { return $this.primaryRef = primaryRef; }
}
