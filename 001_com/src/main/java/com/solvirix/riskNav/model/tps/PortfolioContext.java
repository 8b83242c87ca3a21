package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.view.plotslicer.SlicerListener;
import com.solvirix.riskNav.view.plotslicer.SlicerSnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import psagg.PositionHierarchy;
import psagg.PricescanTools;
import psagg.ScanAggregation;
import psagg.TPSAggregation;
import psagg.TPSAggregation.InvalidTPSException;
import psagg.TPSAggregation.MissingConversionRateException;
import psagg.TPSAggregation.NotOverlappingException;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;

/**
 * Price-set manager of a product tab: keeps the tab's positions that pass the filter in position
 * hierarchies per expiry (one cache per variant, see {@link TheoreticalPriceSetGroup}), aggregates
 * their price scans for the selected underlying and hands the price sets to the listeners and the
 * slicer. The subclasses say which positions of their tab pass the filter.
 */
public abstract class PortfolioContext extends AbstractTpsManager
{
    final TpsSettings settings;

    private final TheoreticalPriceSetGroup caches;

    private final PlotSliceCache plotCache;

    /** Delta scan aggregations per expiry, for the models that publish price scans. */
    @SuppressWarnings("rawtypes")
    private final Map<ExpirySelection, ScanAggregation> scanMap = new TreeMap<>(ExpirySelection.ORDER);

    /**
     * Volatile, and the methods here copy it into a local so that one call works on one filter.
     */
    private volatile PositionFilter filter;

    /**
     * Set by setRnw and read through takePendingFilter, which leaves the slot as it is.
     */
    private volatile PositionFilter pendingFilter;

    private volatile Underlying model = Underlying.ALL;

    private volatile ContractID referenceContractId = ContractID.INVALID_CONID;

    /** The refresh sequence last applied; a request older than the newest one is not published. */
    private volatile long time = Long.MIN_VALUE;

    /** Cleared while a filter change is pending; results are only published while set. */
    private final AtomicBoolean busy = new AtomicBoolean(true);

    public PortfolioContext(Portfolio portfolio)
    {
        super(portfolio);
        this.settings = new TpsSettings(portfolio);
        this.caches = new TheoreticalPriceSetGroup(this);
        this.plotCache = new PlotSliceCache(this);
        // The constructor queues the same task reload() queues.
        execute(new ShutdownTask(this));
    }

    /** True if the position passes the tab's filter. */
    protected abstract boolean matchesFilter(ComboPosition pos);

    /** True if the model publishes the summed price scans instead of price sets. */
    protected abstract boolean hasPricescan();

    public PositionFilter getFilter()
    {
        return filter;
    }

    boolean isSelected(ComboPosition pos)
    {
        return matchesFilter(pos);
    }

    /**
     * True if the hierarchy of the expiry needs no price-set aggregation: delta position plots
     * take no prices.
     */
    boolean checkHierarchy(ExpirySelection expiry, PositionHierarchy<ComboPosition> hierarchy)
    {
        PositionFilter f = filter;
        // Null before the first filter arrives, so nothing skips aggregation until then.
        return f != null && f.getPlotType() == FilterBean.ScanPlotType.DeltaPosition;
    }

    /** The confidence source of the worst-case figures. */
    ConfidenceSource getKey()
    {
        return new ConfidenceSource(this);
    }

    public RiskListener getRiskListener()
    {
        return portfolio.getTabs().getTab(getTabCategory()).getRiskListener();
    }

    SlicerListener getSlicerListener()
    {
        return getSlicer();
    }

    /** Takes the plot type of a new filter; a subclass may leave some out. */
    protected void applyPlotType(FilterBean.ScanPlotType plotType)
    {
        plotCache.scheduleRefresh();
    }

