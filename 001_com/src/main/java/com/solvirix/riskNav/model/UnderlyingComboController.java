/*
 * Drives the underlying combo for one tab category. It fills the list from the quick portfolio's
 * data source, merged with the real portfolio's rows outside portfolio reports, and pushes the
 * chosen item into the tab model and, when needed, into the OSA subscriptions. Loading can be
 * deferred through the pending flag: refresh marks the combo pending and loads at once only on the
 * active tab with the popup closed, while ComboPopupListener and refreshIfPending pick up the
 * deferred load later. Selections made in code are bracketed by the usage counter, and
 * actionPerformed acts only when that counter reports idle.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.util.IssuerComparator;
import com.solvirix.riskNav.util.ComboListModel;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.UsageCounter;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Controller for the underlying selection combo box.
 */
public class UnderlyingComboController implements ActionListener {

    public static final int PREFERRED_WIDTH = 160;
    public static final int ROW_HEIGHT = 20;
    public static final int MIN_WIDTH = 130;

    private RiskNavContext context;
    private DynamicListComponent<Underlying> combo;
    /**
     * True once a refresh has been requested and not yet served by loadItems; ComboPopupListener
     * reads it through isPending.
     */
    private boolean pending;
    private final RiskNavConstants.TabCategory tabCategory;

    public UnderlyingComboController(RiskNavContext ct, RiskNavConstants.TabCategory tabCategory) {
        combo = null;
        pending = false;
        context = ct;
        this.tabCategory = tabCategory;

        // The combo gets the context's timeout, and the same value delays the first load scheduled
        // below.
        combo = new DynamicListComponent<>(" " + Messages.getString("UnderlyingComboHeader"), true, ct.getTimeoutMillis());
        combo.setRenderer(JLabelListCellRenderer.createDefaultListCellRenderer(UnderlyingComboController::formatLabel));
        combo.setName("UnderlyingList" + (tabCategory != null ? tabCategory.name() : "Portfolio"));

        // configureCombo registers this controller as action listener, so later setSelectedItem
        // calls reach actionPerformed; the initial load uses selectTradeUnderlying false and only
        // fills the items.
        configureCombo();

        // schedule the initial load of the items
        Messages.schedule(new ComboRefreshTask(this), ct.getTimeoutMillis());
    }

    public void refreshCombo() {
        combo.applyFonts();
    }

    /**
     * After dispose, refresh and applySelection return at once because context is null.
     */
    public void dispose() {
        context = null;
        combo = null;
        pending = false;
    }

    private void configureCombo() {
        combo.setKeySelectionManager(new IssuerComparator());
        combo.setPreferredSize(new Dimension(PREFERRED_WIDTH, ROW_HEIGHT));
        combo.setMinimumSize(new Dimension(MIN_WIDTH, ROW_HEIGHT));
        combo.addActionListener(this);
        combo.setPopupListener(new ComboPopupListener(this));
    }

    public DynamicListComponent<Underlying> getCombo() {
        return combo;
    }

    /**
     * Called when the contract selection changes in the combo.
     * Sets the underlying on the trade model and ensures OSA subscription.
     */
    protected void applySelection(Underlying selected) {
        if (context == null) return;
        // A null choice means no specific underlying, so it falls back to ALL.
        if (selected == null) selected = Underlying.ALL;
        Underlying target = selected;

        // The counter stays raised in the finally-guarded section while setSelectedItem fires
        // actionPerformed below, and actionPerformed acts only if the counter reports idle.
        setBusy(false);
        try {
            getContext().getTabModel().setUnderlying(target);

            Portfolio qpf = getContext().getQuickDatabase();
            if (qpf == null) {
                combo.setSelectedItem(target);
                return;
            }

            if (tabCategory.isPortfolioReport()) {
                combo.setSelectedItem(target);
                return;
            }

            OsaPortfolio qao = qpf.getTabs().getOsaPortfolio(tabCategory);
            if (qao == null) {
                combo.setSelectedItem(target);
                return;
            }

            OsaSubscriptionModel subscription = qao.getSubscription();
            if (!subscription.isEnabled()) {
                combo.setSelectedItem(target);
                return;
            }
            boolean subscribed = subscription.isSubscribed();
            if (subscribed) {
                combo.setSelectedItem(target);
                return;
            }

            if (!qpf.getTabs().getOsaPortfolio(tabCategory).hasType(OsaType.Regular)) {
                combo.setSelectedItem(target);
                return;
            }
            if (subscription.contains(target)) {
                combo.setSelectedItem(target);
                return;
            }

            // Reached only when every check above passed; the target is added and applied on the
            // quick portfolio, then mirrored into the real portfolio's OSA subscription when that
            // portfolio and its OSA portfolio exist.
            subscription.addUnderlyings(Arrays.asList(target));
            subscription.applySubscription(true);

            Portfolio rpf = getContext().getRealDatabase();
            if (rpf != null) {
                OsaPortfolio osaPortfolio = rpf.getTabs().getOsaPortfolio(tabCategory);
                if (osaPortfolio != null) {
                    osaPortfolio.getSubscription().addUnderlyings(Arrays.asList(target));
                    osaPortfolio.getSubscription().applySubscription(true);
                }
            }
            combo.setSelectedItem(target);
        } finally {
            setBusy(true);
        }
    }

    public Underlying getSelectedItem() {
        Underlying m = combo.getSelectedItem();
        // Items without a contract id are reported as ALL, as is an empty selection.
        return (m == null) ? Underlying.ALL : (m.getContractId() != null ? m : Underlying.ALL);
    }

    public void reload() {
        refresh(true);
    }

