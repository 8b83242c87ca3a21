package com.solvirix.riskNav.db.rdbms;

import com.solvirix.riskNav.util.RiskNavConstants;
import static com.solvirix.riskNav.db.rdbms.Condition.ALWAYS;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.var.OnDemandVarReport;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.driver.ReferenceDataProvider;
import com.solvirix.riskNav.model.BetaStore;
import com.solvirix.riskNav.model.CannotResolveStore;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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

/**
 * RDBMS updater for the database.
 */
@SuppressWarnings("javadoc")
public class RiskUpdater implements ConnectionSource {

	/**
	 * Thread name doubles as the marker runOrPostOn uses to detect that the caller is already on
	 * the update thread; renaming it here without matching that check would make every runOrPost
	 * call queue instead of running inline.
	 */
	private static final String THREAD_NAME = "RiskNav-Risk-Updater";

	/** Set only in the mode the database tasks test for; null otherwise. */
	private static int[] sentinel;

	static int[] getSentinel() {
		return sentinel;
	}

	private final RiskDatabase dbManager;

	/**
	 * Opened lazily by getConnection and only ever touched from the update thread, so it is not
	 * guarded for concurrent access.
	 */
	Connection connection = null;

	BondTable equityUpdater = null;
	CashTableDao pendingStore = null;
	
	ExtraContractTable extraUpdater = null;
	
	BondRiskTable generalUpdater = null;
	
	/**
	 * Keyed by tab category; Equity maps to a RegionContractTableWriter and every other regular
	 * tab to a plain ContractTableWriter, which getEquityUpdater relies on when it casts.
	 */
	Map<RiskNavConstants.TabCategory,ContractTableWriter> tableUpdaters = new HashMap<>();
	/**
	 * Filled by initializeAll on the update thread, so it stays empty until that first queued task
	 * has run.
	 */
	Map<RiskNavConstants.TabCategory,RiskMeasureTable> riskTables = new HashMap<>();
	
	/**
	 * Null until initializeAll runs on the update thread; callers of getPortfolioStore before then
	 * receive null.
	 */
	VarReportStore portfolioStore = null;

	/**
	 * Null until initializeAll runs on the update thread; callers of getRiskStore before then
	 * receive null.
	 */
	MarginSensitivityTable riskStore = null;

	/**
	 * A single thread means every posted task runs one at a time in submission order, so tasks
	 * share the connection and table writers without locking.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(this::createThread);
	
	/**
	 * C'tor
	 */
	public RiskUpdater(RiskDatabase dbManager) {
		this.dbManager = dbManager;

		// Copied so Equity and Bond can be removed without altering the shared constant list; the same
		// trimmed list is later reused by initializeAll.
		List<RiskNavConstants.TabCategory> categories = new ArrayList<>(RiskNavConstants.TabCategory.REGULAR_PRODUCT_PORTFOLIO_TABS);
		categories.remove(RiskNavConstants.TabCategory.Equity);
		categories.remove(RiskNavConstants.TabCategory.Bond); // BondTable and BondRiskTable hold the bonds
		
		// Equity is registered separately because it needs the region-aware writer rather than the
		// generic one.
		tableUpdaters.put(RiskNavConstants.TabCategory.Equity, new RegionContractTableWriter(dbManager, TableNames.Equity));
		
		for ( RiskNavConstants.TabCategory cat : categories )
			tableUpdaters.put(cat, new ContractTableWriter(dbManager, TableNames.of(cat)));

		equityUpdater = new BondTable(dbManager);

		extraUpdater = new ExtraContractTable(dbManager, "ExtraContractSp", TableNames.Equity.getRiskTable());
		
		pendingStore = new CashTableDao(this);
		
		// Table creation is queued rather than run inline, so it happens on the update thread and
		// before any task posted after construction.
		postOn(ALWAYS, () -> initializeAll(categories));
	}
	
	/**
	 * Posts a task that deletes the contents of all tables (this is "Refresh All")
	 */
	public void refreshAll() {
		postOn(ALWAYS, new RefreshAllTask(this));
	}

	@Override
	public Connection getConnection() {
		// Only the update thread is expected to call this, which is why the lazy open has no
		// synchronization.
		if (connection == null) 
			connection = RiskDatabase.openConnection();
		
		return connection;
	}

	@Override
	public ComboKeyLookup getPooledResource() {
		return dbManager.getPooledResource();
	}