    /** Applies the filter taken from the pending slot: the positions are reloaded under it. */
    void applyFilter(PositionFilter newFilter)
    {
        // A null filter is ignored and the current one kept.
        if (newFilter == null) return;

        PositionFilter old = this.filter;
        this.filter = newFilter;
        // A different filter drops the hierarchies and reloads the positions. Clearing comes first
        // so the reload fills empty hierarchies. A change of plot type alone only refreshes the
        // plots.
        if (old == null || !old.isSameFilter(newFilter))
        {
            clearState(this);
            resetAll(this);
        }
        else if (old.getPlotType() != newFilter.getPlotType())
        {
            applyPlotType(newFilter.getPlotType());
        }
        // Set only after the reload, so no refresh publishes results from a half-loaded state.
        busy.set(true);
        requestRefresh();
    }

    @Override
    public void setRnw(PositionFilter newFilter)
    {
        // Clearing busy before the pending filter is stored keeps setTime from publishing under
        // the old filter while the change waits.
        if (newFilter == null || newFilter == this.filter) return;

        busy.set(false);
        pendingFilter = newFilter;
        execute(new ClearTask(this));
    }

    @Override
    public void setModel(Underlying underlying)
    {
        // Each call takes a new sequence number. setTime publishes only when its number still
        // equals sequence.get(), so only the newest of several queued requests publishes.
        long next = sequence.incrementAndGet();
        execute(new SyncTask(this, time, underlying, next));
    }

    @Override
    protected Underlying getModel()
    {
        return model;
    }

    @Override
    public ContractID getReferenceContractID()
    {
        return referenceContractId;
    }

    @Override
    public void setSlicerItems(List<SlicerSnapshot> slicingInfo)
    {
        plotCache.setSlicers(slicingInfo);
    }

    @Override
    protected List<PlotAggregationType> getAggregationTypes()
    {
        PositionFilter f = filter;
        // A missing or empty list of aggregation types falls back to EQUAL_PERCENTAGE_ONLY.
        return f == null || f.getAggregationTypes() == null || f.getAggregationTypes().isEmpty()
            ? PlotAggregationType.EQUAL_PERCENTAGE_ONLY : f.getAggregationTypes();
    }

    @Override
    public void start()
    {
        // Cleared before the refresh is queued, since setTime publishes nothing while stopped.
        setStoppedAsync(false);
        execute(new RefreshTask(this));
    }

    @Override
    public void stop()
    {
        setStoppedAsync(true);
    }

    @Override
    public void refresh()
    {
        execute(new RefreshTask(this));
    }

    @Override
    public void reload()
    {
        execute(new ShutdownTask(this));
    }

    @Override
    public void clearState()
    {
        execute(new ResetTask(this));
    }

    @Override
    public void addContract(ContractID contractId)
    {
        ComboPosition pos = getPortfolioTable().getPosition(contractId);
        // A contract without a position in the table is handled under all expiries.
        ExpirySelection expiry = pos == null ? ExpirySelection.ALL : ExpirySelection.of(pos.getPositionRef().getExpiry());
        execute(new ContractTask(this, contractId, expiry));
    }

    @Override
    public void removeContract(ContractID cid)
    {
        execute(new ContractRemovalTask(this, cid));
    }

    @Override
    public String getSourceName()
    {
        return settings.getName();
    }

    @Override
    public String getScenarioKey()
    {
        return toDbName(portfolio.getName());
    }

    /** The scenario of the position holding the contract, else the portfolio's. */
    @Override
    public String getScenarioForConid(ContractID conid)
    {
        TpsPortfolioCache cache = caches.getStandard();
        PositionHierarchy<ComboPosition> all = cache.getTotalHierarchy();
        // The predicate accepts any node, so this takes the first position in the total hierarchy
        // holding the contract.
        ComboPosition pos = all == null ? null : all.findAny(conid, p -> true);
        return pos != null ? pos.getScenarioId() : getScenarioKey();
    }

    @Override
    public double getConversionRate(Currency denom)
    {
        Portfolio p = this.portfolio;
        // NaN without a portfolio, which makes callers skip the position.
        return p == null ? Double.NaN : p.getConversionRate(denom);
    }

