package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavHost;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.RiskFeedGuard;
import com.solvirix.riskNav.util.TradeLoggingIaTrader;
import com.solvirix.riskNav.util.UserMessageException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import riskenv.Directory;
import riskenv.IaAdapterIf;
import riskenv.IaTraderIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.EADSeqSet;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPositionITF;

/**
 * The central position observer the host's risk feed hands its position events to. It keeps one
 * session ({@link Portfolio}) per feed portfolio, all over one in-memory database, passes each
 * event on to the session of its portfolio (whose product tabs take the positions into the
 * database), and tells its listeners when an event has been taken in.
 */
public class DefaultCentralPo implements RiskNavHost {

	/** Access clock of the pooled entry beans: ticks once per feed event. */
	public static final AtomicLong clock = new AtomicLong();

	/** The watchdog looks this long after a refresh for an event of the feed. */
	private static final long WATCHDOG_DELAY_MILLIS = 21000;

	/**
	 * The timer is a daemon shared by all instances, so a pending watchdog does not keep the JVM
	 * alive.
	 */
	private static final Timer watchdogTimer = new Timer("RiskNav refresh watchdog", true);

	/**
	 * Guarded by this instance's lock. The insertion order is the order in which the session loops
	 * below visit the sessions.
	 */
	private final Map<String, Portfolio> sessions = new LinkedHashMap<>();
	/**
	 * Read and written without the instance lock. ConcurrentHashMap takes no null key or value, so
	 * putSession needs both to be non-null.
	 */
	private final Map<String, Portfolio> sessionsByKey = new ConcurrentHashMap<>();
	private final Map<String, ComboKeyITF> comboKeys = new ConcurrentHashMap<>();
	/**
	 * Copy-on-write, so endUpdate can loop over the listeners while other threads add or remove
	 * them.
	 */
	private final List<BooleanListener> listeners = new CopyOnWriteArrayList<>();

	private final RiskDatabase database;
	private final RiskFeedITF feed;
	private final IaTraderIf trader;
	private final TpsRegistry personality = new TpsRegistry();
	private final ContractLookup tpsModel = new ContractLookup();

	private volatile boolean active = true;
	private volatile boolean ready;

	/** Time of the feed's last event; the watchdog reads it. */
	private volatile long lastRefreshTime = System.currentTimeMillis();
	/** Set while an event of the feed is being taken in: then the plug-in, not the feed, blocks. */
	private final AtomicBoolean blocking = new AtomicBoolean();
	private volatile boolean stale;
	private TimerTask warningTask;

	public DefaultCentralPo() {
		final IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();
		final RiskFeedITF hostFeed = iaAdapter == null ? null : iaAdapter.getRiskFeed();
		final IaTraderIf hostTrader = iaAdapter == null ? null : iaAdapter.getTrader();
		// With no adapter or no feed, the feed is null and sessions are created without one.
		feed = hostFeed == null ? null : new RiskFeedGuard(hostFeed);
		trader = hostTrader == null ? null : new TradeLoggingIaTrader(hostTrader);
		database = new RiskDatabase();
		database.getDispatcher().post(() -> ready = true); // after the update thread has created the tables
		LogWriter.Info(this, "central position observer created", feed == null ? "without risk feed" : "");
	}

	// ---- the feed's events ---------------------------------------------------------------------

	@Override
	public void onPositionsResolving(String portfolio, List<RiskPositionITF> positions) {
		takeEvent(portfolio, positions, session -> session.onPositionsResolving(positions));
	}

	@Override
	public void onPositionsResolved(String portfolio, List<RiskPositionITF> positions) {
		takeEvent(portfolio, positions, session -> session.onPositionsResolved(positions));
		// This runs after takeEvent has returned, so the listeners have already been told about
		// the event before any scenario is marked resolved.
		for (final Portfolio owner : getSessions()) { // a scenario's repriced positions are in: its subscription model says so
			for (final OsaPortfolio tab : owner.getCategoryTabs().getVolatilityTabs()) {
				for (final OsaType type : OsaType.values()) {
					if (tab.getOsaPortfolio(type) != null && portfolio.equals(tab.getOsaPortfolio(type).getId())) tab.getOsa().markResolved();
				}
			}
		}
	}

	@Override
	public void onPositionsResolveFailed(String portfolio, HashMap<ContractID, String> reasons) {
		// There are no positions here, so no combos are kept for this event.
		takeEvent(portfolio, null, session -> session.onPositionsResolveFailed(reasons));
	}

	@Override
	public void onPositionsCannotResolve(String portfolio, List<RiskPositionITF> positions) {
		takeEvent(portfolio, positions, session -> session.onPositionsCannotResolve(positions));
	}

	@Override
	public void onContractRiskChanged(String portfolio, List<RiskPositionITF> positions) {
		takeEvent(portfolio, positions, session -> session.onContractRiskChanged(positions));
	}