	public VarReportStore getPortfolioStore() {
		return portfolioStore;
	}

	/* The tables the tasks write, by the names they call */
	BondRiskTable generalTable() { return generalUpdater; }
	CashTableDao extraTable() { return pendingStore; }
	BondTable riskStore() { return equityUpdater; }
	MarginSensitivityTable contractTable() { return riskStore; }
	MarginSensitivityTable portfolioTable() { return riskStore; }

	public MarginSensitivityTable getRiskStore() {
		return riskStore;
	}

	/**
	 * Execute the task on the update thread.
	 * @param action the task
	 */
	public void post(Runnable action) {
		postOn(ALWAYS, action);
	}
	
	/**
	 * Posts a task to run on the update thread.
	 * @param rule query execution rule
	 * @param action the task
	 */
	private void postOn(Condition rule, Runnable action) {
		// A rule that fails its test drops the task silently, and posting after shutdown is also a
		// silent no-op; the task is wrapped so the rule can be checked again when it actually
		// runs.
		if ( rule.test())
			if (executor != null && ! executor.isShutdown())
				executor.execute(new ConditionalRunnable(action, rule));
	}

	/**
	 * Runs a task immediately if on the update thread, otherwise posts it to the update thread
	 * @param action the task
	 */
	public void runOrPost(Runnable action) {
		runOrPostOn(ALWAYS, action);
	}

	/**
	 * Runs a task immediately if on the update thread, otherwise posts it to the update thread
	 * @param rule query execution rule
	 * @param action the task
	 */
	private void runOrPostOn(Condition rule, Runnable action) {
		if ( rule.test()) {
			// Tasks run inline only when the current thread carries the updater's thread name;
			// from any other thread they are queued in order.
			if (THREAD_NAME.equals(Thread.currentThread().getName()))
				action.run();
			else
				postOn(rule, action);
		}
	}
	
	/**
	 * Schedules a task to run periodically at the specified interval.
	 * @param action the task
	 * @param seconds interval in seconds
	 * @return A {@link ScheduledFuture} representing pending completion of the task.
	 */
	public Future<?> scheduleRepeating(Runnable action, long seconds) {
		// The first run starts immediately (zero initial delay); a seconds value of zero or less
		// is rejected by the executor.
		if (executor != null)
			return executor.scheduleAtFixedRate(new ConditionalRunnable(action, ALWAYS), 0, seconds, TimeUnit.SECONDS);
		return null;
	}
	
	/**
	 * Schedules a task to run once after the specified delay.
	 * @param action the task
	 * @param seconds delay in seconds
	 * @return A {@link ScheduledFuture} representing pending completion of the task.
	 */
	public Future<?> scheduleOnce(Runnable action, long seconds) {
		// Unlike postOn this does not check for shutdown, so scheduling after shutdown is rejected
		// by the executor instead of being ignored.
		if (executor != null)
			return executor.schedule(new ConditionalRunnable(action, ALWAYS), seconds,TimeUnit.SECONDS);
		return null;
	}
	
	/** Schedules a task to run once after the delay in seconds (scheduleOnce) */
	public Future<?> scheduleDelayed(Runnable action, int seconds) {
		return scheduleOnce(action, seconds);
	}

	/** Execute the task on the update thread (post) */
	public void submit(Runnable action) {
		post(action);
	}

	/** Execute the task on the update thread (post) */
	public void execute(Runnable action) {
		post(action);
	}

	/** Execute the task on the update thread (post) */
	public void addObserver(Runnable action) {
		post(action);
	}

	/** Enqueues the write of an on-demand VaR report for the portfolio (postVarReport) */
	public void submitVarReport(com.solvirix.riskNav.db.Portfolio portfolio, OnDemandVarReport report, String category, long conid) {
		postVarReport(portfolio, report, category, conid);
	}

	/** Enqueues the write of a margin sensitivity answer for the portfolio (postMarginSensitivity) */
	public void submitVarReport(com.solvirix.riskNav.db.Portfolio portfolio, com.solvirix.riskNav.ondemand.MarginSensitivityParser p, String category, long conid) {
		postMarginSensitivity(portfolio, p, category, conid);
	}