    public void refresh(boolean force) {
        if (context == null) return;
        pending = true;
        // Loads only for the active tab while the popup is closed; otherwise pending stays true
        // and the load happens when the popup closes or on refreshIfPending.
        if (context != null && tabCategory == context.getTabModel().getTabCategory() && !combo.isPopupShowing()) {
            loadItems(force);
        }
        // Fonts are reapplied even when the load was deferred.
        refreshCombo();
    }

    /** ProfileTab's name: reloads the items (on the active tab) without re-selecting the trade underlying. */
    public void refresh() {
        refresh(false);
    }

    public void refreshIfPending() {
        // A deferred refresh is served with force true, so the tab model's underlying is
        // reselected after loading.
        if (!pending) return;
        refresh(true);
    }

    /**
     * Loads all available underlyings from portfolios for the current trade's product, then sets them as the
     * combo items.
     * <p>
     * Outside portfolio reports, the items of the quick portfolio and the real portfolio are concatenated.
     */
    private void loadItems(boolean selectTradeUnderlying) {
        // Cleared first, so the request counts as served even when a database or data source is
        // missing below.
        pending = false;

        Portfolio quickDb = context.getQuickDatabase();
        if (quickDb == null) return;
        NavContext source = quickDb
            .getTabs()
            .getDataSource(tabCategory);

        if (source == null) return;

        List<Underlying> quickItems = source
            .getRows(context.getTabModel().getProduct(), context.getTabModel().getColumnKey());

        // Example: quick rows ALL, A and a placeholder with real rows B give a list built by
        // Messages.listOf from ALL and the stream A, B, since both filters drop null, placeholder
        // and ALL items.
        if (context.getRealDatabase() != null && !tabCategory.isPortfolioReport()) {
            List<Underlying> realItems = context.getRealDatabase()
                .getTabs()
                .getDataSource(tabCategory)
                .getRows(context.getTabModel().getProduct(), context.getTabModel().getColumnKey());

            List<Underlying> mergedUnd = Messages.listOf(
                Underlying.ALL,
                Stream.concat(
                    quickItems.stream().filter(UnderlyingComboController::isSelectable),
                    realItems.stream().filter(UnderlyingComboController::isSelectableOther)
                )
            );
            quickItems = mergedUnd;
        }

        // In portfolio reports, or without a real database, the quick rows are used unfiltered.
        combo.setModel(new ComboListModel(quickItems));
        if (selectTradeUnderlying) {
            // selectDefault true makes a missing match fall back to ALL instead of reloading.
            selectContract(getContext().getTabModel().getUnderlying().getContractId(), true);
        }
    }

    private void selectContract(final ContractID selection, boolean selectDefault) {
        Underlying current = combo.getSelectedItem();
        ContractID selectedConID = (current == null) ? null : current.getContractId();
        // Nothing to do when the combo already shows the requested contract, or when no contract
        // is requested and ALL is shown.
        if (selectedConID != null && selectedConID.equals(selection)) return;
        if (selection == null && Underlying.ALL.equals(current)) return;

        setBusy(false);
        try {
            boolean needReload = true;
            // Scans the current items: ALL matches a null selection and any other item matches by
            // contract id; the first match is selected and applied.
            for (Underlying m : combo.toArray(new Underlying[0])) {
                if ((m.isAll() && selection == null)
                        || (m.getContractId() != null && m.getContractId().equals(selection))) {
                    combo.setSelectedItem(m);
                    if (selection == null) {
                        applySelection(Underlying.ALL);
                    } else {
                        applySelection(m);
                    }
                    needReload = false;
                    break;
                }
            }

            // No match: without selectDefault the items are reloaded with force, otherwise ALL is
            // applied, but only on the active tab.
            if (needReload) {
                if (!selectDefault) {
                    refresh(true);
                } else if (context != null && tabCategory == context.getTabModel().getTabCategory()) {
                    applySelection(Underlying.ALL);
                }
            }
        } finally {
            setBusy(true);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Ignores combo events unless the usage counter exists and reports idle.
        if (!isConnected()) return;
        applySelection(combo.getSelectedItem());
    }

    private boolean isConnected() {
        UsageCounter s = getContext() == null ? null : getContext().getUsageCounter();
        return s != null && s.isIdle();
    }

    /**
     * false increments and true decrements the usage counter; callers pair them in try/finally so
     * the count returns to its earlier value. Needs a non-null context.
     */
    private void setBusy(boolean done) {
        if (done) {
            getContext().getUsageCounter().decrement();
        } else {
            getContext().getUsageCounter().increment();
        }
    }

    public RiskNavContext getContext() {
        return context;
    }

    // Filters out null, placeholder and "all" items; used for the real portfolio items
    private static boolean isSelectableOther(Underlying m) {
        return (m != null) && !m.isPlaceholder() && !m.isAll();
    }

    private static boolean isSelectable(Underlying m) {
        return (m != null) && !m.isPlaceholder() && !m.isAll();
    }

    private static String formatLabel(Underlying m) {
        // Trims the label and wraps the first HTML body in pre tags, so "<html>AB</html>" becomes
        // "<html><pre>AB</pre></html>"; text without those tags is only trimmed.
        return (m == null) ? null : m.toString().trim()
            .replaceFirst("<html>", "<html><pre>")
            .replaceFirst("</html>", "</pre></html>");
    }

    /**
     * These two hooks let ComboPopupListener and ComboRefreshTask reach the private loadItems and
     * pending.
     */
    static void loadItemsFor(UnderlyingComboController controller, boolean selectTradeUnderlying) {
        controller.loadItems(selectTradeUnderlying);
    }

    static boolean isPending(UnderlyingComboController controller) {
        return controller.pending;
    }
}