    /**
     * Applies a refresh request: publishes the price sets (or scans) of the current filter and
     * underlying, unless a newer request is queued, the model is stopped or a filter is pending.
     */
    @Override
    protected void setTime(long time)
    {
        this.time = time;
        // Any one of these drops the request: a newer sequence number, a stopped model, a pending
        // filter, or no listeners.
        if (time != sequence.get() || isStopped() || !busy.get() || !hasListeners()) return;

        PositionFilter f = filter;
        Underlying underlying = model;
        if (f == null || underlying == null) return;

        Set<ExpirySelection> expiries = getExpiries(this);
        // Models with price scans publish summed scans and return early, so the plot cache only
        // receives price sets.
        if (hasPricescan())
        {
            Map<AggregationKey, PriceScan> scans = new HashMap<>();
            for (AggregationKey key : keysOf(expiries))
                scans.put(key, new ScanFunction(this, underlying).apply(key));
            notifyPriceScan(f, underlying, scans);
            return;
        }

        PricescanTools.RangeReference range = f.getPlotType().getRangeReference();
        Map<AggregationKey, TheoreticalPriceSet> sets = new HashMap<>();
        for (AggregationKey key : keysOf(expiries))
            sets.put(key, new RangeTpsFunction(this, underlying, range).apply(key));
        notifyTpsUpdate(f, underlying, null, sets);
        plotCache.setPriceSets(sets);
    }

    private Set<AggregationKey> keysOf(Set<ExpirySelection> expiries)
    {
        // The keys are every aggregation type crossed with every expiry, so 2 types and 3 expiries
        // give 6 keys.
        Set<AggregationKey> keys = new java.util.HashSet<>();
        for (PlotAggregationType type : getAggregationTypes())
            for (ExpirySelection expiry : expiries)
                keys.add(AggregationKey.create(type, expiry, referenceContractId));
        return keys;
    }

    /** The total (or the underlying's) price set of the key's expiry. */
    private TheoreticalPriceSet priceSetOf(Underlying underlying, AggregationKey key) throws InvalidTPSException,
        MissingConversionRateException, NotOverlappingException
    {
        TpsPortfolioCache cache = caches.getStandard();
        // Called only for its effect, so that the expiry's hierarchy exists before its aggregation
        // is looked up.
        cache.getOrCreateHierarchy(key.getGroup(), true);
        TPSAggregation<ComboPosition> aggregation = cache.findAggregation(key.getGroup());
        // An expiry without an aggregation gives the primary invalid set instead of throwing.
        if (aggregation == null) return invalidTpsPrimary;
        // A null contract id asks the aggregation for the whole portfolio total.
        ContractID conid = underlying == null || underlying.isAll() ? null : underlying.getContractId();
        return aggregation.getPortfolioTPS(conid, PricescanTools.AggregationSetting.config(false, true));
    }

    // Accessors used by the helper tasks of this package

    static PositionFilter getFilter(PortfolioContext ctx)
    {
        return ctx.filter;
    }

    static Underlying getUnderlyingOf(PortfolioContext ctx)
    {
        return ctx.model;
    }

    static RiskNavContext riskNavOf(PortfolioContext ctx)
    {
        Portfolio p = ctx.portfolio;
        return p == null ? null : p.getContext();
    }

    /** The expiries of the filter, or ALL without one. */
    static Set<ExpirySelection> getExpiries(PortfolioContext ctx)
    {
        PositionFilter f = ctx.filter;
        return f == null || f.isAllExpiries() || f.getExpiries() == null || f.getExpiries().isEmpty()
            ? ExpirySelection.ALL_SET : f.getExpiries();
    }

    static ContractID getReferenceContractId(PortfolioContext ctx)
    {
        return ctx.referenceContractId;
    }