	/** Enqueues the write of a margin sensitivity answer under the portfolio's name; once written, the window is marked busy for the view update that runs its grid on it
	 * (set on the event thread, which shows the busy display with it) */
	public void loadResponse(com.solvirix.riskNav.db.Portfolio portfolio, com.solvirix.riskNav.ondemand.MarginSensitivityParser p, com.solvirix.riskNav.RiskNavContext context, long conid) {
		postMarginSensitivity(portfolio, p, portfolio.getName(), conid);
		if (context != null) {
			post(() -> com.solvirix.riskNav.util.Messages.runLater(() -> context.setBusy(true)));
		}
	}

	/** Posts the write of the equity record (postEquityUpdate) */
	public void updateEntry(EquityCountryEntry entry) {
		postEquityUpdate(entry);
	}

	/** Clears the margins stored for the portfolio key; runs on the update thread */
	void clearPortfolio(String key) {
		contractTable().clearMargins(key);
	}

	/** Writes the manual betas and their rebased values into every risk measure table; runs on the update thread */
	static void saveManualBetas(RiskUpdater owner, Map<ContractID, Double> betas, Map<ContractID, Double> rebased, String portfolioId, boolean override) {
		owner.updatePositionsForAll(betas, rebased, portfolioId, override);
	}

	ExtraContractTable getExtraContractStore() {
		return extraUpdater;
	}

	/**
	 * Enqueues a task that writes all values of a {@link OnDemandVarReport} into the database.
	 * 
	 * @param rule	query execution rule
	 * @param subscription the subscription to write
	 * @param category the category of the write
	 * @param conid the conid to write
	 */
	public void postVarReport(Condition rule, OnDemandVarReport subscription, String category, long conid) {
		postOn(rule, new ReportLoadTask(this, subscription, category, conid));
	}

	/**
	 * Enqueues a task that writes all values of a margin sensitivity parser into the database.
	 * 
	 * @param rule	query execution rule
	 * @param p the margin request to write to the database
	 * @param category the category of the request
	 * @param conid the conid that the margin neutral prices belongs to
	 */
	public void postMarginSensitivity(Condition rule, com.solvirix.riskNav.ondemand.MarginSensitivityParser p, String category, long conid) {
		postOn(rule, new ScheduledAddTask(this, p, category, conid));
	}

	/**
	 * Enqueues a task that writes a contract entry into the table for its tab.
	 * 
	 * @param rule query execution rule
	 * @param entry the entry to write
	 * @param tabCat the category of the entry
	 */
	public void postSynchronizedAdd(Condition rule, ContractEntry entry, RiskNavConstants.TabCategory tabCat) {
		postOn(rule, new SynchronizedAddTask(this, tabCat, entry));
	}
	
	/**
	 * Puts a bean back into the pool after optionally flushing it to the database.
	 * 
	 * @param rule query execution rule
	 * @param item the bean to release
	 */
	public void postEntryBeanRelease(Condition rule, BondRiskEntry item) {
		postOn(rule, new EntryBeanReleaseTask(this, item));
	}
	
	/**
	 * Invokes the action asynchronously on the database thread, and after finished it will put the bean back into the pool after optionally flushing
	 * it to the database.
	 * 
	 * @param rule query execution rule
	 * @param item the entry to flush
	 * @param tabCat the category to write into 
	 */
	public void postTabRefresh(Condition rule, BasicRiskEntry item, RiskNavConstants.TabCategory tabCat) {
		postOn(rule, new TabRefreshTask(this, tabCat, item));
	}
	
	/**
	 * Enqueues a category-based task that writes a value into the database.
	 *  
	 * @param rule query execution rule
	 * @param field the column name
	 * @param conid the conid to write
	 * @param cat the category to write into
	 * @param isGeneral whether the table to write to is a general or direct table
	 * @param  groupKey the value to write
	 */
	protected void postTabCategoryUpdate(Condition rule, String field, ContractID conid, String groupKey, RiskNavConstants.TabCategory cat,
			boolean isGeneral)
	{
		postOn(rule, new TabCategoryUpdateTask(this, cat, conid, groupKey, isGeneral, field));
	}

	/**
	 * Enqueues a task that updates the bond tab for the given key.
	 * 
	 * @param pairSymbol the key of the rows to update
	 * @param cat the category tab
	 */
	public void postBondTabUpdate(ComboPositionKey pairSymbol, RiskNavConstants.TabCategory cat) {
		postOn(ALWAYS, new BondTabUpdateTask(this, cat, pairSymbol));
	}
	
	/**
	 * Enqueues a task that flushes the given category.
	 * 
	 * @param rule query execution rule
	 * @param category the category of the entry
	 */
	public void postCategoryFlush(Condition rule, RiskNavConstants.TabCategory category) {
		postOn(rule, new CategoryFlushTask(this, category));
	}

