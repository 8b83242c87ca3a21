/*
 * Caches worst-case VaR results from price scans, by contract and by contract plus key. Each
 * accepted update is also pushed into the product portfolio's price store and marks the cache
 * dirty. The next onPortfolioUpdate then runs one refresh for the whole batch. Updates are
 * accepted only while the store is not suspended, the confidence matches the portfolio's scan
 * settings, and the filter's selection equals the current account filter. Turning active on,
 * suspending, or resetting while active flushes the tab category to the risk database.
 */
package com.solvirix.riskNav.model;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.ProductPortfolio;
import com.solvirix.riskNav.db.rdbms.Condition;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.RiskNavConstants.Confidence;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import psagg.WorstCaseVar;

import riskenv.Directory;

public class WorstCaseVarCache implements PriceScanListener
{
	private final ProductPortfolio dataStore;
	private boolean active = false;
	private boolean suspended = false;
	
	/**
	 * Both maps are synchronized wrappers, so each single get, put or remove is atomic, but a
	 * sequence of calls on them is not.
	 */
	private final Map<ContractID, WorstCaseVar> worstCaseByContract;
	private final Map<ContractID, Map<String, WorstCaseVar>> worstCaseByContractAndKey;
	/**
	 * Set by every accepted update and cleared only after a refresh, so many contract updates
	 * between portfolio updates cost one refreshData call.
	 */
	private boolean dirty = false;
	
	public WorstCaseVarCache(ProductPortfolio dataStore)
	{
		this.dataStore = dataStore;
		
		this.worstCaseByContract = Collections.synchronizedMap(new HashMap<>());
		this.worstCaseByContractAndKey = Collections.synchronizedMap(new HashMap<>());
	}
	
	@Override
	public void onWorstCaseUpdate(
		BaseAggregationModel aggregation,
		ScanFilter filter,
		ContractID conid,
		Confidence rate,
		WorstCaseVar worstCase,
		Map<String, WorstCaseVar> keyedWcv)
	{
		// Updates that fail any of these checks are ignored entirely, so neither map changes and
		// no refresh is scheduled.
		if (!dataStore.isSuspended() && matchesConfidence(rate) && matchesAccount(filter)) {
			if (worstCase != null) {
				worstCaseByContract.put(conid, worstCase);
				
				AccountScope selection = filter.getSelection();
				Portfolio portfolio = dataStore.getOwner();
				// Portfolios that are not clearing-aware always store prices under IB clearing,
				// whatever the scan selection said.
				if (!portfolio.isClearingAware()) {
					selection = selection.withClearing(Clearing.IB);
				}
				// An account-scoped portfolio that is not tied to the current account has its
				// selection account replaced with the current account reported by the directory.
				if (portfolio.isAccountScoped() && !portfolio.isCurrentAccountScoped()) {
					selection = selection.withAccount(
						Account.of(Directory.getInstance().getIaAdapter()
							.getJConQueryToolAdapter().getCurrentAccount()));
				}
				dataStore.updatePrice(worstCase.getVar(), conid, selection);
			}
			else {
				// A null result drops the cached value, so getScenarioValue falls back to 0 or
				// positive infinity; updatePrice is not called on this path.
				worstCaseByContract.remove(conid);
			}
			
			if (keyedWcv != null) {
				worstCaseByContractAndKey.put(conid, keyedWcv);
			}
			else {
				worstCaseByContractAndKey.remove(conid);
			}
			
			dirty = true;
		}
	}
	
	@Override
	public void reset()
	{
		worstCaseByContract.clear();
		worstCaseByContractAndKey.clear();
		
		// Cleared maps are written out only when the cache is active; otherwise the flush waits
		// for setActive(true).
		if (active) {
			flush();
		}
	}
	
	@Override
	public void setActive(boolean active)
	{
		// Repeated calls with the same value do nothing, so only the switch from inactive to
		// active flushes.
		if (this.active != active) {
			this.active = active;
			
			if (active) {
				flush();
			}
		}
	}
	
	@Override
	public boolean isActive()
	{
		Portfolio portfolio = dataStore.getOwner();
		if (portfolio == null) {
			return false;
		}
		// A nested portfolio ignores its own flag and reports whatever the parent's listener for
		// the same tab category reports.
		if (portfolio.isNested()) {
			PriceScanListener listener = portfolio.getParent().getTabs()
				.forCategory(dataStore.getTabCategory()).getPriceScanListener();
			return listener != null && listener.isActive();
		}
		else {
			return active;
		}
	}
	
	public boolean isSuspended()
	{
		return suspended;
	}
	
	public void setSuspended(boolean suspended)
	{
		if (suspended != this.suspended) {
			this.suspended = suspended;
			// Only entering suspension flushes; leaving it writes nothing.
			if (suspended) {
				flush();
			}
		}
	}
	