	@Override
	public void onPositionSizeChanged(String portfolio, List<RiskPositionITF> positions) {
		takeEvent(portfolio, positions, session -> session.onPositionSizeChanged(positions));
	}

	@Override
	public void onExtAttribsChanged(String portfolio, List<RiskPositionITF> positions, EADSeqSet changed) {
		takeEvent(portfolio, positions, session -> session.onExtAttribsChanged(positions, changed));
	}

	/** Hands the event to the session of its portfolio, then tells the listeners. */
	private void takeEvent(String portfolio, List<RiskPositionITF> positions, Consumer<Portfolio> event) {
		// endUpdate runs in the finally block, so the blocking flag is cleared and the listeners
		// are told even when no session is found or the session's handler throws.
		final Portfolio session = beginUpdate(portfolio, positions);
		try {
			if (session != null) {
				event.accept(session);
			}
		} finally {
			endUpdate();
		}
	}

	/**
	 * Starts taking in an event: ticks the clock, notes the time, keeps the combos of the positions
	 * and returns the session of the portfolio, created on the feed's first data for it.
	 */
	private Portfolio beginUpdate(String portfolio, List<RiskPositionITF> positions) {
		// The clock ticks on every event, even one for which no session is found.
		clock.incrementAndGet();
		lastRefreshTime = System.currentTimeMillis();
		blocking.set(true);
		if (positions != null) {
			for (RiskPositionITF position : positions) {
				final ComboKeyITF combo = position.getComboKey();
				// Combos without an id are skipped. A later combo with the same id replaces the
				// earlier one.
				if (combo != null && combo.getId() != null) {
					comboKeys.put(combo.getId(), combo);
				}
			}
		}
		// findSession throws only for a null portfolio name. The event is then dropped, but the
		// clock has still ticked and the listeners are still told.
		try {
			return findSession(portfolio, true);
		} catch (final UserMessageException ex) {
			LogWriter.Error(this, new Object[] { "No session for feed portfolio", portfolio, ex });
			return null;
		}
	}

	private void endUpdate() {
		blocking.set(false);
		// Worked out once before the loop, so every listener gets the same value for this event.
		final boolean loaded = !isLoadingSessions();
		for (final BooleanListener listener : listeners) {
			listener.onChange(loaded);
		}
	}

	// ---- sessions ------------------------------------------------------------------------------

	@Override
	public synchronized Portfolio findSession(String sessionId, boolean create) throws UserMessageException {
		Portfolio session = sessions.get(sessionId);
		// A closed session is only removed when it is looked up here, so the next event for that
		// portfolio creates a fresh session in its place.
		if (session != null && session.isClosed()) {
			sessions.remove(sessionId);
			session = null;
		}
		if (session == null && create) {
			if (sessionId == null) {
				throw new UserMessageException("Missing portfolio name", "Risk Navigator", "Portfolio", "Open the portfolio again.");
			}
			// The portfolio name serves as both the session's id and its name.
			session = new Portfolio(sessionId, sessionId, feed, database);
			sessions.put(sessionId, session);
			LogWriter.Info(this, "new session", sessionId);
		}
		return session;
	}

	@Override
	public synchronized List<Portfolio> getSessions() {
		// Returns a copy, so callers can loop over the sessions and call into them without holding
		// this lock.
		return new ArrayList<>(sessions.values());
	}

	@Override
	public synchronized boolean hasSession(String subid) {
		final Portfolio session = sessions.get(subid);
		return session != null && !session.isClosed();
	}

	@Override
	public synchronized Portfolio getSessionByName(String subid) {
		for (final Portfolio session : sessions.values()) {
			// Returns the first open session with that name, in insertion order. A null name never
			// matches.
			if (subid != null && subid.equals(session.getName()) && !session.isClosed()) {
				return session;
			}
		}
		return null;
	}

	@Override
	public synchronized Portfolio openSession(Portfolio rna, boolean fromCombo, OsaCustomScenario scen) {
		// An open session already held under the same id wins, and the given one is not stored. A
		// closed one is overwritten.
		final Portfolio session = sessions.get(rna.getId());
		if (session != null && !session.isClosed()) {
			return session;
		}
		sessions.put(rna.getId(), rna);
		return rna;
	}

	@Override
	public Portfolio getSessionForKey(String key) {
		// The check is needed because ConcurrentHashMap.get throws on a null key.
		return key == null ? null : sessionsByKey.get(key);
	}

	@Override
	public void putSession(String key, Portfolio rna) {
		sessionsByKey.put(key, rna);
	}