    /** The price set of one contract's node under the key's expiry. */
    static TheoreticalPriceSet createPriceSet(PortfolioContext ctx, ContractID conId, AggregationKey key,
        PricescanTools.RangeReference range) throws NotOverlappingException
    {
        // NotOverlappingException is passed on to the caller. The other two failures map to the
        // invalid sets.
        try
        {
            return ctx.priceSetOf(new Underlying(conId, ""), key);
        }
        catch (InvalidTPSException e)
        {
            return invalidTpsPrimary;
        }
        catch (MissingConversionRateException e)
        {
            return invalidTpsSecondary;
        }
    }

    static TheoreticalPriceSet buildRangeTps(PortfolioContext ctx, Underlying underlying, AggregationKey key,
        PricescanTools.RangeReference range)
    {
        // All three failures map to an invalid set: missing conversion rates to the secondary one,
        // the rest to the primary one.
        try
        {
            return ctx.priceSetOf(underlying, key);
        }
        catch (NotOverlappingException e)
        {
            return invalidTpsPrimary;
        }
        catch (MissingConversionRateException e)
        {
            return invalidTpsSecondary;
        }
        catch (InvalidTPSException e)
        {
            return invalidTpsPrimary;
        }
    }

    /**
     * The delta scans of the positions under the underlying (all positions for ALL), each times
     * its size, multiplier and conversion rate, summed point by point.
     */
    static PriceScan buildPriceScan(PortfolioContext ctx, Underlying underlying, AggregationKey key)
    {
        PositionHierarchy<ComboPosition> hierarchy = ctx.caches.getStandard().getHierarchy(key.getGroup());
        // An expiry without a hierarchy gives the shared empty scan, never null.
        if (hierarchy == null) return emptyPriceScan;
        // Built once per expiry group and reused until scanMap is cleared.
        ScanAggregation<?> aggregation = ctx.scanMap.computeIfAbsent(key.getGroup(),
            e -> new ScanAggregation<>(hierarchy, new TheoreticalPriceSource(ctx, hierarchy)));

        PriceScan sum = null;
        for (ComboPosition pos : hierarchy.getPositions())
        {
            // Under a single underlying, only positions whose generic ultimate underlying is that
            // contract are summed.
            if (underlying != null && !underlying.isAll() && !underlying.getContractId().equals(pos.getGenericUltimateUnderid()))
                continue;
            PriceScan scan = aggregation.getSource().getPriceScan(pos.getConid());
            double rate = ctx.getConversionRate(pos.getConid(), ctx.getBaseCurrency());
            // Positions without a scan or without a conversion rate add nothing, so one of them
            // does not turn the sum to NaN.
            if (scan == null || scan.isEmpty() || Double.isNaN(rate)) continue;
            // For example, 10 contracts with multiplier 100 at a rate of 1.1 give a factor of
            // 1100.
            double factor = pos.getPositionSizeDouble() * pos.getMultiplier() * rate;
            if (sum == null)
            {
                // The first usable scan sets the shape: its size, mid index and x values, with
                // every y starting at zero.
                sum = new PriceScan(scan.size(), scan.getMidIndex(), PriceScanType.PS_TYPE_DELTA);
                for (int i = 0; i < scan.size(); i++) sum.add(scan.getX(i), 0d);
            }
            // Scans of another length are skipped. Only the size is compared, not the x values.
            if (scan.size() != sum.size()) continue;
            for (int i = 0; i < scan.size(); i++) sum.setY(i, sum.getY(i) + scan.getY(i) * factor);
        }
        return sum == null ? emptyPriceScan : sum;
    }

    /** Marks every aggregation dirty and asks for a refresh. */
    static void refreshPending(PortfolioContext ctx)
    {
        // Marks the caches dirty without dropping hierarchies, whereas clearState drops them.
        ctx.caches.resetAll();
        ctx.scanMap.clear();
        ctx.requestRefresh();
    }

