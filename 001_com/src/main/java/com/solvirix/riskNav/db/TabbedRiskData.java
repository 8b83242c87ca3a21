/*
 * Builds one product tab per visible category for a portfolio context and presents them together
 * as a single PnL-category data source. The constructor decides visibility from the context's
 * category filter, its pinning state and two global switches, and stores each created tab in a map
 * keyed by category that every later query reads. Most interface methods stream over the stored
 * tabs and either merge their results, sum their counts or report true when any tab does, and
 * several of them leave out the Bond tab. Category lookups fall back to this container when a tab
 * is absent, and dispose empties the map and drops the context.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.PlotModel;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.tps.AbstractTpsManager;
import com.solvirix.riskNav.model.tps.ComboPosition;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.PlotSlicerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import riskenv.IaTraderIf;

public class TabbedRiskData implements TabDataSource {

    /**
     * Filled only by the constructor, always with non-null tabs, and emptied by dispose. HashMap
     * iteration order is unspecified, so when merged maps share a key, the value that survives
     * comes from whichever tab is iterated last.
     */
    private Map<TabCategory, ProductPortfolio> tabsByCategory = new HashMap<>();
    private Portfolio riskContext;
    /**
     * Built in the field initializer with this, after tabsByCategory exists but before the
     * constructor body has assigned riskContext.
     */
    private final PositionLookup positionLookup = new DefaultPositionLookup(this);

    public TabbedRiskData(Portfolio riskContext) {
        this.riskContext = riskContext;

        // With no category filter this is the all-tabs view and tabType stays null. With a filter,
        // tabType becomes the context's category, and choosing VolatilityProducts is also treated
        // as the all-tabs view.
        boolean isAllTab = riskContext.getCategoryFilter() == null;
        boolean hasPinned = riskContext.isFiltered() || riskContext.isPinnedOnly();
        RiskNavConstants.TabCategory tabType = null;
        if (!isAllTab) {
            tabType = riskContext.getCategory();
            isAllTab = tabType == RiskNavConstants.TabCategory.VolatilityProducts;
        }

        boolean showEquity = isTabVisible(isAllTab, tabType, hasPinned, RiskNavConstants.TabCategory.Equity);
        if (showEquity) {
            tabsByCategory.put(RiskNavConstants.TabCategory.Equity, new EquityDb(riskContext));
        }
        // The Bond tab is created only without database support; with it, Bond never enters the
        // map and getBondTab returns null.
        if (!DbUtils.hasDbSupport()) {
            boolean showBond = isTabVisible(isAllTab, tabType, hasPinned, RiskNavConstants.TabCategory.Bond);
            if (showBond) {
                tabsByCategory.put(RiskNavConstants.TabCategory.Bond, new PositionTab(riskContext));
            }
        }
        boolean showForex = isTabVisible(isAllTab, tabType, hasPinned, RiskNavConstants.TabCategory.Forex);
        if (showForex) {
            tabsByCategory.put(RiskNavConstants.TabCategory.Forex, new ForexDb(riskContext));
        }
        boolean showCommodity = isTabVisible(isAllTab, tabType, hasPinned, RiskNavConstants.TabCategory.Commodity);
        if (showCommodity) {
            tabsByCategory.put(RiskNavConstants.TabCategory.Commodity, new CommodityDb(riskContext));
        }
        boolean showMoney = isTabVisible(isAllTab, tabType, hasPinned, RiskNavConstants.TabCategory.MoneyMarket);
        if (showMoney) {
            tabsByCategory.put(RiskNavConstants.TabCategory.MoneyMarket, new MoneyMarketDb(riskContext));
        }
        boolean showStructured = isTabVisible(isAllTab, tabType, hasPinned, RiskNavConstants.TabCategory.StructuredProducts);
        if (showStructured) {
            tabsByCategory.put(RiskNavConstants.TabCategory.StructuredProducts, new StructuredProductsTab(riskContext));
        }
        // Besides being visible, the volatility tab also needs the structured feature flag.
        if (FeatureFlags.isStructuredEnabled()) {
            boolean showVol = isTabVisible(isAllTab, tabType, hasPinned, RiskNavConstants.TabCategory.VolatilityProducts);
            if (showVol) {
                OsaPortfolio volTab = createVolatilityTab(riskContext);
                tabsByCategory.put(RiskNavConstants.TabCategory.VolatilityProducts, volTab);
            }
        }
    }

    /**
     * Traced: a Forex filter gives tabType Forex and isAllTab false, so Forex is shown only if it
     * is OSA-supported, and every other candidate fails the equality test. With no filter every
     * candidate is shown, unless the context is filtered or pinned-only, in which case only
     * check-risk-supported candidates are shown. With VolatilityProducts selected, OSA-supported
     * candidates pass, still subject to the pinned check.
     */
    private boolean isTabVisible(boolean isAllTab, RiskNavConstants.TabCategory tabType, boolean hasPinned, RiskNavConstants.TabCategory candidate) {
        // With a category selected, only OSA-capable candidates may be shown
        if (tabType != null && !candidate.isOsaSupported()) {
            return false;
        }
        if (!isAllTab) {
            return tabType == candidate;
        }
        boolean supportsTab = hasPinned ? candidate.isCheckRiskSupported() : true;
        return supportsTab;
    }

    /** Raw tab access — no null/visibility filtering. */
    public EquityDb getEquityTab() {
        return (EquityDb)tabsByCategory.get(RiskNavConstants.TabCategory.Equity);
    }

    /** Raw tab access — no null/visibility filtering. */
    public PositionTab getBondTab() {
        return (PositionTab)tabsByCategory.get(RiskNavConstants.TabCategory.Bond);
    }

    /** Raw tab access — no null/visibility filtering. */
    public ForexDb getForexTab() {
        return (ForexDb)tabsByCategory.get(RiskNavConstants.TabCategory.Forex);
    }

    /**
     * Null when the constructor did not create this tab; the cast matches the type it stores.
     */
    public CommodityDb getCommodityTab() {
        return (CommodityDb)tabsByCategory.get(RiskNavConstants.TabCategory.Commodity);
    }

    public MoneyMarketDb getMoneyMarketTab() {
        return (MoneyMarketDb)tabsByCategory.get(RiskNavConstants.TabCategory.MoneyMarket);
    }

    public StructuredProductsTab getStructuredProductsTab() {
        return (StructuredProductsTab)tabsByCategory.get(RiskNavConstants.TabCategory.StructuredProducts);
    }

    /** Raw tab access — no null/visibility filtering. */
    public OsaPortfolio getVolatilityTab() {
        return (OsaPortfolio)tabsByCategory.get(RiskNavConstants.TabCategory.VolatilityProducts);
    }

    public List<ProductPortfolio> getAllTabs() {
        // A fresh copy, so callers can change the list without touching the map; empty after
        // dispose.
        return new ArrayList<>(tabsByCategory.values());
    }

    /** Returns a stream of non-null tabs. */
    public Stream<ProductPortfolio> streamTabs() {
        return tabsByCategory.values().stream().filter(Objects::nonNull);
    }

    public List<OsaPortfolio> getVolatilityTabs() {
        // Keeps only tabs that are OsaPortfolio instances, so the list may be empty.
        return streamTabs().filter(tab -> tab instanceof OsaPortfolio).map(tab -> (OsaPortfolio)tab).collect(Collectors.toList());
    }

    public TabDataSource getTab(RiskNavConstants.TabCategory cat) {
        Object tab = tabsByCategory.get(cat);
        // A missing category falls back to this container instead of null; for example, asking for
        // Bond while database support is on yields this aggregate view.
        return tab != null ? (TabDataSource)tab : this;
    }

    public ProductPortfolio findTab(RiskNavConstants.TabCategory cat) {
        // Unlike getTab, this gives null for a missing category.
        return (ProductPortfolio)tabsByCategory.get(cat);
    }

    public List<OsaSubscriptionModel> getSummaries() {
        // One summary per OSA-capable tab, in map iteration order.
        return streamTabs().filter(tab -> tab instanceof OsaPortfolio).map(tab -> ((OsaPortfolio)tab).getOsaSubscriptionModel()).collect(Collectors.toList());
    }

    public OsaSubscriptionModel getSummary(RiskNavConstants.TabCategory cat) {
        OsaPortfolio tab = getOsaTab(cat);
        return tab != null ? tab.getOsaSubscriptionModel() : null;
    }

    public OsaPortfolio getOsaTab(RiskNavConstants.TabCategory cat) {
        TabDataSource tab = getTab(cat);
        // Null when the source getTab finds, including the container fallback, is not an
        // OsaPortfolio.
        return tab instanceof OsaPortfolio ? (OsaPortfolio)tab : null;
    }

    public Portfolio getOsaModel(RiskNavConstants.TabCategory cat, OsaType type) {
        TabDataSource tab = getTab(cat);
        // Null for non-OSA tabs; otherwise whatever the tab holds for the given type, which may
        // itself be null.
        return tab instanceof OsaPortfolio ? ((OsaPortfolio)tab).getPortfolioFor(type) : null;
    }

    public List<Portfolio> getOsaModels(RiskNavConstants.TabCategory cat) {
        // Asks once for each OsaType in enum order and drops the nulls, so a non-OSA category
        // gives an empty list.
        return Stream.of(OsaType.values()).map(model -> getOsaModel(cat, model)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    public void releaseDetails() {
        // Clears each tab's model state but keeps the tabs themselves; tabs without a model are
        // skipped.
        streamTabs().map(ProductPortfolio::getModel).filter(Objects::nonNull).forEach(AbstractTpsManager::clearState);
    }

    /**
     * Afterwards the map is empty and riskContext is null, so aggregates see no tabs, getPositions
     * returns an empty list, isRunning and isEnabled return false, and getParent returns null.
     */
    protected void dispose() {
        streamTabs().forEach(ProductPortfolio::clearState);
        tabsByCategory.clear();
        riskContext = null;
    }

    public boolean hasForexCurrency(Currency currency) {
        OsaPortfolio forexTab = getOsaTab(RiskNavConstants.TabCategory.Forex);
        // False when the forex tab is missing or is not an OsaPortfolio.
        return forexTab != null && forexTab.getCurrencySet().contains(currency);
    }

    /** Checks whether any tab has pending items. */
    public boolean hasInterestPositions() {
        return streamTabs().anyMatch(ProductPortfolio::hasPendingItems);
    }

    public Set<ComboPosition> collectPositions() {
        // Each tab must return a non-null selection here; the Set merges equal positions that
        // appear in more than one tab.
        return streamTabs()
                .flatMap(tab -> tab.getSelection().getContracts(false).stream())
                .collect(Collectors.toSet());
    }

    /** Groups the contract ids of all tab positions by issuer key. */
    public Map<String, Set<ContractID>> groupContractsByIssuer() {
        Map<String, Set<ContractID>> groups = new HashMap<>();
        streamTabs()
                .flatMap(tab -> tab.getSelection().getContracts(false).stream())
                .forEach(position -> {
                    // Bond positions group by issuer id and all others by the string form of their
                    // generic ultimate underlying id, so two non-bond positions on the same
                    // underlying share one key and one set.
                    String key = getIssuerKey(position);
                    addToGroup(groups, key, position.getConid());
                });
        return groups;
    }

    private String getIssuerKey(ComboPosition position) {
        ContractPosition item = position.getPositionRef();
        return item.getCategory() == RiskNavConstants.TabCategory.Bond
                ? item.getIssuer().getIssuerId()
                : position.getGenericUltimateUnderid().toString();
    }

    private void addToGroup(Map<String, Set<ContractID>> groups, String key, ContractID contract) {
        // Creates the set the first time a key is seen; the HashSet then keeps a contract id only
        // once under each key.
        if (!groups.containsKey(key)) {
            groups.put(key, new java.util.HashSet<>());
        }
        groups.get(key).add(contract);
    }

    /** Checks whether any non-bond tab's selection has items. */
    public boolean hasPnlPositions() {
        // Bond is left out, so a portfolio whose only selected items are bonds reports false.
        return streamTabs()
                .filter(tab -> tab.getTabCategory() != TabCategory.Bond)
                .anyMatch(tab -> tab.getSelection().hasItems());
    }

    /** Returns the PnL tab category — this data source is not a single tab. */
    @Override
    public TabCategory getTabCategory() {
        return TabCategory.PnL;
    }

    /** Returns the union of column names across all tabs. */
    @Override
    public List<String> getColumnNames() {
        // Drops null names and any all-currencies caption coming from a tab before passing the
        // rest to withAllMember along with that caption, so tab copies of the caption are not
        // passed on.
        return Messages.withAllMember(RiskNavConstants.allCurrenciesCaption, streamTabs().flatMap(tab -> tab.getColumnNames().stream()).filter(col -> col != null && !RiskNavConstants.allCurrenciesCaption.equals(col)));
    }

    @Override
    public String[] getCells(Account row, Underlying column) {
        // Array form of getLines, which always calls getLinesFiltered with filterTheoClose false.
        return DbUtils.toArray(getLines(row, column));
    }

    @Override
    public List<String> getLines(Account row, Underlying column) {
        return getLinesFiltered(row, column, false);
    }

    @Override
    public List<String> getLinesFiltered(Account row, Underlying column, boolean filterTheoClose) {
        // Merges the lines of the non-bond tabs, removes duplicates and sorts by String natural
        // order; for example, [b, a] and [a, c] give [a, b, c].
        return streamTabs()
                .filter(tab -> tab.getTabCategory() != TabCategory.Bond)
                .flatMap(tab -> tab.getLinesFiltered(row, column, filterTheoClose).stream())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    @Override
    public List<Underlying> getRows(Account column) {
        // Non-bond rows only; nulls, all-rows and rows with a specific value are removed before
        // withAllMember receives them together with Underlying.ALL.
        return Messages.withAllMember(Underlying.ALL, streamTabs()
                .filter(tab -> tab.getTabCategory() != TabCategory.Bond)
                .flatMap(tab -> tab.getRows(column).stream())
                .filter(row -> row != null && !row.isAll() && !row.hasSpecificValue()));
    }

    @Override
    public Map<ContractID, String> getDescriptions() {
        // Includes Bond, unlike lines and rows; for a ContractID present in several tabs, the tab
        // iterated last wins.
        Map<ContractID, String> merged = new HashMap<>();
        for (ProductPortfolio tab : getAllTabs()) {
            merged.putAll(tab.getDescriptions());
        }
        return merged;
    }

    @Override
    public Map<ContractID, String> getLabels() {
        Map<ContractID, String> merged = new HashMap<>();
        for (ProductPortfolio tab : getAllTabs()) {
            Map<ContractID, String> labels = tab.getLabels();
            // A tab may return a null label map, which is skipped.
            if (labels != null) {
                merged.putAll(labels);
            }
        }
        return merged;
    }

    @Override
    public boolean isVisible(ContractID conid) {
        return streamTabs().anyMatch(tab -> tab.isVisible(conid));
    }

    @Override
    public Portfolio getContext() {
        return riskContext;
    }

    @Override
    public IssuerFilter getSelection() {
        // The container has no selection of its own; hasCategoryComboPosition returns false when
        // getTab falls back here.
        return null;
    }

    @Override
    public PositionLookup getView() {
        // The same lookup instance for the whole life of this object.
        return positionLookup;
    }

    /** Returns the parent tab source. */
    @Override
    public TabDataSource getParent() {
        return riskContext != null ? riskContext.getParentTabs() : null;
    }

    /** Returns the sum of the resolved counts of all tabs. */
    @Override
    public int getResolvedCount() {
        // The sum over all tabs, 0 when there are none; for example, counts of 3, 0 and 4 give 7.
        return streamTabs().mapToInt(ProductPortfolio::getResolvedCount).sum();
    }

    /** Returns merged tooltips from all tabs. */
    @Override
    public Map<ContractID, String> getTooltips() {
        Map<ContractID, String> merged = new HashMap<>();
        for (ProductPortfolio tab : getAllTabs()) {
            merged.putAll(tab.getTooltips());
        }
        return merged;
    }

    /** Returns this portfolio's positions, or an empty list when no database is available. */
    @Override
    public List<IaTraderIf.Pos> getPositions() {
        // Needs both the context and its database; if either is missing the result is an empty
        // list.
        if (riskContext == null) return Collections.emptyList();
        var db = riskContext.getRiskRdbms();
        if (db == null) return Collections.emptyList();
        // The null category is typed as TabCategory so the call binds to that parameter type.
        return db.getPositions(riskContext.getPortfolioName(), (TabCategory) null);
    }

    /** Returns null — this is a container, not a single-category view. */
    @Override
    public PlotModel getPlotModel() {
        return null;
    }

    @Override
    public PlotSlicerView getPlotSlicer() {
        // Returns the shared NONE instance rather than null.
        return PlotSlicerView.NONE;
    }

    /** Returns null — this is a container, not a single-category view. */
    @Override
    public AbstractTpsManager getModel() {
        return null;
    }

    /** Returns false — this is a container, not a data-returning tab. */
    @Override
    public boolean isActive() {
        return false;
    }

    /** Checks if any tab is currently loading. */
    @Override
    public boolean isLoading() {
        // False when there are no tabs.
        return streamTabs().anyMatch(ProductPortfolio::isLoading);
    }

    /** Checks if any tab is ready. */
    @Override
    public boolean isReady() {
        return streamTabs().anyMatch(ProductPortfolio::isReady);
    }

    /** Checks whether the database has positions for this portfolio. */
    @Override
    public boolean isRunning() {
        var db = riskContext != null ? riskContext.getRiskRdbms() : null;
        // getPortfolioName is reached only when db is non-null, which requires a non-null
        // riskContext.
        return db != null && db.hasPositions(riskContext.getPortfolioName(), null);
    }

    /** Enabled only in PnL mode. */
    @Override
    public boolean isEnabled() {
        RiskNavContext ctx = riskContext != null ? riskContext.getRiskNavContext() : null;
        // Matches getTabCategory: the container is enabled only while the context's tab model is
        // in PnL.
        return ctx != null && ctx.getTabModel().getTabCategory() == TabCategory.PnL;
    }

    /** Checks if any tab reports the combo as selected. */
    @Override
    public boolean isComboSelected(ComboConID combo) {
        return streamTabs().anyMatch(tab -> tab.isComboSelected(combo));
    }

    @Override
    public boolean isPinned(ContractID conid) {
        return streamTabs().anyMatch(tab -> tab.isPinned(conid));
    }

    @Override
    public boolean isSelected(ContractID conid) {
        return streamTabs().anyMatch(tab -> tab.isSelected(conid));
    }

    @Override
    public boolean isExpanded(ContractID conid) {
        return streamTabs().anyMatch(tab -> tab.isExpanded(conid));
    }

    @Override
    public void setSelection(Set<ContractID> conids) {
        // no-op for container
    }

    @Override
    public int getFailedCount() {
        // Summed like getResolvedCount, so it is 0 when there are no tabs.
        return streamTabs().mapToInt(ProductPortfolio::getFailedCount).sum();
    }

    @Override
    public int getColumnCount() {
        // Adds up the column counts of all tabs rather than merging names as getColumnNames does.
        return streamTabs().mapToInt(ProductPortfolio::getColumnCount).sum();
    }

    @Override
    public boolean isSelectable() {
        return streamTabs().anyMatch(ProductPortfolio::isSelectable);
    }

    public boolean hasCategoryComboPosition(TabCategory category, ComboConID combo) {
        // Every guard returns false; for an absent category getTab falls back to this container,
        // whose null selection ends the check.
        if (category == null) return false;
        TabDataSource tab = getTab(category);
        if (tab == null) return false;
        IssuerFilter selection = tab.getSelection();
        if (selection == null) return false;
        ComboPosition position = selection.getComboPosition(AccountKey.ALL, combo);
        // A non-empty position for AccountKey.ALL makes the answer false. Only with no position or
        // an empty one does the tab's combo selection decide, so an unheld combo that is selected
        // in the tab gives true.
        if (position != null && !position.isEmptyPosition()) {
            return false;
        }
        return tab.isComboSelected(combo);
    }

    /** True if the forex tab's currency set is non-empty. */
    public boolean hasForexRates() {
        Object tab = getForexTab();
        // Uses getForexTab and casts to ForexDb, whereas hasForexCurrency needs an OsaPortfolio.
        return tab != null && ((ForexDb)tab).getCurrencySet().isNonEmpty();
    }

    // --- Static helpers ---

    public static AbstractTpsManager getContractDetailsFor(Portfolio riskContext, TabCategory category) {
        // Null for a null context; a missing category reaches the container fallback, whose
        // getModel returns null.
        if (riskContext == null) return null;
        TabDataSource tab = riskContext.getTabbedRiskData().getTab(category);
        return tab != null ? tab.getModel() : null;
    }

    public static OsaPortfolio getOsaTabFor(Portfolio riskContext, TabCategory category) {
        // Null for a null context; otherwise asks the TabbedRiskData that the context returns.
        return riskContext != null ? riskContext.getTabbedRiskData().getOsaTab(category) : null;
    }

    public static TabDataSource getTabFor(Portfolio riskContext, TabCategory category) {
        return riskContext != null ? riskContext.getTabbedRiskData().getTab(category) : null;
    }

    private static OsaPortfolio createVolatilityTab(Portfolio riskContext) {
        // Called only from the constructor, once the volatility tab is both visible and enabled by
        // the feature flag.
        return new SourceTab(riskContext, RiskNavConstants.TabCategory.VolatilityProducts, riskContext);
    }
}
