/*
 * Base for the managers that supply theoretical price sets and price scans for one tab category of
 * a portfolio. Work runs as tasks on a single-thread scheduled executor. The `sequence` counter
 * hands increasing values to the subclass's `setTime`. Results go to registered listeners as
 * snapshot arrays, run through the GUI task runner. The executor thread, the `stopped` flag and
 * the waiting callers are state shared across threads. Static accessors let the package's helper
 * tasks read and set the thread and flag fields.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.concurrent.MoreExecutors;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.DefaultCentralPo;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PositionLookup;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.plotslicer.SlicerDataStore;
import com.solvirix.riskNav.view.plotslicer.SlicerListener;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.plotslicer.SlicerSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

import psagg.TPSManagerIf;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

import riskpstp.PscanTransporterITF;

/**
 * Abstract class having the common logic for all implementations that can
 * return a theoretical price set
 */
public abstract class AbstractTpsManager implements TPSManagerIf<ComboPosition> {
    /**
     * Source of the name, tabs, base currency, context and suspend count used throughout; it is
     * dereferenced without a null check in the constructor.
     */
    protected Portfolio portfolio;

    /**
     * Computed once from the portfolio name. When true, tps and price-scan notifications are sent
     * even while the portfolio's suspend count is nonzero.
     */
    private final boolean dynamic; // true if the portfolio is driven by the OSA

    /**
     * Becomes null after `clearListeners` and no method reassigns it. From then on, notify methods
     * return early and `addListener` no longer registers anyone.
     */
    private List<PriceSetListener> listeners = null;

    private SlicerListener slicer;

    /**
     * Null until `setSlicerFilter` is first called; afterwards never null.
     */
    private Set<SlicerId> slicerIds;

    /**
     * Has one core thread and uses `DiscardPolicy`, so tasks submitted after shutdown are silently
     * dropped rather than rejected with an exception.
     */
    private final ScheduledExecutorService executor;

    // Threads parked in executeAndWait; shutdown unparks them so they can see the executor has stopped.
    private final Set<Thread> waiters = ConcurrentHashMap.newKeySet();