	/**
	 * Enqueues a task the flushes pending batched writes to the risk matrix tables.
	 * 
	 * @param rule query execution rule
	 */
	public void postFlush(Condition rule) {
		postOn(rule, new FlushTask(this));	
	}
	
	/**
	 * Posts a task that puts the bean back into the pool after optionally flushing it to the database.
	 * 
	 * @param rule query execution rule
	 * @param item the bean
	 * @param category the category to write into
	 */
	public void runOrPostReleaseEntry(Condition rule, ContractEntry item, RiskNavConstants.TabCategory category) {
		postOn(rule, new ReleaseEntryTask(this, category, item));
	}
	
	/**
	 * Puts the bean back into the pool after optionally flushing to the database.
	 * 
	 * @param rule query execution rule
	 * @param item the bean
	 */
	public void postReleaseBean(Condition rule, BondRiskEntry item) {
		postOn(rule, new ReleaseBeanTask(this, item));
	}

	/**
	 * Enqueues a value-based task that writes into the category table.
	 * 
	 * @param rule	query execution rule
	 * @param result the value to write
	 * @param valueIndex the index of the value
	 * @param account the account
	 * @param dimension the account scope
	 * @param category the write category
	 */
	public void postValueUpdate(Condition rule, Double result, int valueIndex, String account, AccountScope dimension, RiskNavConstants.TabCategory category) {
		postOn(rule, new ValueUpdateTask(this, category, result, valueIndex, account, dimension));
	}

	/**
	 * Puts the bean back into the pool, after optionally flushing it to the database.
	 * 
	 * @param rule query execution rule
	 * @param item the bean
	 * @param category the category to write into
	 */
	public void postBeanReturn(Condition rule, ContractEntry item, RiskNavConstants.TabCategory category) {
		postOn(rule, new BeanReturnTask(this, category, item));
	}
	
	/**
	 * Recycles the bean back into the object pool and flushes its pending updates.
	 * 
	 * @param rule query execution rule
	 * @param item the bean
	 */
	public void postObjectRelease(Condition rule, BondRiskEntry item) {
		postOn(rule, new ObjectReleaseTask(this, item));
	}
	
	/**
	 * Enqueues a task that updates the given field.
	 * 
	 * @param rule query execution rule
	 * @param fieldName the field to update
	 * @param category the category to write into
	 */
	public void postKeyUpdate(Condition rule, String fieldName, RiskNavConstants.TabCategory category) {
		postOn(rule, new KeyUpdateTask(this, category, fieldName));
	}

	/**
	 * Enqueues a value-based task that writes into the risk matrix tables.
	 * 
	 * @param rule	query execution rule
	 * @param valType the type of value to write
	 * @param valIndex the matrix column of the written value
	 * @param row the row to be written
	 * @param scenarioId the matrix row to be written
	 * @param varName the name of the value
	 * @param val the actual value to write
	 * @param altVal the second value
	 * @param pos the position key
	 * @param portId portfolio ID
	 * @param tabCat tab to be updated
	 */
	public void postRiskValueUpdate(Condition rule, Flag valType, int valIndex, int row, int scenarioId, String varName,
			Double val, Double altVal, String pos, AccountScope portId, RiskNavConstants.TabCategory tabCat)
	{
		postOn(rule, new RiskValueUpdateTask(this, tabCat, altVal, valType, valIndex, row, scenarioId, varName, val, pos, portId));
	}
	
	/**
	 * Updates the cached value on the table entry of the specified key
	 * 
	 * @param tickType indicates the fill provenance
	 * @param key the ID (pos.combokey)
	 * @param account the account scope
	 * @param tabCat the category tab
	 */
	public void postIndexedKeyUpdate(int tickType, String key, AccountScope account, RiskNavConstants.TabCategory tabCat) {
		postOn(ALWAYS, new IndexedKeyUpdateTask(this, tabCat, tickType, key, account));
	}
	
	/**
	 * Invalidates all the underlying tab entries associated with a given pair.
	 *
	 * @param key the ID (pos.combokey)
	 * @param cat the category tab of the item to be invalidated
	 */
	public void invalidateKey(String key, RiskNavConstants.TabCategory cat) {
		postOn(ALWAYS, new KeyInvalidateTask(this, cat, key));
	}
	
