package com.solvirix.riskNav;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.BooleanListener;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.OsaCustomScenario;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.ConfigManager;
import com.solvirix.riskNav.util.UserMessageException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import riskenv.IaTraderIf;
import riskenv.ia.VirtualPortfolioIf;

import riskfeed.api.ComboKeyITF;
import riskfeed.api.RiskFeedITF;
import riskfeed.api.RiskPositionObserverITF;

/**
 * Host of the Risk Navigator sessions, feed and settings.
 */
public interface RiskNavHost extends RiskPositionObserverITF {

	/**
	 * The create flag asks the host to create the session when none exists under the given id.
	 */
	Portfolio findSession(String sessionId, boolean create) throws UserMessageException;

	List<Portfolio> getSessions();

	void addListener(BooleanListener bl);

	void removeListener(BooleanListener bl);

	boolean isConnected();

	RiskDatabase getDatabase();

	List<String> getLegsOf(Portfolio rnApp);
	/** The feed portfolios of the named session (getLegsOf). */
	default List<String> getGroupPortfolios(String name) {
		Portfolio session = getSessionByName(name);
		return session == null ? new ArrayList<>(List.of(name)) : getLegsOf(session);
	}
	
	boolean hasSession(String subid);

	void refresh();

	void setActive(boolean active);

	Portfolio getSessionByName(String subid);

	/**
	 * The fromCombo flag and the scenario are passed through with the session being opened.
	 */
	Portfolio openSession(Portfolio rna, boolean fromCombo, OsaCustomScenario scen);

	RiskFeedITF getFeed();

	IaTraderIf getTrader();

	Portfolio getSessionForKey(String key);

	/**
	 * Registers the session under a lookup key that getSessionForKey reads back.
	 */
	void putSession(String key, Portfolio rna);

	TpsRegistry getPersonality();

	boolean isReady();

	ConfigManager getSettings();

	boolean isLoading();
	/** Stale while the feed has sent nothing for longer than the watchdog waits. */
	boolean isStale();

	boolean isDirty();

	void openContract(ContractID id);

	ComboKeyITF getComboKey(String combokey);

	ContractLookup getTpsModel();

	// The same host as the position observer of the program's other files names it.

	default Portfolio findPosition(String sessionId, boolean create) throws UserMessageException {
		return findSession(sessionId, create);
	}

	default List<Portfolio> getPositions() {
		return getSessions();
	}

	default Portfolio getPosition(String subid) {
		return getSessionByName(subid);
	}

	default void setConnected(boolean active) {
		setActive(active);
	}

	default RiskFeedITF getRiskFeed() {
		return getFeed();
	}

	default void subscribe(ContractID id) {
		openContract(id);
	}

	default RiskDatabase getDataSource() {
		return getDatabase();
	}

	default Portfolio openPortfolio(String sessionId, boolean create) throws UserMessageException {
		return findSession(sessionId, create);
	}

	// The host's registries under the names its callers give them.

	default TpsRegistry getTpsRegistry() {
		return getPersonality();
	}

	default TpsRegistry tpsRegistry() {
		return getPersonality();
	}

	default TpsRegistry getTpsCache() {
		return getPersonality();
	}

	default TpsRegistry getContractData() {
		return getPersonality();
	}

	default TpsContract findTpsContract(ContractID id) {
		return TpsRegistry.find(id);
	}

	/** The contract the price scans registered under the id; null when none did. */
	default TpsContract getContract(ContractID id) {
		return TpsRegistry.find(id);
	}

	/** The name of the contract's issuer; null when the contract or its issuer is unknown. */
	default String getIssuerName(ContractID id) {
		final TpsContract contract = TpsRegistry.find(id);
		return contract == null || contract.getIssuer() == null ? null : contract.getIssuer().getIssuerName();
	}

	default ContractLookup getContractLookup() {
		return getTpsModel();
	}

	default TpsRegistry getContracts() {
		return getPersonality();
	}

	default TpsRegistry getContractCache() {
		return getPersonality();
	}

	default ContractLookup getPositionCache() {
		return getTpsModel();
	}

	default ContractLookup getOperatorIndex() {
		return getTpsModel();
	}

	default ContractLookup getPositionStore() {
		return getTpsModel();
	}