	@Override
	public Double getScenarioValue(
		String account,
		String productCode,
		String pstpType,
		ContractID conid,
		String key)
	{
		// Negative infinity is returned for PSTP rows, a missing owner, an account mismatch or an
		// excluded clearing, before any cache lookup.
		if (pstpType != null) {
			return Double.NEGATIVE_INFINITY;
		}
		
		Portfolio portfolio = dataStore.getOwner();
		if (portfolio == null) {
			return Double.NEGATIVE_INFINITY;
		}
		
		if (portfolio.isCurrentAccountScoped()) {
			RiskNavContext riskNav = getRiskNav();
			if (riskNav != null && !riskNav.getAccountModel().getProduct().matchesAccount(account)) {
				return Double.NEGATIVE_INFINITY;
			}
		}
		
		if (portfolio.isClearingAware()) {
			RiskNavContext riskNav = getRiskNav();
			if (riskNav != null && !riskNav.getAccountModel().getFilter().getClearing().isIncluded(productCode)) {
				return Double.NEGATIVE_INFINITY;
			}
		}
		
		WorstCaseVar worstCase = null;
		// With a key, only the keyed map is consulted; a missing contract or key leaves worstCase
		// null, as does a missing contract without a key.
		if (key != null) {
			Map<String, WorstCaseVar> map = worstCaseByContractAndKey.get(conid);
			if (map != null) {
				worstCase = map.get(key);
			}
		}
		else {
			worstCase = worstCaseByContract.get(conid);
		}
		
		double value = Double.POSITIVE_INFINITY;
		if (worstCase != null) {
			value = worstCase.getVar();
		}
		else if (dataStore.hasPosition(conid) && !hasPrice(conid)) {
			value = 0d;
		}
		
		return value;
	}
	
	/** @return true if the feed has a market price for the contract */
	private static boolean hasPrice(ContractID conid)
	{
		TpsContract contract = TpsRegistry.find(conid);
		return contract != null && contract.isPriced();
	}
	
	/** Writes the tab's pending values to the risk database. */
	private void flush()
	{
		RiskDatabase db = dataStore.getDbAccess();
		if (db != null) {
			db.flushCategory(Condition.ALWAYS, dataStore.getTabCategory());
		}
	}
	
	private boolean matchesConfidence(Confidence rate)
	{
		if (rate == null) {
			return false;
		}
		
		Portfolio portfolio = dataStore.getOwner();
		return portfolio != null && (rate == portfolio.getScanSettings().getConfidence());
	}
	
	private boolean matchesAccount(ScanFilter filter)
	{
		RiskNavContext riskNav = getRiskNav();
		TabModel accountModel = riskNav == null
			? null
			: riskNav.getAccountModel();
		ScanFilter current = accountModel == null
			? null
			: accountModel.getFilter();
		if (current == null) {
			return false;
		}
		
		if (filter == null) {
			return false;
		}
		
		// Both filters must exist, and their selections must compare equal.
		return Objects.equals(filter.getSelection(), current.getSelection());
	}
	
	private RiskNavContext getRiskNav()
	{
		Portfolio portfolio = dataStore.getOwner();
		if (portfolio != null && portfolio.isNested()) {
			return portfolio.getParent().getRiskNav();
		}
		else {
			return portfolio.getRiskNav();
		}
	}
	
	@Override
	public void onPortfolioUpdate(BaseAggregationModel aggregation, ScanFilter filter)
	{
		// Refresh is skipped while suspended but dirty stays set, so the first portfolio update
		// after suspension ends still refreshes.
		if (dirty && !dataStore.isSuspended()) {
			dataStore.refreshData();
			dirty = false;
		}
	}
	
	@Override
	public boolean isOutOfRange(ContractID conid, double range)
	{
		WorstCaseVar worstCase = worstCaseByContract.get(conid);
		
		if (worstCase == null) {
			Map<String, WorstCaseVar> map = worstCaseByContractAndKey.get(conid);
			if (map == null) {
				worstCase = null;
			}
			else if (map.size() > 0) {
				// With no unkeyed entry, the first value from the keyed map's iterator stands in.
				worstCase = map.values().iterator().next();
			}
		}
		
		// The comparison is exact on doubles: an under price of 101.5 with range 101.5 gives
		// false, and any other value, or no cached result, gives true.
		return worstCase == null || (worstCase.getUnderPrice() != range);
	}
	
	@Override
	public void onContractUpdate(BaseAggregationModel aggregation, ContractID conid)
	{
		// Both entries are dropped, so reads return 0 or positive infinity until the next scan
		// result arrives.
		worstCaseByContract.remove(conid);
		worstCaseByContractAndKey.remove(conid);
	}
}