	/**
	 * Clears the entries of the given key.
	 * 
	 * @param key the ID (pos.combokey)
	 * @param cat the category tab
	 */
	public void clearKey(String key, RiskNavConstants.TabCategory cat) {
		postOn(ALWAYS, new KeyClearTask(this, cat, key));
	}
	
	/**
	 * Puts the bean back into the pool, after optionally flushing it to cache.
	 *  
	 * @param rule query execution rule
	 * @param item the bean
	 * @param category the category to write into
	 */
	public void postCachedBeanReturn(Condition rule, BasicRiskEntry item, RiskNavConstants.TabCategory category) {
		postOn(rule, new CachedBeanReturnTask(this, category, item));
	}
	
	/**
	 * Enqueues a per-contract task that updates a column in its corresponding contract table rows.
	 * 
	 * @param rule query execution rule
	 * @param coldID the contract
	 * @param item the table entry model
	 * @param field the field to update
	 * @param portfolio the account scope
	 * @param cat the tab category to write into
	 */
	public void postContractBeanUpdate(Condition rule, ContractID coldID, BasicRiskEntry item, String field, AccountScope portfolio, RiskNavConstants.TabCategory cat) {
		postOn(rule, new ContractBeanUpdateTask(this, cat, item, coldID, field, portfolio));
	}

	/**
	 * Enqueues a value-based task that writes into the table for its category.
	 * 
	 * @param rule	query execution rule
	 * @param valType the data provenance
	 * @param item the contract key
	 * @param val the value to write
	 * @param category the category to write into
	 */
	public void postValueDataUpdate(Condition rule, Flag valType, ComboPositionKey item, Double val, RiskNavConstants.TabCategory category) {
		postOn(rule, new ValueDataUpdateTask(this, category, val, valType, item));
	}
		
	/**
	 * Throws if called before initializeAll has created generalUpdater.
	 */
	protected boolean isGeneralUpdaterRunning() {
		return generalUpdater.isTableCreated();
	}
	
	protected boolean isEquityUpdaterRunning() {
		return equityUpdater.isInitialized();
	}
	
	/**
	 * Posts a task that writes reference entries for the given ticker.
	 * 
	 * @param rule  query execution rule
	 * @param ft the live ticker information
	 */
	protected void postListRefresh(Condition rule, ContractParameterITF ft) {
		// The ticker is wrapped into its contract details on the calling thread, before the task is queued.
		ContractDetails item = new ContractDetails(ft);
		postOn(rule, new ListRefreshTask(this, item));
	}

	protected void postEquityForParameter(Condition rule, ContractParameterITF ft) {
		postEquityUpdate(rule, ReferenceDataProvider.getInstance().getDbCache().getEntryFromParameter(ft.getConid(), ft));
	}

	public void postEquityUpdate(EquityCountryEntry result) {
		postEquityUpdate(ALWAYS, result);
	}

	/**
	 * Posts a task that writes the equity record to the table.
	 * @param rule query execution rule
	 * @param result the equity result
	 */
	private void postEquityUpdate(Condition rule, EquityCountryEntry result) {
		// The region lookup happens on the calling thread, so the queued task carries
		// already-resolved values.
		ContractID conID = result.getContractId();
		String country = result.getCustomCountry();
		Integer regionId = ReferenceDataProvider.getInstance().getRegionId(country); 
		
		postOn(rule, new EquityUpdateTask(this, conID, country, regionId));
	}

