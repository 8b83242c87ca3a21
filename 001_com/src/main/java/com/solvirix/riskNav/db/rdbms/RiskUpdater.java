/*
 * Funnels risk-table database work onto a single-thread scheduled executor, so the tasks run one
 * at a time in the order they were queued. Most public methods just wrap their arguments in a task
 * object and queue it under a TaskInvoker. The tasks reach back into this object through the
 * static access and assign bridges at the bottom, which expose the per-category tables and
 * handlers, the bond and cash stores and the lazily opened connection. Methods routed through
 * runOrSubmit run the task at once when the caller is already on the updater thread, which is
 * recognised by its name. The constructor queues ResetTablesTask before any caller can queue work,
 * and awaitUpdates drains the queue before waiting for termination.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.BetaSource;
import com.solvirix.riskNav.model.CannotResolveStore.CashType;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.ondemand.MarginSensitivityParser;
import com.solvirix.riskNav.util.NumberUtil;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.RiskPositionITF;

public class RiskUpdater implements ConnectionProvider {
    
    /**
     * Passed to every table the constructor builds, and the source behind getContractSource.
     */
    private final RiskDatabase owner;
    
    private static final String THREAD_NAME = "RiskNav-Risk-Updater";
    
    /**
     * Null until getConnection opens it. accessConnection returns this field as it stands, without
     * opening it.
     */
    private Connection connection = null;
    /**
     * Built with this updater as its provider, and the target of every insertCash call in
     * addCashEntries.
     */
    private CashStore notifier = null;
    /**
     * A single worker, so queued, delayed and repeating tasks never overlap, and a slow task holds
     * up everything behind it.
     */
    private ScheduledExecutorService executor;
    private ContractExtraTable extraContractUpdater = null;
    private BondTable dataCache = null;
    /**
     * Null until assignBondTracker sets it. isBondReady and the Bond branch of
     * CategoryDispatchTask both dereference it.
     */
    private BondRiskDao bondTracker = null;
    /**
     * One table per RegularTableNames value, keyed by that name's tab category. If two names share
     * a category, the later put replaces the earlier table.
     */
    private Map<TabCategory, ContractTable> updatersByCategory = new HashMap<>();
    /**
     * Starts empty, and nothing in this class adds entries. Refresh and dispatch tasks skip a
     * category missing here, and notifyHandlers and propagateUpdates visit the handlers in HashMap
     * order, which is unspecified.
     */
    private Map<TabCategory, RiskTableStatements> handlersByCategory = new HashMap<>();
    /**
     * This field and equityState stay null until the matching assign bridge is called.
     */
    private SubscriptionState structuredState = null;
    private ReportTable equityState = null;
    
    public RiskUpdater(RiskDatabase owner) {
        this.owner = owner;
        // Has to come before the ResetTablesTask submission below, because submitTask silently
        // drops tasks while executor is null.
        executor = Executors.newSingleThreadScheduledExecutor(new UpdaterThreadFactory(this));
        
        for (RDBMS.RegularTableNames tableName : RDBMS.RegularTableNames.values()) {
            ContractTable updater;
            TabCategory category = tableName.getTabCategory();
            // Equity is the only table name that gets the country-aware subclass. getEquityUpdater
            // depends on this when it casts.
            if (tableName == RDBMS.RegularTableNames.Equity) {
                updater = new CountryContractTable(owner, tableName);
            }
            else {
                updater = new ContractTable(owner, tableName);
            }
            updatersByCategory.put(category, updater);
        }
        dataCache = new BondTable(owner);
        extraContractUpdater = new ContractExtraTable(owner, "ExtraContractSp", RiskTableStatements.structuredProductsRiskTable);
        notifier = new CashStore(this);
        // Queued last in the constructor but first on the executor, so if UPDATER is enabled the
        // reset runs before any task a caller submits afterwards.
        submitTask(TaskInvoker.UPDATER, new ResetTablesTask(this));
    }
    
    /**
     * Queues ClearAllTask under the UPDATER invoker. It is never run inline, even from the updater
     * thread.
     */
    public void startExtraRefresh() {
        ClearAllTask task = new ClearAllTask(this);
        submitTask(TaskInvoker.UPDATER, task);
    }
    
    @Override
    public Connection getConnection() {
        // Opened on first use and then shared by every later caller. There is no lock around the
        // null check.
        if (connection == null) {
            connection = RiskDatabase.openConnection();
        }
        return connection;
    }
    
    @Override
    public CashIdResolver getContractSource() {
        return owner.getContractSource();
    }
    
    /**
     * Throws NullPointerException if assignBondTracker has not run yet.
     */
    protected boolean isBondReady() {
        return bondTracker.isTableCreated();
    }
    
    /**
     * Readiness comes from the BondTable held in dataCache.
     */
    protected boolean isExtraReady() {
        return dataCache.isInitialized();
    }
    
    public SubscriptionState getStructuredState() {
        return structuredState;
    }
    
    public ReportTable getEquityState() {
        return equityState;
    }
    
    /**
     * Shorthand for queuing under UPDATER. Unlike runOnUpdater, it queues even when called from
     * the updater thread itself.
     */
    public void submit(Runnable task) {
        submitTask(TaskInvoker.UPDATER, task);
    }
    
    /**
     * Each task is wrapped in a TimedDbTask tagged with its invoker. A task is dropped without any
     * error when the invoker is disabled, the executor is null, or the executor has been shut
     * down.
     */
    private void submitTask(TaskInvoker invoker, Runnable task) {
        if (!invoker.isEnabled()) {
            return; // a disabled invoker submits nothing
        }
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new TimedDbTask(task, invoker));
        }
    }
    
    public void runOnUpdater(Runnable task) {
        runOrSubmit(TaskInvoker.UPDATER, task);
    }
    
    /**
     * The inline path relies on UpdaterThreadFactory naming its threads exactly THREAD_NAME. A
     * task run inline finishes before any task still waiting in the queue, and a disabled invoker
     * runs nothing, inline or queued.
     */
    private void runOrSubmit(TaskInvoker invoker, Runnable task) {
        if (invoker.isEnabled()) {
            // already on the updater thread: run in place
            if (THREAD_NAME.equals(Thread.currentThread().getName())) {
                task.run();
                return;
            }
            submitTask(invoker, task);
        }
    }
    
    /**
     * Starts immediately and repeats every intervalSeconds on the same single thread, so a run
     * that overruns delays the next one instead of overlapping it. There is no enabled or shutdown
     * check here, and null comes back only when executor is null.
     */
    public Future<?> scheduleRepeating(Runnable task, long intervalSeconds) {
        if (executor != null) {
            return executor.scheduleAtFixedRate(new TimedDbTask(task, TaskInvoker.UPDATER), 0, intervalSeconds, TimeUnit.SECONDS);
        }
        return null;
    }
    
    /**
     * Like scheduleRepeating, this runs under the UPDATER invoker without checking isEnabled or
     * shutdown. The returned Future can cancel the task before it starts.
     */
    public Future<?> scheduleDelayed(Runnable task, long delaySeconds) {
        if (executor != null) {
            return executor.schedule(new TimedDbTask(task, TaskInvoker.UPDATER), delaySeconds, TimeUnit.SECONDS);
        }
        return null;
    }
    
    private ContractExtraTable getExtraContractUpdater() {
        return extraContractUpdater;
    }
    
    /**
     * This method and the ones down to submitKeyValue only build a task from their arguments and
     * queue it through submitTask under the given invoker. The work happens later on the updater
     * thread, and nothing is queued if that invoker is disabled.
     */
    public void submitVarReport(TaskInvoker invoker, OnDemandVarReport report, String label, long waitTime) {
        submitTask(invoker, new ReportVarTask(this, report, label, waitTime));
    }
    
    public void submitMarginParser(TaskInvoker invoker, MarginSensitivityParser parser, String label, long waitTime) {
        submitTask(invoker, new OnDemandRequestTask(this, parser, label, waitTime));
    }
    
    public void submitCategoryData(TaskInvoker invoker, PositionRisk info, TabCategory category) {
        submitTask(invoker, new TabCategoryDataTask(this, category, info));
    }
    
    public void submitItem(TaskInvoker invoker, BondRiskEntry rec) {
        submitTask(invoker, new ItemTask(this, rec));
    }
    
    public void submitCategoryEntry(TaskInvoker invoker, BasicRiskEntry rec, TabCategory category) {
        submitTask(invoker, new TabCategoryEntryTask(this, category, rec));
    }
    
    protected void submitTabUpdate(TaskInvoker invoker, String label, ContractID conid, String src, TabCategory category, boolean subscribed) {
        submitTask(invoker, new TabUpdateTask(this, category, conid, src, subscribed, label));
    }
    
    /**
     * Always queued under UPDATER, whatever invoker the caller is acting for.
     */
    public void dispatchCategory(RiskKey key, TabCategory category) {
        CategoryDispatchTask task = new CategoryDispatchTask(this, category, key);
        submitTask(TaskInvoker.UPDATER, task);
    }
    
    public void refreshCategory(TaskInvoker invoker, TabCategory category) {
        submitTask(invoker, new CategoryRefreshTask(this, category));
    }
    
    public void flush(TaskInvoker invoker) {
        submitTask(invoker, new FlushTask(this));
    }
    
    public void updateTab(TaskInvoker invoker, PositionRisk info, TabCategory category) {
        submitTask(invoker, new UpdateTabTask(this, category, info));
    }
    
    public void submitRecord(TaskInvoker invoker, BondRiskEntry rec) {
        submitTask(invoker, new SubmitRecordTask(this, rec));
    }
    
    public void addPosition2(TaskInvoker invoker, Double qty, int subno, String tws_id, AccountKey acctKey, TabCategory category) {
        submitTask(invoker, new AddPositionTask2(this, category, qty, subno, tws_id, acctKey));
    }
    
    public void removeTab(TaskInvoker invoker, PositionRisk info, TabCategory category) {
        submitTask(invoker, new RemoveTabTask(this, category, info));
    }
    
    public void removeRecord(TaskInvoker invoker, BondRiskEntry rec) {
        submitTask(invoker, new RemoveRecordTask(this, rec));
    }
    
    public void submitCategoryLabel(TaskInvoker invoker, String label, TabCategory category) {
        submitTask(invoker, new CategoryLabelTask(this, category, label));
    }
    
    public void updateQuote(TaskInvoker invoker, EmptyCheck emptyCheck, int subno, int rowno, int column, String price, Double qty, Double daysMoved, String daysMovedString, AccountKey account, TabCategory category) {
        submitTask(invoker, new UpdateQuoteTask(this, category, daysMoved, emptyCheck, subno, rowno, column, price, qty, daysMovedString, account));
    }
    
    /**
     * This method and the key methods below are fixed to UPDATER, so they take no invoker.
     */
    public void addRow(int subno, String tws_id, AccountKey acctKey, TabCategory category) {
        submitTask(TaskInvoker.UPDATER, new AddRowTask2(this, category, subno, tws_id, acctKey));
    }
    
    public void submitCategoryKey(String key, TabCategory category) {
        submitTask(TaskInvoker.UPDATER, new CategoryKeyTask(this, category, key));
    }
    
    public void resetCategoryKey(String key, TabCategory category) {
        submitTask(TaskInvoker.UPDATER, new CategoryKeyResetTask(this, category, key));
    }
    
    public void submitContractEntry(TaskInvoker invoker, ContractID conid, BasicRiskEntry rec, String label, AccountKey account, TabCategory category) {
        submitTask(invoker, new ContractEntryTask(this, category, conid, rec, label, account));
    }
    
    public void updateContractEntry(TaskInvoker invoker, ContractID conid, BasicRiskEntry rec, String label, AccountKey account, TabCategory category) {
        submitTask(invoker, new ContractEntryUpdateTask(this, category, conid, rec, label, account));
    }
    
    public void submitKeyValue(TaskInvoker invoker, EmptyCheck emptyCheck, RiskKey key, Double value, TabCategory category) {
        submitTask(invoker, new KeyValueTask(this, category, value, emptyCheck, key));
    }
    
    protected void subscribe(TaskInvoker invoker, ContractParameterITF conParm) {
        // The details are built on the calling thread. Only the subscription work itself moves to
        // the updater.
        ContractDetails details = new ContractDetails(conParm);
        submitTask(invoker, new SubscribeTask(this, details));
    }
    
    protected void addCountryFor(TaskInvoker invoker, ContractParameterITF conParm) {
        // The country lookup runs on the calling thread before anything is queued.
        addCountry(invoker, ReferenceDataProvider.getInstance().getCountryLookup().lookup(conParm.getConid(), conParm));
    }
    
    public void addCountry(CountryEntry entry) {
        addCountry(TaskInvoker.UPDATER, entry);
    }
    
    /**
     * Reads the conid and country and resolves the region code on the calling thread. Only the
     * equity update is deferred.
     */
    private void addCountry(TaskInvoker invoker, CountryEntry entry) {
        ContractID conid = entry.getConid();
        String country = entry.getCountry();
        Integer regionCode = ReferenceDataProvider.getInstance().getRegionCode(country);
        submitTask(invoker, new UpdateEquityTask(this, conid, country, regionCode));
    }
    
    /**
     * Every lookup below runs on the calling thread, and only ProductBatchTask reaches the
     * updater. It derives up to four sub-positions: the position's own contract, the beta
     * contract, the category's contract and a futures pricing underlying. All four share the
     * subaccount id and subtable label.
     */
    protected void submitProductBatch(TaskInvoker invoker, RiskPositionITF pos, TabCategory category) {
        ContractRiskITF risk = pos.getContractRisk();
        ContractParameterITF conParm = risk.getContractParameter();
        ContractRiskITF top = risk.getGenericUltimateUnderlyingRisk();
        // categoryRisk, and so categoryParm, is null when DbUtils.findContractRisk returns null
        // for this category under the top risk.
        ContractRiskITF categoryRisk = DbUtils.findContractRisk(top, category);
        ContractParameterITF categoryParm = categoryRisk == null ? null : categoryRisk.getContractParameter();
        ContractParameterITF beta = null;
        ContractParameterITF pricing = conParm.getUnderlying();
        ContractID subtableID = conParm.getGenericUltimateUnderlying().getConid();
        // In the volatility case, the subtable id comes from the top contract's RELATED_CONTRACT
        // attribute. The cast throws ClassCastException if that attribute holds another type. If
        // top has a related contract with its own related contract, that second one becomes both
        // beta and subtable id. With one level only, beta is that contract and the attribute id
        // stays. With none, beta stays null.
        if (ContractPosition.matchesVolatilityCategory(conParm, category)) {
            subtableID = (ContractID) top.getContractParameter().getExtendedAttribute(ContractParameterDescriptors.RELATED_CONTRACT);
            ContractRiskITF sp = top.getRelatedContract();
            if (sp != null) {
                ContractRiskITF related = sp.getRelatedContract();
                if (related != null) {
                    beta = related.getContractParameter();
                    subtableID = related.getContractParameter().getConid();
                }
                else {
                    beta = sp.getContractParameter();
                }
            }
        }
        else {
            // Outside the volatility case, beta and the default subtable id both come from the
            // generic ultimate underlying.
            beta = conParm.getGenericUltimateUnderlying();
        }
        int subaccountId = DbUtils.categoryOf(pos, category);
        // With a null beta, the label falls back to the generic ultimate underlying's label.
        String subtableIdentifier = beta == null ? conParm.getGenericUltimateUnderlying().getLabel() : beta.getLabel();
        // The country is resolved only for Equity, and it is keyed by the subtable id chosen above
        // together with the beta contract.
        CountryEntry countryEntry = category == TabCategory.Equity ? ReferenceDataProvider.getInstance().getCountryLookup().lookup(subtableID, beta) : null;
        ContractInfo2 subPos1 = ContractInfo2.create(conParm, subaccountId, subtableID, subtableIdentifier, countryEntry);
        ContractInfo2 subPos2 = beta == null ? null : ContractInfo2.create(beta, subaccountId, subtableID, subtableIdentifier, countryEntry);
        // Unlike the other sub-positions, this one uses the category contract's own conid as its
        // subtable id.
        ContractInfo2 subPos3 = categoryParm == null ? null : ContractInfo2.create(categoryParm, subaccountId, categoryParm.getConid(), subtableIdentifier, countryEntry);
        // Added only when the underlying exists and is a future. An OPT whose underlying is a STK,
        // for example, leaves this null.
        ContractInfo2 subPos4 = pricing == null || pricing.getAssetType() != AssetType.FUT ? null : ContractInfo2.create(pricing, subaccountId, subtableID, subtableIdentifier, countryEntry);
        // A top-level contract info is built only for structured products. Every other category
        // passes null.
        ContractInfo topInfo = category == TabCategory.StructuredProducts ? ContractInfo.of(conParm) : null;
        submitTask(invoker, new ProductBatchTask(this, category, subPos1, subPos2, subPos3, subPos4, topInfo));
    }
    
    protected void removeContractFor(ContractID conid, TabCategory category) {
        submitTask(TaskInvoker.UPDATER, new RemoveContractTask(this, category, conid));
    }
    
    protected void resetKey(String key) {
        submitTask(TaskInvoker.UPDATER, new ResetKeyTask(this, key));
    }
    
    public void dropKey(String key) {
        submitTask(TaskInvoker.UPDATER, new DropKeyTask(this, key));
    }
    
    public void purgeKey(String key) {
        submitTask(TaskInvoker.UPDATER, new PurgeKeyTask(this, key));
    }
    
    protected void addPair(String tabId, String str) {
        submit(new AddPairTask(this, tabId, str));
    }
    
    protected void clearCategory(TabCategory category) {
        submitTask(TaskInvoker.UPDATER, new ClearCategoryTask(this, category));
    }
    
    protected void addRowWithNumbers(TaskInvoker invoker, int subno, int localId, int rowId, String parm1, String parm2, TabCategory category) {
        submitTask(invoker, new AddRowTask(this, category, subno, localId, rowId, parm1, parm2));
    }
    
    private ContractTable getUpdater(TabCategory category) {
        return updatersByCategory.get(category);
    }
    
    /**
     * The cast holds only if the Equity table name maps to TabCategory.Equity, the key under which
     * the constructor stored a CountryContractTable.
     */
    CountryContractTable getEquityUpdater() {
        return (CountryContractTable) updatersByCategory.get(TabCategory.Equity);
    }
    
    protected void submitNestedMap(TaskInvoker invoker, EmptyCheck zeroCheck, String parameterForWhichCalculated, Map<CashType, Map<AccountKey, Map<Currency, Double>>> cashPosCurrencyMap, Map<Currency, Double> conversionMap) {
        submitTask(invoker, new NestedMapTask(this, parameterForWhichCalculated, cashPosCurrencyMap, zeroCheck, conversionMap));
    }
    
    /**
     * Runs on whichever thread calls accessAddCashEntries, writing one cash row per currency
     * through notifier. For example, a map of USD and BASE amounts inserts only the USD row.
     */
    private void addCashEntries(EmptyCheck zeroCheck, String baseCashCurrency, Map<Currency, Double> conversionMap, AccountKey accountKey, Map<Currency, Double> cashPosCurrencyMap, CashType cashType) {
        for (Map.Entry<Currency, Double> entry : cashPosCurrencyMap.entrySet()) {
            Currency currency = entry.getKey();
            // the BASE pseudo-currency is skipped
            if ("BASE".equals(currency.toString())) {
                continue;
            }
            Double amount = entry.getValue();
            // This is null when conversionMap has no entry for the currency. The row is inserted
            // anyway, and the null rate goes to DbUtils.sameAs.
            Double exchangeRate = conversionMap.get(currency);
            Boolean sameAsCheck = DbUtils.sameAs(exchangeRate, zeroCheck.isNull());
            notifier.insertCash(currency, amount, exchangeRate, sameAsCheck, cashType, baseCashCurrency, accountKey);
        }
    }
    
    /**
     * This method and removeAll go through runOrSubmit, so from the updater thread they run at
     * once instead of queuing.
     */
    public void addAll(TaskInvoker invoker, Set<String> set) {
        runOrSubmit(invoker, new AddAllTask(this, set));
    }
    
    public void removeAll(TaskInvoker invoker, Set<String> set) {
        runOrSubmit(invoker, new RemoveAllTask(this, set));
    }
    
    /**
     * Blocks the caller until the latch handed to ShutdownTask reaches zero. When queued, that
     * task runs only after everything queued before it. If the task is dropped, because UPDATER is
     * disabled or the executor is already shut down, nothing in this class counts the latch down.
     */
    public void awaitUpdates() {
        CountDownLatch timeout = new CountDownLatch(1);
        Runnable task = new ShutdownTask(this, timeout);
        runOrSubmit(TaskInvoker.UPDATER, task);
        try {
            timeout.await();
        }
        catch (InterruptedException exc) {
            // An interrupt is logged, and the method goes on to the termination wait anyway.
            LogWriter.Warn(this, new Object[]{exc});
        }
        // Waits at most 20 seconds in DbUtils.awaitTermination after the latch opens.
        DbUtils.awaitTermination(executor, 20, TimeUnit.SECONDS);
    }
    
    public void updateTabProperties(TaskInvoker invoker, String baseCashCurrency, Map<ContractID, AdjustedBetaValue> adjustedBetaValues, TabCategory category) {
        runOrSubmit(invoker, new TabPropertiesTask(this, category, baseCashCurrency, adjustedBetaValues));
    }
    
    public void reload(TaskInvoker invoker, String parameterForWhichCalculated) {
        runOrSubmit(invoker, new ReloadTask(this, parameterForWhichCalculated));
    }
    
    /**
     * Runs on the calling thread, normally a task reached through accessNotifyHandlers, and passes
     * the base currency to every handler in turn.
     */
    private void notifyHandlers(String baseCurrency) {
        Iterator<RiskTableStatements> iterator = handlersByCategory.values().iterator();
        while (iterator.hasNext()) {
            RiskTableStatements handler = iterator.next();
            handler.updateTotalConvDelta(baseCurrency);
        }
    }
    
    /**
     * The manual betas are read and scaled on the calling thread. Both the raw and the scaled map
     * go to the task.
     */
    public void updateManualBetaMap(TaskInvoker invoker, Runnable refreshDispatcher, BetaSource betaSource, String baseCurrency, ContractID conid, long waitTime, EmptyCheck zeroCheck) {
        Map<ContractID, Double> sourceBetas = betaSource.getManualBetas();
        Map<ContractID, Double> scaledBetas = convertValues(sourceBetas, conid);
        runOrSubmit(invoker, new UpdateManualBetaMapTask(this, sourceBetas, scaledBetas, baseCurrency, zeroCheck, refreshDispatcher, waitTime));
    }
    
    /**
     * Builds a new map with the same keys as sourceBetas, scaling each beta relative to conid's
     * price. A key keeps its entry even when convertValue returns null.
     */
    private Map<ContractID, Double> convertValues(Map<ContractID, Double> sourceBetas, ContractID conid) {
        Map<ContractID, Double> result = new HashMap<>();
        for (Map.Entry<ContractID, Double> entry : sourceBetas.entrySet()) {
            Double converted = convertValue(conid, entry.getKey(), entry.getValue());
            result.put(entry.getKey(), converted);
        }
        return result;
    }
    
    private Double convertValue(ContractID base, ContractID other, Double value) {
        // scales the value by the ratio of both contracts' prices
        Double ratio = NumberUtil.divide(PositionRisk.priceOf(other), PositionRisk.priceOf(base));
        return PositionRisk.scale(value, ratio);
    }
    
    /**
     * Sends both beta maps and the currency settings to every registered handler. It is reached
     * only through accessPropagateUpdates.
     */
    private void propagateUpdates(Map<ContractID, Double> manualBetaMap, Map<ContractID, Double> scaledManualBetaMap, String baseCurrency, boolean overrideBaseCurrency) {
        Iterator<RiskTableStatements> iterator = handlersByCategory.values().iterator();
        while (iterator.hasNext()) {
            RiskTableStatements handler = iterator.next();
            handler.updateConversions(manualBetaMap, scaledManualBetaMap, baseCurrency, overrideBaseCurrency);
        }
    }
    
    /**
     * This method, updateContract and changeCurrency go through runOrSubmit, and each hands its
     * refreshDispatcher and waitTime to the task.
     */
    public void notifyAllTables(TaskInvoker invoker, Runnable refreshDispatcher, String baseCurrency, Map<ContractID, Double> prices, long waitTime) {
        runOrSubmit(invoker, new NotifyAllTablesTask(this, baseCurrency, prices, refreshDispatcher, waitTime));
    }
    
    public void updateContract(TaskInvoker invoker, ContractID conid, String fieldForWhichPnlCalculated, int closePriceType, int impliedDeltaType, long waitTime, Runnable refreshDispatcher) {
        runOrSubmit(invoker, new ContractUpdateTask(this, conid, fieldForWhichPnlCalculated, closePriceType, impliedDeltaType, refreshDispatcher, waitTime));
    }
    
    public void setContractValue(TaskInvoker invoker, ContractID conid, String parameterForWhichCalculated, BigDecimal value) {
        submitTask(invoker, new SetContractValueTask(this, conid, parameterForWhichCalculated, value));
    }
    
    public void clearKey(TaskInvoker invoker, String baseCurrency) {
        submitTask(invoker, new ClearKeyTask(this, baseCurrency));
    }
    
    public void changeCurrency(TaskInvoker invoker, String parameterForWhichCalculated, Currency baseCurrency, Runnable refreshDispatcher, long waitTime) {
        runOrSubmit(invoker, new CurrencyChangeTask(this, baseCurrency, parameterForWhichCalculated, refreshDispatcher, waitTime));
    }
    
    /**
     * These static bridges give the package's task classes read access, and for three fields write
     * access, to this object's private state. None of them goes through the executor, so they are
     * meant to be called from code already running on the updater thread.
     */
    static Map<TabCategory, ContractTable> accessUpdatersByCategory(RiskUpdater updater) {
        return updater.updatersByCategory;
    }
    
    static CashStore accessNotifier(RiskUpdater updater) {
        return updater.notifier;
    }
    
    static ContractExtraTable accessExtraContractUpdater(RiskUpdater updater) {
        return updater.extraContractUpdater;
    }
    
    /**
     * The assign bridges return the value they store so a task can set a field and use the value
     * in one expression.
     */
    static ReportTable assignEquityState(RiskUpdater updater, ReportTable equityState) {
        updater.equityState = equityState;
        return equityState;
    }
    
    static ReportTable accessEquityState(RiskUpdater updater) {
        return updater.equityState;
    }
    
    static SubscriptionState assignStructuredState(RiskUpdater updater, SubscriptionState structuredState) {
        updater.structuredState = structuredState;
        return structuredState;
    }
    
    static SubscriptionState accessStructuredState(RiskUpdater updater) {
        return updater.structuredState;
    }
    
    static BondRiskDao assignBondTracker(RiskUpdater updater, BondRiskDao bondTracker) {
        updater.bondTracker = bondTracker;
        return bondTracker;
    }
    
    static Map<TabCategory, RiskTableStatements> accessHandlersByCategory(RiskUpdater updater) {
        return updater.handlersByCategory;
    }
    
    static BondRiskDao accessBondTracker(RiskUpdater updater) {
        return updater.bondTracker;
    }
    
    static BondTable accessDataCache(RiskUpdater updater) {
        return updater.dataCache;
    }
    
    static ContractTable accessUpdater(RiskUpdater updater, TabCategory category) {
        return updater.getUpdater(category);
    }
    
    static ContractExtraTable fetchExtraContractUpdater(RiskUpdater updater) {
        return updater.getExtraContractUpdater();
    }
    
    static void accessAddCashEntries(RiskUpdater updater, EmptyCheck zeroCheck, String baseCashCurrency, Map<Currency, Double> conversionMap, AccountKey accountKey, Map<Currency, Double> cashPosCurrencyMap, CashType cashType) {
        updater.addCashEntries(zeroCheck, baseCashCurrency, conversionMap, accountKey, cashPosCurrencyMap, cashType);
    }
    
    /**
     * Unlike getConnection, this never opens a connection and returns null before first use.
     */
    static Connection accessConnection(RiskUpdater updater) {
        return updater.connection;
    }
    
    static void accessNotifyHandlers(RiskUpdater updater, String baseCurrency) {
        updater.notifyHandlers(baseCurrency);
    }
    
    static void accessPropagateUpdates(RiskUpdater updater, Map<ContractID, Double> manualBetaMap, Map<ContractID, Double> scaledManualBetaMap, String baseCurrency, boolean overrideBaseCurrency) {
        updater.propagateUpdates(manualBetaMap, scaledManualBetaMap, baseCurrency, overrideBaseCurrency);
    }
    
}