	/** The feed portfolios of a session: its own (its nested sessions are its scenarios', reached through its OSA contexts). */
	@Override
	public synchronized List<String> getLegsOf(Portfolio rnApp) {
		final List<String> legs = new ArrayList<>();
		// Always exactly one entry: the session's own id.
		legs.add(rnApp.getId());
		return legs;
	}

	/** Whether a session still holds a position in the contract. */
	public boolean isPositionAlive(ContractID conid) {
		for (final Portfolio session : getSessions()) {
			if (Portfolio.getTrackedContracts(session).contains(conid)) {
				return true;
			}
		}
		return false;
	}

	/** Takes the contract's position out of every session. */
	public void removePosition(ContractID conid) {
		for (final Portfolio session : getSessions()) {
			session.removePosition(conid);
		}
	}

	// ---- listeners, state ----------------------------------------------------------------------

	@Override
	public void addListener(BooleanListener bl) {
		if (bl != null && !listeners.contains(bl)) {
			listeners.add(bl);
		}
	}

	@Override
	public void removeListener(BooleanListener bl) {
		listeners.remove(bl);
	}

	@Override
	public boolean isConnected() {
		return active;
	}

	/** False while an editor's changes (industries) are not yet shown; true asks the sessions to show them: their
	 * grids connect again, with the schema's members read again, and run their queries. */
	@Override
	public void setActive(boolean active) {
		this.active = active;
		for (final Portfolio session : getSessions()) {
			// Closed sessions are skipped. Setting the flag to false only changes the flag.
			if (active && !session.isClosed()) {
				RiskCacheManager.getInstance().forceMeasureRefresh(session);
				RiskCacheManager.getInstance().forceFullRefresh(session);
				session.refresh(true);
			}
		}
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	/** Shutting down once the host stops running: the scenario-risk writer's queued tasks are skipped (ShutdownGuardTask). */
	@Override
	public boolean isLoading() {
		// True once the host no longer runs.
		return !Directory.getInstance().isRunning();
	}

	/** Loading while a session has not yet taken in its resolved positions. */
	private boolean isLoadingSessions() {
		for (final Portfolio session : getSessions()) {
			if (!session.isClosed() && !session.isLoaded()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isStale() {
		return stale;
	}

	/** Dirty while a tab of a session holds changes not yet taken into its reports. */
	@Override
	public boolean isDirty() {
		for (final Portfolio session : getSessions()) {
			if (!session.isClosed() && session.getCategoryTabs().tabStream().anyMatch(ProductPortfolio::isDirty)) {
				return true;
			}
		}
		return false;
	}

	/** Refreshes the sessions' reports and watches for the feed's next event. */
	@Override
	public void refresh() {
		for (final Portfolio session : getSessions()) {
			if (!session.isClosed()) {
				session.refreshPivot();
			}
		}
		synchronized (this) {
			// Only one watchdog is scheduled at a time. Refreshes made while one is pending add
			// none, until setWarningTask replaces the task or sets it back to null.
			if (warningTask == null) {
				warningTask = new RefreshWatchdog(this);
				watchdogTimer.schedule(warningTask, WATCHDOG_DELAY_MILLIS);
			}
		}
	}

	// ---- what the host holds -------------------------------------------------------------------

	@Override
	public RiskDatabase getDatabase() {
		return database;
	}

	@Override
	public RiskFeedITF getFeed() {
		return feed;
	}

	@Override
	public IaTraderIf getTrader() {
		return trader;
	}

	@Override
	public TpsRegistry getPersonality() {
		return personality;
	}

	@Override
	public ContractLookup getTpsModel() {
		return tpsModel;
	}

	@Override
	public ConfigManager getSettings() {
		return ConfigManager.instance.get();
	}

	/** Registers the contract with the price scans; it takes the feed's data when that arrives. */
	@Override
	public void openContract(ContractID id) {
		TpsRegistry.createContract(id);
	}

	@Override
	public ComboKeyITF getComboKey(String combokey) {
		return combokey == null ? null : comboKeys.get(combokey);
	}

	// ---- database names ------------------------------------------------------------------------

	/** The form of a portfolio name that can stand in the database's SQL text. */
	public static String escape(String name) {
		// Doubles each single quote for an SQL string literal. For example, a'b becomes a''b. A
		// null name throws.
		return name.replace("'", "''");
	}

	// ---- accessors for the refresh watchdog ----------------------------------------------------

	static long getLastRefreshTime(DefaultCentralPo owner) {
		return owner.lastRefreshTime;
	}

	static AtomicBoolean blockingFlag(DefaultCentralPo owner) {
		return owner.blocking;
	}

	static void setStale(DefaultCentralPo owner, boolean stale) {
		owner.stale = stale;
	}

	static void setWarningTask(DefaultCentralPo owner, TimerTask task) {
		// This locks the same monitor that refresh uses to guard warningTask.
		synchronized (owner) {
			owner.warningTask = task;
		}
	}
}