	/**
	 * Posts a task for updating the rows of the given position.
	 * 
	 * @param rule the execution rule
	 * @param position live ticker information
	 * @param tabType the category tab key
	 */
	protected void postRiskRefresh(Condition rule, RiskPositionITF position, RiskNavConstants.TabCategory tabType) {
		// All contract records are built on the calling thread from the live objects; only the
		// prepared records are handed to the update thread.
		ContractRiskITF base = position.getContractRisk();

		ContractParameterITF baseTicker = base.getContractParameter();
		
		ContractRiskITF ultimateRisk = base.getGenericUltimateUnderlyingRisk();
		ContractRiskITF ultimateEntry = com.solvirix.riskNav.db.DbUtils.underlyingRiskFor(ultimateRisk, tabType);
		
		ContractParameterITF ultimateTicker = ultimateEntry == null ? null : ultimateEntry.getContractParameter();
		ContractParameterITF trueUnderlying = baseTicker.getUnderlying();
		// Defaults to the generic ultimate underlying; the related-contract branch below may
		// replace it.
		ContractID underlyingId = baseTicker.getGenericUltimateUnderlying().getConid();
		
		ContractParameterITF underlying;
		// When a related contract is used, a second-level related contract takes precedence over
		// the first level; with no related contract, underlying stays null and the label below
		// falls back to the generic ultimate underlying.
		if ( com.solvirix.riskNav.model.theoreticalprice.TpsContract.usesRelatedContract(baseTicker, tabType)) {
			underlyingId = ultimateRisk.getContractParameter().getExtendedAttribute(ContractParameterDescriptors.RELATED_CONTRACT);
			ContractRiskITF relatedEntry = ultimateRisk.getRelatedContract();
			if ( relatedEntry != null) {
				ContractRiskITF secondLevelRelated = relatedEntry.getRelatedContract();
				if (secondLevelRelated != null) {
					underlying = secondLevelRelated.getContractParameter();
					underlyingId = secondLevelRelated.getContractParameter().getConid();
				} else {
					underlying = relatedEntry.getContractParameter();
				}
			} else // no related contract
				underlying = null;
		} else { // use ultimate
			underlying = baseTicker.getGenericUltimateUnderlying();
		}

		int legIndex = com.solvirix.riskNav.db.DbUtils.positionIndexOf(position, tabType);
		
		// the underlying may be null
		String ultimateSymbol = underlying == null ? baseTicker.getGenericUltimateUnderlying().getLabel() : underlying.getLabel();
		
		// For equity category only, look for the country
		EquityCountryEntry result = null;
		// The country lookup is only needed for the Equity tab; other tabs pass a null result into
		// every record.
		if (tabType == RiskNavConstants.TabCategory.Equity )
			result = ReferenceDataProvider.getInstance().getDbCache().getEntryFromParameter(underlyingId, underlying);
		
		ContractRecord baseRecord = ContractRecord.create(baseTicker, legIndex, underlyingId, ultimateSymbol, result);		
		ContractRecord underlyingRecord = underlying == null ? null : ContractRecord.create(underlying, legIndex, underlyingId, ultimateSymbol, result);
		// The ultimate record is keyed by its own conid, whereas the other records share
		// underlyingId.
		ContractRecord ultimateRecord = ultimateTicker == null ? null : ContractRecord.create(ultimateTicker, legIndex, ultimateTicker.getConid(), ultimateSymbol, result);
		// A future record is produced only when the direct underlying is a futures contract.
		ContractRecord futureRecord = trueUnderlying == null || trueUnderlying.getAssetType() != Contract.AssetType.FUT ? null : 
			ContractRecord.create(trueUnderlying, legIndex, underlyingId, ultimateSymbol, result);

		ContractInfo2 reference = tabType == RiskNavConstants.TabCategory.StructuredProducts ? ContractInfo2.from(baseTicker) : null;

		postOn(rule, new RiskRefreshTask(this, tabType, baseRecord, underlyingRecord, ultimateRecord, futureRecord, reference));
	}

	/**
	 * Posts updates for all tables for part of the entry removal.
	 * 
	 * @param conId contract to remove
	 * @param category the category the entry belongs to
	 */
	protected void postBondRemoval(ContractID conId, RiskNavConstants.TabCategory category) {
		postOn(ALWAYS, new BondRemovalTask(this, category, conId));
	}

	/**
	 * Posts cache cleanup for the table.
	 * 
	 * @param key the segregation key for the cached entries
	 */
	protected void postCacheClear(String key) {
		postOn(ALWAYS, new CacheClearTask(this, key));
	}

	/**
	 * Posts cache cleanup for the entry.
	 * 
	 * @param poskey the entry cache key
	 */
	public void postEntryRemove(String poskey) {
		postOn(ALWAYS, new EntryRemoveTask(this, poskey));
	}

	/**
	 * Posts entry removal for the key.
	 * 
	 * @param poskey the entry cache key
	 */
	public void postKeyEvict(String poskey) {
		postOn(ALWAYS, new KeyEvictTask(this, poskey));
	}

	protected void postPairUpdate(String reportPortId, String relevantTabCats) {
		post(new PairUpdateTask(this, reportPortId, relevantTabCats));
	}

	/**
	 * Posts a refresh of the given category.
	 *  
	 * @param cat the category to refresh
	 */
	protected void postCategoryRefresh(RiskNavConstants.TabCategory cat) {
		postOn(ALWAYS, new CategoryRefreshTask(this, cat));
	}

