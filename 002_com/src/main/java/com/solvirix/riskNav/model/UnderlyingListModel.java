package com.solvirix.riskNav.model;

import com.ib.jolt.gui.JLabelListCellRenderer;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.NavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.ComboListModel;
import com.solvirix.riskNav.util.DynamicListComponent;
import com.solvirix.riskNav.util.IssuerComparator;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.FilterPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Stream;

/**
 * Contains combo model and view
 */
public class UnderlyingListModel {
    private RiskNavContext                         owner      = null;
    private DynamicListComponent<Underlying>    list       = null;
    private boolean                                dirty      = false;
    /** action listener on the list */
    private final ActionListener actionListener;
    /** the category to which this instance belongs */
    private final TabCategory                      category;

    public UnderlyingListModel(RiskNavContext owner, TabCategory category) {

        this.actionListener = this::onAction;
        this.owner = owner;
        this.category = category;

        list = new DynamicListComponent<>(" " + Messages.getString( "UnderlyingComboHeader"), true, owner.getDelay());
        list.setRenderer( JLabelListCellRenderer.createDefaultListCellRenderer( UnderlyingListModel::formatLabel));
        list.setName( "UnderlyingList" + (category == null ? "Portfolio" : category.name()));
        registerListeners();

        // Deferred by the owner's delay and without reselecting, so construction does not apply a
        // contract to the tab.
        Messages.runLater( this::reloadSilently, owner.getDelay()); // load later
    }

    public void refreshFonts() {

        if( list == null) return;
        list.applyFonts();
    }

    public void dispose() {
        // Clearing owner and list makes every later refresh, reselect and apply call return
        // without effect.
        owner = null;
        DynamicListComponent<Underlying> list = this.list;
        this.list = null;
        if( list != null) {
            list.removeActionListener( actionListener);
            list.setPopupListener( null);
        }
        dirty = false;
    }

    private void registerListeners() {

        list.setKeySelectionManager( new IssuerComparator());
        list.addActionListener( actionListener);
        list.setPopupListener( new UnderlyingPopupListener( this));
    }

    public DynamicListComponent<Underlying> getList() {
        return list;
    }

    private void reselect() {
        // Selection changes are ignored while the filter panel is inactive, including the panel
        // disabled by setLoading(false).
        if( !isReady()) return;
        applyContract( getSelected());
    }

    // a new underlying was selected:
    // register it with the tab and, if possible, with the OSA subscription
    private void applyContract( Underlying contract) {
        RiskNavContext owner = this.owner;
        TabModel tab = getAccountInfo();
        Portfolio db = getDb();
        if( owner == null || tab == null || db == null) return;

        // The filter panel stays disabled while the contract is registered and re-enabled in the
        // finally block, even when registration throws.
        setLoading( false);
        try {
            // A null or conid-less contract is registered as the 'all' entry, never as null.
            contract = normalize( contract);
            tab.register( contract);

            // register with OSA
            if( category != null && !category.isPortfolioReport()) {
                OsaPortfolio tabModel = db.getTabs().getPortfolioTab( category);
                OsaSubscriptionModel osa = tabModel == null ? null : tabModel.getOsaSubscription();
                // The underlying is added to the subscription only once; a disabled, suspended or
                // non-regular subscription is left untouched, and so is the linked portfolio.
                if( osa != null && osa.isEnabled() && !osa.isSuspended()
                        && tabModel.supportsOsa( OsaType.Regular) && !osa.contains( contract)) {
                    osa.addUnderlyings( Arrays.asList( contract));
                    osa.applySubscription( true);

                    // also add the underlying to the linked portfolio's tab of the same category
                    Portfolio linked = owner.getLinkedPortfolio();
                    OsaPortfolio m = linked == null ? null : linked.getTabs().getPortfolioTab( category);
                    OsaSubscriptionModel linkedOsa = m == null ? null : m.getOsaSubscription();
                    if( linkedOsa != null && linkedOsa.isEnabled() && !linkedOsa.isSuspended()) {
                        // Reached only after this portfolio's subscription accepted the contract,
                        // and only for an enabled, not suspended linked subscription.
                        linkedOsa.addUnderlyings( Arrays.asList( contract));
                        linkedOsa.applySubscription( true);
                    }
                }
            }
            if( list != null) list.setSelectedItem( contract);
        }
        finally {
            setLoading( true);
        }
    }

    public Underlying getSelected() {
        Object contract = list == null ? null : list.getSelectedItem();
        return normalize( (Underlying) contract);
    }

    // refresh list now
    public void refreshAll() {
        refresh( true);
    }

    /** marks the list dirty and reloads it unless its popup is open or the tab shows another category */
    public void refresh(boolean isIgnored) {
        // The dirty flag is set first so a reload skipped here, for an open popup or another
        // category, still happens later through refreshIfDirty or the popup closing.
        dirty = true;
        TabModel tabModel = getAccountInfo();
        if( tabModel != null && category == tabModel.getCategory() && list != null && !list.isPopupShowing() ) reloadList( isIgnored);
        refreshFonts();
    }

    /** refreshes the list only if it was marked dirty */
    public void refreshIfDirty() {
        if( !dirty) return;
        refresh( true);
    }