	default List<Portfolio> getPortfolios() {
		return getSessions();
	}

	default Portfolio findPortfolio(String sessionId, boolean create) throws UserMessageException {
		return findSession(sessionId, create);
	}

	default Portfolio getPortfolio(String sessionId, boolean create) throws UserMessageException {
		return findSession(sessionId, create);
	}
	default Portfolio getOrLoad(String sessionId, boolean create) throws UserMessageException {
		return findSession(sessionId, create);
	}

	default ConfigManager getConfigManager() {
		return getSettings();
	}

	/** The user's reference data (industry groups assigned to contracts) is kept with the settings. */
	default ConfigManager getReferenceData() {
		return getSettings();
	}

	/** The database schedules the host's repeating tasks on its update queue. */
	default RiskDatabase getScheduler() {
		return getDatabase();
	}

	/** The database holds the scenario risk of the positions. */
	default RiskDatabase getRiskService() {
		return getDatabase();
	}

	/** The settings a window's scrape writes (PortfolioFrame.scrapeSettings: getPositionsView().getPositions()), as the 002 twin saves its ConfigManager. */
	default ConfigManager getPositionsView() {
		return getSettings();
	}

	/** Offline while the host's risk feed is missing or not started. */
	default boolean isOffline() {
		return getFeed() == null || !getFeed().isStarted();
	}

	/** Available while the feed runs and the host is connected. */
	default boolean isAvailable() {
		return isConnected() && !isOffline();
	}

	default void add(BooleanListener bl) {
		addListener(bl);
	}

	default void remove(BooleanListener bl) {
		removeListener(bl);
	}

	default void register(BooleanListener bl) {
		addListener(bl);
	}

	default void unregister(BooleanListener bl) {
		removeListener(bl);
	}

	// Selections of the what-if portfolios go to the host's order entry.

	default void addSelectedPosition(VirtualPortfolioIf portfolio, IaTraderIf.Pos position) {
		getTrader().addSelectedPosition(portfolio, position);
	}

	default void removeSelectedPosition(VirtualPortfolioIf portfolio, ContractID conid) {
		getTrader().removeSelectedPosition(portfolio, conid);
	}

	/** The settings store hands out the settings of each portfolio. */
	default ConfigManager getSettingsStore() {
		return getSettings();
	}

	/** The feed books cash into the portfolios. */
	default RiskFeedITF getCashManager() {
		return getFeed();
	}
	default RiskFeedITF getCashService() {
		return getFeed();
	}
	default RiskFeedITF getPortfolioAccess() {
		return getFeed();
	}
	/** The market prices of the contracts, as the price scans registered them. */
	default TpsRegistry getPriceCache() {
		return getPersonality();
	}
	/** The contracts the sessions hold positions in. */
	default Set<ContractID> getPositionContractIds() {
		Set<ContractID> ids = new HashSet<>();
		for (Portfolio session : getSessions()) {
			ids.addAll(Portfolio.getTrackedContracts(session));
		}
		return ids;
	}

	/** A contract picked in a view: the host opens it, as subscribe does. */
	default void select(ContractID id) {
		openContract(id);
	}

	/** The sessions holding the updated contract show it again. */
	default void applyUpdate(TpsContract contract) {
		for (Portfolio session : getSessions()) {
			if (contract != null && Portfolio.getTrackedContracts(session).contains(contract.getConid())) {
				session.refresh(false);
			}
		}
	}

	/** Turns the host's settings switch back on (DisableFeatureAction turns it off) before the positions are reset. */
	default void resetPositions(boolean enabled) {
		getSettings().setEnabled(enabled);
	}

	/** Logs the registered contract of the id (debug). */
	default void dumpConid(int conid) {
		LogWriter.Info(this, "dump conid", conid, TpsRegistry.find(new ContractID(conid)));
	}

	/** Logs the registered contracts whose symbol is the given one, in any case (debug). */
	default void dumpSymbol(String symbol) {
		for (TpsContract contract : getPersonality().handlesOf().values()) {
			if (symbol.equalsIgnoreCase(contract.getSymbol())) {
				LogWriter.Info(this, "dump symbol", symbol, contract);
			}
		}
	}
}