	/**
	 * Posts an update of the given cell.
	 * 
	 * @param rule the execution rule
	 * @param offset1
	 * @param offset2
	 * @param offset3
	 * @param valueName which cell to update
	 * @param val the value to write
	 * @param category the category tab key
	 */
	protected void postRangeUpdate(Condition rule, int offset1, int offset2, int offset3, String valueName, String val, RiskNavConstants.TabCategory category) {
		postOn(rule, new RangeUpdateTask(this, category, offset1, offset2, offset3, valueName, val));
	}

	/**
	 * Returns the table writer
	 * @param c the table key to write
	 * @return the writer
	 */
	ContractTableWriter getTabUpdater(RiskNavConstants.TabCategory c) {
		return tableUpdaters.get(c);
	}

	/**
	 * @return the equity table writer
	 */
	RegionContractTableWriter getEquityUpdater() {
		// The cast holds because the constructor always registers a RegionContractTableWriter
		// under Equity.
		return (RegionContractTableWriter) tableUpdaters.get(RiskNavConstants.TabCategory.Equity);
	}

	ContractTableWriter findTabUpdater(RiskNavConstants.TabCategory cat) {
		return tableUpdaters.get(cat);
	}

	protected void postNestedMapWrite(Condition rule, Flag direction, String portKey,
			Map<com.solvirix.riskNav.model.CannotResolveStore.CashType, Map<AccountScope, Map<Currency, Double>>> pstore, Map<Currency, Double> amounts)
	{
		postOn(rule, new NestedMapWriteTask(this, portKey, pstore, direction, amounts));
	}

	void writeCashEntries(Flag direction, String portName, Map<Currency, Double> exchangeRates, AccountScope portID,
			Map<Currency, Double> balanceMap, CannotResolveStore.CashType cashBalanceCategory) {
		for (Entry<Currency, Double> e : balanceMap.entrySet()) {
			Currency cur2 = e.getKey();
			// Entries whose currency prints as "BASE" are skipped and never inserted into the cash
			// table.
			if (!"BASE".equals(cur2.toString())) {
				Double input = e.getValue();
				Double  exchange = exchangeRates.get(cur2);
				Boolean isBuy = com.solvirix.riskNav.db.DbUtils.toNullableBoolean(exchange, direction.isSet());
				pendingStore.insert(cur2, input, exchange, 
						isBuy, 
						cashBalanceCategory, 
						portName, portID);
			}
		}

	}
	
	public void postSetInvalidate(Condition rule, Set<String> cons) {
		runOrPostOn(rule, new SetInvalidateTask(this, cons));
	}
	
	
	public void postSetRemove(Condition rule, Set<String> conids) {
		runOrPostOn(rule, new SetRemoveTask2(this, conids));
	}

	/**
	 * Enqueues a task to perform cleanup operations and stop the thread.
	 */
	public void awaitLatch() {
		// The caller blocks until the shutdown task counts down; if that task is queued after
		// shutdown it is dropped, and the await never returns.
		CountDownLatch latch = new CountDownLatch(1);
		// When called from the update thread the task runs inline, so the latch is already
		// released before the await.
		runOrPostOn(ALWAYS, new DatabaseShutdownTask(this, latch));
		try {
			latch.await();
		} catch (InterruptedException ex) {
			LogWriter.Warn(this, new Object[]{ex});
		}
		
		// The executor is stopped only after the cleanup task has finished, with a bounded
		// 20-second wait.
		com.solvirix.riskNav.db.DbUtils.shutdownAndWait(executor, 20L, TimeUnit.SECONDS);
	}

	public void postCategoryPut(Condition rule, String rowKey,  Map<ContractID, BetaValue> betaStore, RiskNavConstants.TabCategory category) {
		runOrPostOn(rule, new CategoryPutTask(this, category, rowKey, betaStore));
	}

	public void postClearKey(Condition rule, String id) {
		runOrPostOn(rule, new ClearKeyTask(this, id));
	}

	void refreshTabs(String tabCat) {
		for (RiskMeasureTable t : riskTables.values()) 
			t.updateTotalConv(tabCat);
	}
	
	public void postManualBetaUpdate(Condition rule, Runnable action, BetaStore betas, String tabCat, ContractID underlyingId, long def, Flag t) {
		Map<ContractID, Double> betaValueMap = betas.asMap();
		// Rebased values are computed on the caller's thread; both the raw and rebased maps are
		// passed to the task.
		Map<ContractID,Double> adjustedMap  = rebaseBetas(betaValueMap, underlyingId);
		runOrPostOn(rule, new ManualBetaUpdateTask(this, betaValueMap, adjustedMap, tabCat, t, action, def));
	}