    /** Drops the hierarchies and aggregations; new empty hierarchies take their place. */
    static void clearState(PortfolioContext ctx)
    {
        // Invalidated first, then replaced by fresh empty hierarchies before anything reloads.
        ctx.caches.invalidateAll();
        ctx.caches.refreshAll();
        ctx.scanMap.clear();
    }

    /** Loads the tab's positions of the filter's account into the hierarchies and aggregates them anew. */
    static void resetAll(PortfolioContext ctx)
    {
        AccountKey account = accountOf(ctx);
        for (ComboPosition pos : ctx.getPortfolioTable().getPositions(account))
        {
            ExpirySelection expiry = ExpirySelection.of(pos.getPositionRef().getExpiry());
            ctx.caches.applyWithQuery(pos.getConid(), account, expiry);
        }
        ctx.caches.clearAll();
        for (ExpirySelection expiry : getExpiries(ctx))
            ctx.caches.applyToAllWithFlag(expiry, true);
    }

    private static AccountKey accountOf(PortfolioContext ctx)
    {
        PositionFilter f = ctx.filter;
        // Without a filter the positions of all accounts are loaded.
        return f == null ? AccountKey.ALL : f.getDataSource();
    }

    static long getTime(PortfolioContext ctx)
    {
        return ctx.time;
    }

    static Underlying getModel(PortfolioContext ctx)
    {
        return ctx.model;
    }

    static void setModel(PortfolioContext ctx, Underlying underlying)
    {
        ctx.model = underlying;
        ctx.plotCache.scheduleRefresh();
    }

    static AtomicBoolean getBusy(PortfolioContext ctx)
    {
        return ctx.busy;
    }

    static PositionFilter takePendingFilter(PortfolioContext ctx)
    {
        return ctx.pendingFilter;
    }

    static void setPendingFilter(PortfolioContext ctx, PositionFilter f)
    {
        ctx.pendingFilter = f;
    }

    /** Takes the contract's position of the account into the hierarchies of its expiry. */
    static void loadContractCache(PortfolioContext ctx, ContractID conid, AccountKey account, ComboPosition pos)
    {
        // Without a position the contract goes under all expiries.
        ExpirySelection expiry = pos == null ? ExpirySelection.ALL : ExpirySelection.of(pos.getPositionRef().getExpiry());
        ctx.caches.applyWithQuery(conid, account, expiry);
        ctx.caches.applyToContract(conid, expiry);
        ctx.requestRefresh();
    }

    static void removeContractState(PortfolioContext ctx, ContractID conid)
    {
        // Removal marks every cache dirty and drops all scan aggregations, whereas an update only
        // dirties the contract's branch.
        ctx.caches.applyToContracts(conid);
        ctx.caches.resetAll();
        ctx.scanMap.clear();
        ctx.requestRefresh();
    }

    static void updateContract(PortfolioContext ctx, ContractID conid, ExpirySelection expiry)
    {
        ctx.caches.applyWithQuery(conid, accountOf(ctx), expiry);
        ctx.caches.applyToContract(conid, expiry);
        // Only the changed contract's branch is marked dirty, so the other scans are kept.
        ctx.scanMap.values().forEach(a -> a.setDirtyBranch(conid));
        ctx.requestRefresh();
    }

    static TpsPortfolioCache getCache(PortfolioContext ctx)
    {
        return ctx.caches.getStandard();
    }

    static TheoreticalPriceSetGroup getVolCoordinator(PortfolioContext ctx)
    {
        return ctx.caches;
    }

    @SuppressWarnings("rawtypes")
    static Map<ExpirySelection, ScanAggregation> getScanMap(PortfolioContext ctx)
    {
        return ctx.scanMap;
    }

    public void dumpAggregation()
    {
        LogWriter.Info(this, "Invoked aggregation dump", getTabCategory(), settings.getName());
        // The dump runs on the executor, after the tasks already queued.
        execute(new DebugLogTask(this));
    }
}