    /*
     * Common TPS values, with no valid prices, used as dummy values in place
     * of null. 
     */
    public static final TheoreticalPriceSet invalidTpsPrimary = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);
    public static final TheoreticalPriceSet invalidTpsSecondary = TheoreticalPriceSet.INVALID_TPS( ContractID.INVALID_CONID);
    public static final TheoreticalPriceSet invalidTpsTertiary = TheoreticalPriceSet.INVALID_TPS( ContractID.INVALID_CONID);
    /*
     * Empty PriceScan used in place of null
     */
    public static final PriceScan emptyPriceScan = new PriceScan();
        
    /**
     * Starts at `Long.MIN_VALUE`, so the first `incrementAndGet` yields `Long.MIN_VALUE + 1` and
     * each later request carries a larger value.
     */
    protected final AtomicLong sequence = new AtomicLong(Long.MIN_VALUE);

    /**
     * Recorded through `setExecutorThread` and cleared by `shutdown`. While it is null,
     * `isOnExecutorThread` is false and `shutdown` does nothing.
     */
    private Thread thread = null;

    public AbstractTpsManager(Portfolio portfolio) {
        this.portfolio = portfolio;
        
        this.dynamic = OsaType.isOsaPortfolioName(portfolio.getName());

        listeners = Collections.synchronizedList(new ArrayList<>());

        String name = this.portfolio.getName();
        // The thread factory gets this manager and the portfolio name.
        this.executor = new ScheduledThreadPoolExecutor(1, new AggregatorThreadFactory(this, name), new ThreadPoolExecutor.DiscardPolicy());
    }

    @Override
    public PscanTransporterITF.DomainRangeSpec getDomainRangeSpec() {
        return PscanTransporterITF.DomainRangeSpec.DEFAULT;
    }

    @Override
    public Double getPositionModelValue(ComboPosition pos) {
        // Model value is model price times multiplier times position size. For example, 2.5 × 100
        // × 3 gives 750.
        return pos == null ? Double.NaN : pos.getModelPrice() * pos.getMultiplier() * pos.getPositionSizeDouble();
    }

    public abstract void refresh();

    public abstract void reload();

    protected boolean isOnExecutorThread() {
        return Thread.currentThread() == thread;
    }

    /**
     * Wrapped in `LoggingRunnable`. After shutdown the discard policy drops it without notice.
     */
    protected void execute(final Runnable runnable) {
        if (executor != null) executor.execute(new LoggingRunnable(this, runnable));
    }

    /**
     * The caller joins `waiters` before submitting, so a concurrent `shutdown` can unpark it. The
     * flag and the calling thread are handed to `FlaggedRunnable`. The loop exits when the flag
     * turns false, when the executor is shut down, or on interrupt.
     */
    protected void executeAndWait(Runnable runnable) {
        AtomicBoolean wait = new AtomicBoolean(true);
        Thread current = Thread.currentThread();
        waiters.add(current);
        if (executor != null) executor.execute(new FlaggedRunnable(this, runnable, wait, current));

        try {
            // `park` may return spuriously, so the flag is rechecked on every pass.
            while (wait.get()) {
                // A shut down executor drops queued and new tasks, so the flag may never be reset;
                // wait only for a task that is still running to finish.
                if (executor != null && executor.isShutdown()) {
                    try {
                        // An effectively unbounded wait. The loop then breaks whether or not the
                        // flag was ever reset.
                        executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                    } catch (InterruptedException e) {
                        LogWriter.Error(this, "Wait interrupted...");
                    }
                    break;
                }

                // then wait until the flag has been reset.
                LockSupport.park();

                // stop waiting when interrupted
                if (Thread.interrupted()) {
                    LogWriter.Error(this, "Wait interrupted...");
                    break;
                }
            }
        } finally {
            // Done in `finally` so a later `shutdown` does not unpark a thread that has stopped
            // waiting here.
            waiters.remove(current);
        }
    }

    /**
     * Synchronized with `shutdown`, so a refresh is not queued halfway through a shutdown. Each
     * call consumes a new sequence value.
     */
    public synchronized void requestRefresh() {
        // On the executor thread apply the new sequence directly instead of
        // queueing another task.
        if (isOnExecutorThread()) {
            setTime(sequence.incrementAndGet());
        } else {
            execute(new TimeoutTask(this, sequence.incrementAndGet()));
        }
    }

    /**
     * Returns early before the executor thread is recorded and on repeated calls. `shutdownNow`
     * drops queued tasks. Waiters are then unparked so their loop sees `isShutdown` and stops
     * waiting.
     */
    public synchronized void shutdown() {
        if (thread == null) return;

        MoreExecutors.shutDownNowWithoutExceptions(executor);
        for (Thread waiter : waiters) LockSupport.unpark(waiter);
        thread = null;

    }

    protected Portfolio getPortfolio() {
        return portfolio;
    }

    @Override
    public String getPortfolioName() {
        return portfolio.getName();
    }

    @Override
    public Currency getBaseCurrency() {
        return portfolio.getBaseCurrency();
    }

    @Override
    public boolean isDynamic() {
        return dynamic;
    }

    /**
     * Clearing before nulling also empties the list for anyone still holding the same instance.
     */
    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }

        listeners = null;
    }

    public boolean hasListeners() {
        if (listeners == null || listeners.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Assumes the tab for the subclass's category exists; there is no null check along the chain.
     */
    public TpsSettings getTpsSettings() {
        return portfolio.getTabs().getTab(getTabCategory()).getTpsSettings();
    }

    /**
     * The early `onUpdate` happens before registration. A duplicate is ignored through `contains`.
     * `requestRefresh` runs even for a null listener.
     */
    public void addListener(final PriceSetListener listener) {
        // A new listener is updated right away while the portfolio table has
        // no positions.
        if (listener != null && !getPortfolioTable().hasPositions()) {
            listener.onUpdate(this, true);
        }

        if (listener != null && listeners != null && !listeners.contains(listener)) listeners.add(listener);
        requestRefresh();
    }

    public void removeListener(PriceSetListener listener) {
        if (listener != null && listeners != null) listeners.remove(listener);
    }

    /**
     * Null and empty filters both become the immutable empty set. The empty case needs its own
     * branch because `EnumSet.copyOf` throws on an empty collection that is not an `EnumSet`.
     * Copying means later changes to the caller's set have no effect here.
     */
    public void setSlicerFilter(SlicerListener slicer, Set<SlicerId> filters) {
        this.slicer = slicer;
        if (filters == null){
            slicerIds = Collections.<SlicerId> emptySet();
        } else if(filters.isEmpty()){
            slicerIds = Collections.<SlicerId> emptySet();
        } else{
            slicerIds = EnumSet.copyOf(filters);
        }
    }

    protected SlicerListener getSlicer() {
        return slicer;
    }

    protected final Set<SlicerId> getSlicerIds() {
        return slicerIds;
    }

    @Override
    public double getConversionRate(ContractID cid, Currency denom) {
        // Returns NaN for an unknown contract or a null `denom`, and 1.0 when the currencies
        // match. Otherwise it divides the per-currency rates. For example, rates 1.1 and 0.9 give
        // about 1.222.
        ContractPosition cp = ContractLookup.lookup(cid);
        if (cp != null && denom != null) {
            Currency currency = cp.getCurrency();
            return denom.equals(currency) ? 1.0 : getConversionRate(currency) / getConversionRate(denom);
        } else {
            return Double.NaN;
        }
    }

    protected PositionLookup getPortfolioTable() {
        return portfolio.getTabs().getTab(getTabCategory()).getView();
    }

    /*
     * Table of the base portfolio for this tab category, or null when the
     * portfolio has no base portfolio.
     */
    protected PositionLookup getParentPortfolioTable() {
        if (!portfolio.hasBasePortfolio()) return null;

        return portfolio.getBasePortfolio().getTabs().getTab(getTabCategory()).getView();
    }

    protected void notifyTpsUpdate(PositionFilter rnw, Underlying underlying, IssuerITF is, Map<AggregationKey, TheoreticalPriceSet> bsMap) {
        // Listeners are copied to an array so that adding or removing a listener during the GUI
        // task does not affect this delivery.
        if (listeners == null || (!isDynamic() && portfolio.getSuspendCount() != 0)) return;

        PriceSetListener[] l = listeners.toArray(new PriceSetListener[0]);
        runOnGuiThread(new IssuerUpdateTask(this, l, rnw, underlying, is, bsMap));
    }

    protected void notifyPriceScan(PositionFilter rnw, Underlying underlying, Map<AggregationKey, PriceScan> map) {
        // Same gating as `notifyTpsUpdate`: nothing is sent without listeners, or for a suspended
        // non-dynamic portfolio.
        if (listeners == null || (!isDynamic() && portfolio.getSuspendCount() != 0)) return;

        PriceSetListener[] array = listeners.toArray(new PriceSetListener[0]);
        runOnGuiThread(new UpdateTask(this, array, rnw, underlying, map));
    }

    /**
     * Unlike the notify methods, this ignores the suspend count.
     */
    protected void setActive(final boolean active) {
        if (listeners == null) return;

        PriceSetListener[] array = listeners.toArray(new PriceSetListener[0]);
        runOnGuiThread(new FlagUpdateTask(this, array, active));
    }

    protected void notifyListenersChanged() {
        if (listeners == null) return;

        PriceSetListener[] list = listeners.toArray(new PriceSetListener[0]);
        runOnGuiThread(new NotifyTask(this, list));
    }

    /**
     * Uses the passed slicer rather than the field, and applies no listener or suspend check.
     */
    protected void notifySlicerChange(PositionFilter context, SlicerDataStore datastore, SlicerListener slicer) {
        runOnGuiThread(new PlotSliceTask(this, slicer, context, datastore));
    }

    /**
     * Hands the runnable to the GUI task runner. Nothing is run without a
     * portfolio, or without a RiskNav window for a portfolio that needs one.
     * 
     * @param runnable
     */
    private void runOnGuiThread(Runnable runnable) {
        if (portfolio == null) return;

        // Headless portfolios need no context and go through `runLater` with a fixed argument.
        if (portfolio.isHeadless()) {
            Messages.runLater(runnable, -100L);
            return;
        }

        RiskNavContext context = portfolio.getContext();
        if (context == null) {
            LogWriter.Warn(this, "Missing RNW, can't run gui task!");
            return;
        }

        // The GUI timeout comes from the portfolio's context.
        long timeoutMillis = context.getTimeoutMillis();
        Messages.runOnGui(runnable, timeoutMillis);
    }

    /**
     * Returns the database form of the given portfolio name, or null for a
     * null name.
     * 
     * @param name
     * @return
     */
    public static String toDbName(String name) {
        if (name == null) return null;

        return DefaultCentralPo.escape(name);
    }

    protected abstract void setTime(long time);

    /**
     * Schedules the updater at the passed rate in seconds, starting
     * immediately.
     */
    public Future<?> scheduleAtFixedRate(Runnable updater, long rate) {
        // The first run starts with no delay; later runs follow every `rate` seconds.
        if (executor == null) return null;

        return executor.scheduleAtFixedRate(updater, 0, rate, TimeUnit.SECONDS);
    }

    /**
     * Runs once, after `delay` seconds.
     */
    public Future<?> scheduleDelayed(Runnable updater, long delay) {
        if (executor == null) return null;

        return executor.schedule(updater, delay, TimeUnit.SECONDS);
    }

    public Portfolio getParentPortfolio() {
        return portfolio.getParentPortfolio();
    }
    
    protected abstract List<PlotAggregationType> getAggregationTypes();

    abstract public void start();

    abstract public void stop();

    abstract public void addContract(ContractID contractId);

    abstract public String getSourceName();

    abstract public String getScenarioKey();

    @Override
    abstract public String getScenarioForConid(ContractID conid);

    abstract public void removeContract(ContractID cid);

    abstract public RiskNavConstants.TabCategory getTabCategory();

    abstract public void clearState();

    abstract public void setModel(Underlying underlying);

    abstract protected Underlying getModel();

    abstract public void setRnw(PositionFilter context);

    public abstract void setSlicerItems(List<SlicerSnapshot> slicingInfo);

    /**
     * Returns {@code true} if the tab of this manager exists and either the
     * portfolio is not loaded or the tab is not visible for the invalid
     * contract id.
     */
    protected boolean hasPendingChanges() {
        // A local copy, so every check below works on the same portfolio reference.
        Portfolio portfolio = this.portfolio;
        CategoryTabs tabs = portfolio == null ? null : portfolio.getTabs();
        TabDataSource tab = tabs == null ? null : tabs.getTabOrSelf(getTabCategory());
        if (tab != null) {
            // An unloaded portfolio with a tab always counts as pending. A loaded one counts only
            // when the tab is hidden. With no tab the result is false.
            if (portfolio.isLoaded()) {
                return !isVisibleFor(tab);
            } else {
                return true;
            }
        }

        return false;
    }

    protected boolean isVisibleFor(TabDataSource tab) {
        // Subclasses may override this to check visibility differently.
        return tab.isVisible(ContractID.INVALID_CONID);
    }

    @Override
    public abstract double getConversionRate(Currency denom);

    @Override
    public double getPositionCost(ComboPosition position) {
        // Cash positions report their value as cost. The position must be non-null here, unlike in
        // `getPositionValue`.
        if (position.getAssetType() == Contract.AssetType.CASH) {
            return getPositionValue(position);
        }

        return position.getCost();
    }

    @Override
    public Double getPositionValue(ComboPosition position) {
        return position == null ? Double.NaN : position.getValue();
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Applied on the executor thread through `AggregationUpdater`, so the change is ordered after
     * tasks already queued. It is dropped after shutdown.
     */
    public void setStoppedAsync(final boolean val) {
        execute(new AggregationUpdater(this, val));
    }

    /**
     * Volatile so `isStopped` on other threads sees writes made on the executor thread.
     */
    private volatile boolean stopped = false;

    // Accessors used by the helper tasks of this package
    static Thread setExecutorThread(AbstractTpsManager manager, Thread thread) {
        manager.thread = thread;
        return thread;
    }

    static Thread getExecutorThread(AbstractTpsManager manager) {
        return manager.thread;
    }

    static boolean getStopped(AbstractTpsManager manager) {
        return manager.stopped;
    }

    static boolean setStopped(AbstractTpsManager manager, boolean stopped) {
        manager.stopped = stopped;
        return stopped;
    }
}