    // reload the whole underlying list for the tab.
    private void reloadList(boolean isIgnored) {
        // Cleared before the early returns, so a reload that cannot run because owner, list, nav
        // or tab is missing does not stay pending.
        dirty = false;
        RiskNavContext owner = this.owner;
        if( owner == null || list == null) return;
        Portfolio db = getDb();
        NavContext nav = db == null ? null : db.getTabs().getNavContext(category);
        TabModel tab = getAccountInfo();
        if( nav == null || tab == null) return;

        // collect contracts for the tab
        List<Underlying> values = nav.getRows( tab.getRowKey(), tab.getColumnKey());
        Portfolio db2 = owner.getLinkedPortfolio();
        // The linked portfolio's entries are merged after this portfolio's own, with a single
        // 'all' entry in front; 'all' and special entries are dropped from both sources so the
        // 'all' entry is never duplicated.
        if( db2 != null && category != null && !category.isPortfolioReport() ) {
            NavContext nav2 = db2.getTabs().getNavContext(category);
            if( nav2 != null) {
                List<Underlying> all = nav2.getRows( tab.getRowKey(), tab.getColumnKey());
                values = Messages.toList( Underlying.ALL, Stream.concat( values.stream().filter( UnderlyingListModel::isNotAll), all.stream().filter( UnderlyingListModel::isRealContract)));
            }
        }

        // keep only contracts of the product type selected in the volatility row
        if( category == TabCategory.VolatilityProducts) {
            String tpsSymbol = tab.getProductType();
            if( tpsSymbol != null && !tpsSymbol.isEmpty() ) {
                // Copied into a LinkedList so entries can be removed through the iterator without
                // touching the list returned by the nav context.
                values = new LinkedList<>( values);
                for( ListIterator<Underlying> i = values.listIterator(); i.hasNext();) {
                    ContractID conid = i.next().getConid();
                    TpsContract tpsContract = ContractID.isValidConId( conid) == false ? null : TpsRegistry.find( conid);
                    // Contracts without a valid conid or without a TPS entry are kept; only those
                    // of a different product type are removed.
                    if( tpsContract != null && !tpsSymbol.equals( tpsContract.getProductType())) i.remove();
                }
            }
        }

        list.setModel( new ComboListModel<>( values));

        // re-select current contract
        if( isIgnored) {
            // Restoring the tab's underlying passes twice = true, so a contract missing from the
            // fresh list falls back to 'all' instead of triggering another refresh.
            ContractID selected = tab.getUnderlying().getConid();
            selectContract( selected, true);
        }
    }

    // selects the list entry of the contract (null selects the 'all' entry) and applies it.
    // if it is not in the list, either refresh the list or apply the 'all' entry.
    private void selectContract(ContractID conid, boolean twice) {
        TabModel tab = getAccountInfo();
        if( tab == null || list == null ) return;

        Underlying current = getSelected();
        // Returns early when the contract is already selected, so the same contract is not applied
        // again.
        if( current != null && current.getConid().equals( conid)) return;
        if( conid == null && Underlying.ALL.equals( current)) return;

        boolean force = true;
        setLoading( false);
        try {
            // find contract or the 'all' entry
            for( Underlying check : list.toArray( new Underlying[0])) {
                if( check.isAll() && conid == null || check.getConid() != null && check.getConid().equals( conid)) {
                    list.setSelectedItem( check);
                    if( conid != null) applyContract( check);
                    else applyContract( Underlying.ALL);
                    force = false;
                    break;
                }
            }

            // contract not found in list
            if( force) {
                // On the second pass the 'all' entry is applied only when the tab still shows this
                // model's category.
                if( !twice) refresh( true);
                else if( category == tab.getCategory()) applyContract( Underlying.ALL);
            }
        }
        finally {
            setLoading( true);
        }
    }

    private boolean isReady() {
        RiskNavContext owner = this.owner;
        FilterPanel sb = owner == null ? null : owner.getFilterPanel();
        // A missing owner or filter panel counts as not ready.
        return sb == null ? false : sb.isEnabled();
    }

    // false disables the filter panel while busy, true enables it again
    private void setLoading(boolean show) {
        RiskNavContext owner = this.owner;
        if( owner == null) return;
        if( show) {
            owner.getFilterPanel().enable();

        }
        else owner.getFilterPanel().disable();
    }

    public RiskNavContext getOwner() {
        return owner;
    }

    private Portfolio getDb() {
        RiskNavContext owner = this.owner;
        return owner == null ? null : owner.getPortfolio();
    }

    private TabModel getAccountInfo() {
        RiskNavContext owner = this.owner;
        return owner == null ? null : owner.getTabModel();
    }

    /** null or a contract without conid is replaced with the 'all' entry */
    private Underlying normalize( Underlying contract) {
        if( contract == null) return Underlying.ALL;
        if( contract.getConid() != null) return contract;
        return Underlying.ALL;
    }

    private static boolean isRealContract( Underlying x) {
        if( x == null) return false;
        return x.isSpecial() ? false : !x.isAll();
    }

    private static boolean isNotAll( Underlying x) {
        if( x == null) return false;
        return x.isSpecial() ? false : !x.isAll();
    }

    private void reloadSilently() {
        reloadList( false);
    }

    // we use html for label
    private static String formatLabel( Underlying listener) {
        if( listener == null) return null;
        String string = listener.toString().trim();
        // Wrapping the html body in pre keeps the label's whitespace; labels without html tags
        // pass through unchanged.
        string = string.replaceFirst( "<html>", "<html><pre>");
        string = string.replaceFirst( "</html>", "</pre></html>");
        return string;
    }

    private void onAction( ActionEvent event) {
        reselect();
    }

    static boolean isDirtyOf( UnderlyingListModel model) {
        return model.dirty;
    }

    static void reloadFrom( UnderlyingListModel model, boolean isIgnored) {
        model.reloadList( isIgnored);
    }
}