	private Map<ContractID, Double> rebaseBetas(Map<ContractID, Double> betaValueMap, ContractID und) {
		Map<ContractID,Double> ret = new HashMap<>();
		for ( Entry<ContractID, Double> e : betaValueMap.entrySet())
			ret.put(e.getKey(), rebaseBeta(und, e.getKey(), e.getValue()));
					
		return ret;
	}

	private Double rebaseBeta(ContractID und, ContractID con, Double val) {
		// The variable names are swapped relative to their arguments: the contract's multiplier is
		// divided by the underlying's. For example, a contract multiplier of 100 and an underlying
		// multiplier of 1 turn beta 0.8 into 80.
		double underlyingMult = ContractEntry.getMultiplier(con);
		double contractMult = ContractEntry.getMultiplier(und);
		return ContractEntry.multiply(val, Doubles.ratio(underlyingMult, contractMult));
	}

	/**
	 * Updates the positions in all risk measure tables.
	 * 
	 * @param puts the map of the positions to be re-priced
	 * @param removes
	 * @param tabCat the category to write into
	 * @param tableUpdate
	 */
	void updatePositionsForAll(Map<ContractID, Double> puts, Map<ContractID, Double> removes, String tabCat, boolean tableUpdate) {
		for (RiskMeasureTable table : riskTables.values()) 
			table.updatePositions(puts, removes, tabCat, tableUpdate);
	}

	public void postListenerNotify(Condition rule, Runnable action, String field, Map<ContractID, Double> pos, long id) {
		runOrPostOn(rule, new ListenerNotifyTask(this, field, pos, action, id));
	}

	public void postContractUpdate(Condition rule, ContractID conid, String field, int rowIndex, int colIndex, long val, Runnable action) {
		runOrPostOn(rule, new ContractUpdateTask(this, conid, field, rowIndex, colIndex, action, val));
	}

	public void postContractAmount(Condition rule, ContractID id, String field, BigDecimal val) {
		postOn(rule, new ContractAmountUpdate(this, id, field, val));
	}

	public void postStringUpdate(Condition rule, String sql) {
		postOn(rule, new StringUpdateTask( this, sql));
	}

	public void postCurrencyBroadcast(Condition rule, String tab, Currency cur, Runnable action, long value) {
		runOrPostOn(rule, new CurrencyBroadcastTask(this, cur, tab, action, value));
	}
	
	/**
	 * Initializes all database tables.
	 * @param categories
	 */
	private void initializeAll(List<RiskNavConstants.TabCategory> categories) {
		// Writer tables must exist before prepareStatements further down; the refresher tables and
		// triggers are created in between.
		for ( ContractTableWriter t : tableUpdaters.values())
			t.createTable();
		
		pendingStore.createSchema();
		
		extraUpdater.recreateTable();
		
		riskStore = new MarginSensitivityTable(this);
		riskStore.createTables(false);

		portfolioStore = new VarReportStore(this);
		portfolioStore.createTables(false);
		
		generalUpdater = new BondRiskTable(this);
		
		// Equity gets a RiskMatrixColumns while the rest use a plain RiskMeasureTable, mirroring
		// the split in tableUpdaters.
		riskTables.put(RiskNavConstants.TabCategory.Equity, new RiskMatrixColumns(this,TableNames.Equity));
		
		for ( RiskNavConstants.TabCategory cat : categories) 
			riskTables.put(cat, new RiskMeasureTable(this, TableNames.of(cat)));
		
		for ( RiskMeasureTable t : riskTables.values())
			t.createTable(false);
		
		for ( ContractTableWriter t : tableUpdaters.values())
			t.prepareStatements();
	
		for ( RiskMeasureTable t : riskTables.values())
			t.createContractHierarchyTrigger();
	
		extraUpdater.prepareStatements();
	}
	
	private Thread createThread(Runnable runnable) {
		Thread thread = new Thread(runnable, THREAD_NAME);
		// Daemon, so a pending task never keeps the JVM alive; awaitLatch is the orderly way to
		// drain the queue.
		thread.setDaemon(true);
		LogWriter.Info(this, new Object[]{THREAD_NAME, "created"});
		return thread;
	}
	
}
