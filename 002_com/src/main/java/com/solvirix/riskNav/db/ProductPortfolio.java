/*
 * Tracks the positions of one tab category of a portfolio through the resolve stages, and feeds
 * them to the risk model, the tab's position store and the aggregation model. A position key
 * enters the resolving set with its label in startResolving and may be marked failed by
 * onResolveFailed. On resolution it moves into pending and then resolved, either at once in
 * limited mode or through tasks posted on the database dispatcher. Empty positions are kept apart
 * in the combo set, keyed to their ultimate underlying, and drive the filter names, row arrays and
 * alarm matching. Subclasses supply the aggregation model, scan listener, plot slicer and event
 * handlers, which call the protected methods here. After destroy the owner is null, so methods
 * that dereference it without a check must not be called afterwards.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.rdbms.ContractEntry;
import com.solvirix.riskNav.db.rdbms.RiskDatabase;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Currencies;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.alarm.AlarmKey;
import com.solvirix.riskNav.model.alarm.AlarmContext;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.ExpirySelector;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioNotFoundException;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.view.plotslicer.PlotSlicer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import riskenv.IaTraderIf;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.EADSeqSet;
import riskfeed.api.RiskPositionITF;

import riskpstp.DynPsConstants.VolatilityScenario;

/** Management of position set and risk model - base class
 *  Positions move from resolving to pending (or failed) and from pending to resolved.
 */
public abstract class ProductPortfolio implements NavContext, Destroyable {
    
    /**
     * Set to null by destroy; several getters test for null, while others dereference it directly.
     */
    private Portfolio owner;
    private final RiskNavConstants.TabCategory category;
    private final String portfolioName;
    /**
     * Captured once at construction and read only by toString; isLimitedMode reads the owner's
     * current flag instead.
     */
    private final boolean limited;  // limited mode of the owner at construction

    // dynamic RiskNav state
    protected RiskCacheManager cacheManager = RiskCacheManager.getInstance();
    // data maintenance: per contract
    private Currencies riskModel = null;
    /**
     * Maps each position key being resolved to its contract label. removePosition returns that
     * label, so a null result means the position was never announced as resolving.
     */
    private ValuedPositionSet<String> resolvingLabels = null;  // positions being resolved, with their labels
    /**
     * Failed keys are added here without being removed from resolvingLabels, which is why
     * isResolving subtracts this count.
     */
    private IndexedPositionSet failedPositions = null;         // models cannot be resolved
    private IndexedPositionSet resolvedPositions = null;       // resolved positions
    private IndexedPositionSet pendingPositions = null;        // pending positions
    // maintenance: per combo
    private ValuedPositionSet<ContractID> comboPositions = null; // empty positions mapped to their ultimate underlying
    /**
     * Position store behind the tab data source. It is also the target of the three name and row
     * functions bound in the constructor.
     */
    private final PortfolioStore tracker;
    protected final OrderIdGenerator monitor = new OrderIdGenerator();   
	/**
	 * Method references into the tracker, applied by applyToContracts to a stream of contract ids
	 * drawn from a position set.
	 */
	private final Function<Stream<ContractID>, List<String>> underlyingNames;
    private final Function<Stream<ContractID>, List<String>> accountNames;
    private final Function<Stream<ContractID>, List<Underlying>> positionRows;

	/**
	 * Built with this portfolio as its argument and returned by getCurrencyRates. addPosition uses
	 * it to look up the fx rate for a position.
	 */
	private CurrencyRates rates = new CurrencyRateProvider(this);
        
    /** Constructor */
    public ProductPortfolio(Portfolio po, RiskNavConstants.TabCategory tabCategory) {
        
        category = tabCategory;
        owner = po;
        portfolioName = po.getName();
        limited = po.isLimited();
        // initialization of data maintenance
        riskModel = new Currencies(po.getCurrency()); 
        // Initial capacities only: 512 for the main sets, 32 for the failed and combo sets.
        resolvingLabels = new ValuedPositionSet<>(512);
        resolvedPositions = new IndexedPositionSet(512);
        pendingPositions = new IndexedPositionSet(512);
        failedPositions = new IndexedPositionSet(32);
        // The tracker must be assigned before the method references below, because tracker::method
        // reads the field when the reference is created and would throw on null.
        tracker = new PortfolioStore(this);
        comboPositions = new ValuedPositionSet<>(32);
        underlyingNames = tracker::getUnderlyingNames;
        accountNames = tracker::getAccountNames;
        positionRows = tracker::getPositionRows;
    }

    /* -----------------------------
     *        Get sub-modules
     * ----------------------------- */
    
    /** @return risk aggregation model */
    public abstract BaseAggregationModel getAggregationModel();

    /** @return scan listener of this portfolio */
    public abstract PriceScanListener getPriceScanListener();

    /** @return the plot tab within given portfolio */
    public abstract PlotSlicer getPlotSlicer();

    @Override
    public PlotSlicer getSlicer() { return getPlotSlicer(); }

    /* -----------------------------
     *      Action dispatchers
     * ----------------------------- */

    /** Re-calculate results of all contract operations */
    public abstract void refreshData();

    /** Handle a change of the given positions' contract risk; @return true if any was handled */
    public abstract boolean onContractRiskChanged(List<RiskPositionITF> positions);
        
    /** Take the given resolved positions; @return true if any was taken */
    public abstract boolean onPositionsResolved(List<RiskPositionITF> positions);
        
    /** Apply a change of extended attributes to the given positions */ 
    public abstract void onExtAttribsChanged(List<RiskPositionITF> positions, EADSeqSet eadSeqSet);

    /** Handle a change of the given positions' sizes; @return true if any was handled */
    public abstract boolean onPositionSizeChanged(List<RiskPositionITF> positions);

    /** Update underlying group with new data */
    public abstract void updateContract(ContractID underlyingId, String key,
            List<RiskPositionITF> groups, Flag alarm);

    /** Clear the models of this portfolio */ 
    public abstract void clearModels();

    /* ------------------------------------
     *      Basic Implementation: Status
     * ------------------------------------ */
        
    @Override
    public RiskNavConstants.TabCategory getTabCategory() {
        return category;
    }
    
    @Override
	public Portfolio getOwner() {return owner;}
    
    public String getPortfolioName() {
        return portfolioName;
    }
    public boolean isAlarmActive() {
        // Alarms count as active while the owner's flag reports running.
        return owner.getFlag().isRunning();
    }

    /**
     * Reads the owner's limited state at call time, so it can differ from the limited field
     * captured at construction.
     */
    public boolean isLimitedMode() {
        return owner.isLimited();
    }

	/** @return true if the owner is suspended or already released */
    public boolean isSuspended() {
		// A destroyed portfolio has no owner and is treated as suspended.
		return owner == null ? true : owner.isSuspended();
    }
 
    /** @return db access */
    public RiskDatabase getDbAccess() {
        return owner.getDatabase();
    }
 
    /** @return the parent set of the owner */
    protected Portfolio getParentSet() {
        return owner == null ? null : owner.getParentSet();
    }
    
    public boolean isContractSet() {
        // Only instances of the OsaPortfolio subclass count as contract sets.
        return this instanceof OsaPortfolio;
    }
 
    // ---------------------------------------------------------------------------------
    // Implementation of TabDataSource
    // ---------------------------------------------------------------------------------
 
    public PortfolioStore getPortfolioStore() {
		return tracker;
    }

	@Override
	public TabDataSource getTabDataSource() {
		return tracker;
	}

	/** @return true while the tab holds positions */
	@Override
	public boolean hasPositions() {
		return !tracker.isEmpty();
	}

	/** @return true if the tab knows the contract only as an empty combo position */
	@Override
	public boolean isContractHidden(ContractID conId) {
		// A contract is hidden when it is known only as an empty combo position and the store
		// holds no position for it.
		return comboPositions.contains(conId) && !tracker.hasPosition(conId);
	}

	@Override
	public String[] getCellValues(Account filter, Underlying model) {
		// Copies the same labels as getCellLabels into an array.
		return getCellLabels(filter, model).toArray(new String[0]);
	}

	@Override
	public List<String> getCellLabels(Account filter, Underlying model) {
		// Delegates with the final flag set to false.
		return getCellLabelsFiltered(filter, model, false);
	}

    Set<ComboPositionKey> findMatching (Set<ContractID> contracts) {
    	// Returns the combo keys whose contracts are in the given set.
    	return comboPositions.getByContracts(contracts);
    }
    
	@Override
    public void destroy() {
		// Makes destroy idempotent: once the owner is null, a second call returns at once.
		if (owner == null) return;
        owner = null;
        cacheManager = null;
        // delegate to reset caches
        resetCaches ();
    }
    
    /** Reset all internal sets and caches */
    public void resetCaches () {
    	// Clears the risk model, the four resolve-stage sets and the store. The combo set is left
    	// as it is.
    	riskModel.clear();
    	resolvedPositions.clear();
		pendingPositions.clear();
		failedPositions.clear();
		resolvingLabels.clear();
		if (tracker != null) tracker.reset();
    }

    /** 
     * Conditional add position to the pending set 
     * @return true if it's added
     * */
    protected boolean tryAddPosition (ComboPositionKey pos) {
    	// The early drop applies only to keys whose account filter is "all". If the tracker
    	// reports no matching combo for that account and clearing, every trace of the key is
    	// purged, including the combo entry. Any other key is added to pending.
    	AccountScope accountKey = pos.getCategory();
		if (accountKey.getAccountFilter().isAll()) {
			if (tracker.isUnmatched(pos.getComboConId(), accountKey.getAccount(), accountKey.getClearing())) {
            	// early filtering: without a matching position, drop it from all sets
				resolvingLabels.removePosition (pos);
	            pendingPositions.remove (pos);
	            resolvedPositions.remove (pos);
	            failedPositions.remove (pos);
        		comboPositions.removePosition (pos);
        		return false;
    		}
		}
		pendingPositions.add(pos);
    	return true;
    }

	/** Needs to be overwritten update after the view operations */
	protected void onPositionResolved (RiskPositionITF rp) {
		ComboPositionKey pos = ComboPositionKey.fromPosition(rp);
		final AccountScope accountKey = pos.getCategory();
		// Removing the label ends the resolving stage. A null tag means no prior resolving notice.
		String tag = resolvingLabels.removePosition (pos);
		if (tag == null) {
			// A missing resolving notice is expected for a key that is already resolved, or when
			// the owner is a sub-group, closed or loading. Only the other cases are logged as
			// warnings.
			boolean ignorable = resolvedPositions.contains (pos)
					|| owner.isSubGroup () || owner.isClosed () || owner.isLoading ();
            if (!ignorable) LogWriter.Warn (this, 
            		"Resolved position wasn't notified before as resolving", pos, 
                "[" + rp.getParentPortfolio().getParentPortfolio().getPortfolioName() + "]");
		} 
		// In limited mode the move from pending to resolved happens immediately. Otherwise a
		// MoveItemTask is queued on the dispatcher, so the sets change later and not within this
		// call.
		if (isLimitedMode()) {
			pendingPositions.remove (pos);
			resolvedPositions.add (pos);
		} else {
			getDbAccess().getDispatcher().post(new MoveItemTask(this, pos));
		}
		// A resolved key is never failed, whichever branch ran above.
		failedPositions.remove (pos);
		tracker.updatePosition(rp);
		
		// Only empty positions enter the combo set, valued with the generic ultimate underlying
		// conid.
		if (rp.isEmptyPosition()) {
			comboPositions.put(pos, rp.getContractRisk().getContractParameter().getGenericUltimateUnderlying().getConid());
		}
		// A key with a specific account filter supersedes its default-category twin. That
		// variant's resolving, pending, failed and combo entries are dropped here, and its
		// resolved entry is dropped below.
		if (!accountKey.getAccountFilter().isAll()) {
			// also clear the default-category variant of this position
			ComboPositionKey altPos = pos.withDefaultCategory();
			tag = resolvingLabels.removePosition (altPos);
			if (tag != null) LogWriter.Info (this, 
					"Model tag arrived, flushed resolving position without model", pos);
			pendingPositions.remove (altPos);
			failedPositions.remove (altPos);
    		comboPositions.removePosition (altPos);
			// When the store held a combo under the default category, the aggregation model is
			// cleared and a chain with size 0 for that category is queued to the database.
			if (tracker.removeCombo(pos.getComboConId(), altPos.getCategory())) {
	            LogWriter.Info (this, "Model tag arrived, flush duplicated versions without model", pos);
	            BaseAggregationModel model = getAggregationModel();
	            if (model != null) model.clear ();
	            if (getDbAccess() != null) {
	                addPositionChain(new com.solvirix.riskNav.db.rdbms.ComboPositionKey(
	                		DbUtils.contractOf(rp), owner.getName(), 0, altPos.getCategory()));
	            }
			}
			// Mirrors the move above: direct removal in limited mode, otherwise a queued
			// RemoveItemTask.
			if (isLimitedMode ()) {
				resolvedPositions.remove (altPos);
			} else {
				getDbAccess().getDispatcher().post(new RemoveItemTask(this, altPos));
			}
		}
    }		

	/** Needs to be overwritten update after the view operations */
	protected void onPositionRemoved (RiskPositionITF rp) {
		// The store is updated before any of the combo bookkeeping below.
		tracker.updatePosition(rp);
		ComboPositionKey posKey = ComboPositionKey.fromPosition(rp);
		// An empty position stays a combo unless the position is closed. Either way, its contract
		// (account plus conid) is deselected in the owner's flag. A non-empty position leaves the
		// combo set.
		if (rp.isEmptyPosition()) {
			if (!DbUtils.isClosed(rp)) {
				comboPositions.put(posKey, rp.getContractRisk().getContractParameter().getGenericUltimateUnderlying().getConid());
			} else {
				comboPositions.removePosition (posKey);
			}
			ContractKey contractKey = new ContractKey(posKey.getCategory().getAccount().account(), posKey.getConid());
			Portfolio store = getOwner();
			if (store != null) store.getFlag().setItemSelected(contractKey, false);
		} else {
			comboPositions.removePosition (posKey);
		}
	}
	
	/** 
	 * Remove all combo, resolved and pending positions 
	 * @return true if any position was removed
	 */
	protected boolean cleanupComboPositions () {
		
		// The removal set grows at each step. All combo keys are collected first, then the combo
		// keys of the resolved set, then those of pending. Each removeAll uses the accumulated
		// set, so a combo key is cleared from every set that holds it. For example, two combos
		// plus one different resolved combo key give three keys processed, and the method returns
		// true.
		final HashSet <ComboPositionKey> removables = new HashSet <> (comboPositions.getCombos());
		comboPositions.removeAll (removables);
		removables.addAll (resolvedPositions.getCombos());
		resolvedPositions.removeAll (removables);
		removables.addAll (pendingPositions.getCombos());
		pendingPositions.removeAll (removables);
		// Requires a live owner; this line would throw after destroy.
		AlarmContext alarms = getOwner().getAlarmModel();
		final RiskDatabase db = getDbAccess ();
		final String issuer = getOwner().getName(); 
		ComboPositionKey orphan;
		
		int processed = 0;
		if (!removables.isEmpty()) {
			LogWriter.Info (this, "Cleanup combo positions", removables);
			for (Iterator<ComboPositionKey> it = removables.iterator(); it.hasNext();) {
				orphan = it.next();
				tracker.removeCombo (orphan.getComboConId(), orphan.getCategory());
				// A null position tells the alarm model that the key no longer has data.
				if (alarms != null) alarms.update(this, orphan, null);
				if (db != null) db.getDispatcher().postBondTabUpdate(com.solvirix.riskNav.db.rdbms.ComboPositionKey.fromRecord(orphan, issuer), getTabCategory());
			}
			// The count is taken after the loop; the iterator does not remove from the set.
			processed = removables.size();
		}
		return processed > 0;
	}
	
	protected void onPositionCancelled (RiskPositionITF rp) {
		// Clears the key from the combo, resolved and pending sets and from the store. Resolving
		// and failed entries are not touched.
		ComboPositionKey pos = ComboPositionKey.fromPosition(rp);
		comboPositions.removePosition(pos);
		resolvedPositions.remove (pos);
		pendingPositions.remove (pos);
		tracker.removeCombo(pos.getComboConId(), pos.getCategory());
        AlarmContext alarms = getOwner().getAlarmModel();
        // Without an alarm model there is nothing to notify.
        if (alarms == null) return;
        alarms.update(this, pos, rp);
    }
    
    /**
     * Removes a given contract from resolving data
     */
	protected void removeResolving (ContractID conId) {
    	// Removes by contract id rather than by position key.
    	resolvingLabels.remove (conId);
	}
	
    /* ----------------------------------------
     *     Position visibility
     * ---------------------------------------- */

	@Override
	public boolean isComboVisible (final ComboConID comboConId) {
		// Visibility and expansion both mean that the resolved set holds the id, queried here by
		// combo id.
		return resolvedPositions.contains (comboConId);
	}

	@Override
	public boolean isContractExpanded (ContractID conId) {
		return resolvedPositions.contains (conId);
	}

	/** @return true if given position is resolved or pending */
	public boolean containsResolved (ContractID contract) {
		return resolvedPositions.contains (contract) || pendingPositions.contains(contract);
	}

    /* ---------------------------------------------------------
     *     Position counts
     * --------------------------------------------------------- */

    @Override
    public boolean isLoaded() {
        // The portfolio counts as loaded once at least one position is resolved.
        return !resolvedPositions.isEmpty();
    }
	
    @Override
    public boolean isResolving() {
        // Counts positions still waiting. For example, 5 resolving with 2 failed gives 3, so the
        // result is true; 5 resolving with 5 failed gives false.
        return resolvingLabels.size() - failedPositions.size() > 0;
    }

    /** @return if this issuer has pending positions */
    public boolean hasPendingPositions() {
        return pendingPositions.size() > 0;
    }

    /** @return count of pending positions */
    public int getPendingCount() {
        return pendingPositions.size();
    }

	/** @return count of resolved positions */
	@Override
    public int getResolvedCount() {
        return resolvedPositions.size();
    }

	public void forEachResolved (Consumer<ContractID> callback) {
        // The callback receives each contract id of the resolved set.
        resolvedPositions.forEachContract(callback);
    }

	/** @return count of failed positions*/
	@Override
    public int getFailedCount() {
        return failedPositions.size();
    }

    @Override
    public int getRiskModelSize() {
        return riskModel.size();
    }


    /* ----------------- 
     *     Contracts 
     * ----------------- */

    /**@return risk model */
    public Currencies getRiskModel() {
        return riskModel;
    }

    /** @return true if given contract is resolved in the risk model */
    public boolean isRiskResolved (ContractID conId) {return riskModel.isResolved(conId);}

    @Override
    public Map<ContractID, String> getContractNames() {return riskModel.getNames();}

    @Override
    public Map<ContractID, String> getContractDescriptions() {
        // Returns a copy of the resolving labels, keyed by contract.
        return resolvingLabels.copyOfValues();
    }

    /** @return the resolving label for given contract */
    public String getResolvingLabel (ContractID conId) {
        return resolvingLabels.getValue(conId);
    }

    public boolean isResolving(ContractID conId) {
        return resolvingLabels.contains (conId);
    }

	/** Start position resolve process */
	public void startResolving (final List<RiskPositionITF> positions) {
		// Announcing a key again overwrites its label. The busy flag is set only for a non-empty
		// list, and only when a notifier exists.
		LogWriter.Info (this, this.getTabCategory(), "resolving", positions.size());
        for (final RiskPositionITF rp : positions) {
        	ContractParameterITF param = rp.getContractRisk().getContractParameter();
            ComboPositionKey posKey = ComboPositionKey.fromPosition(rp);
            resolvingLabels.put (posKey, param.getLabel());
		}
		if (positions.size () > 0) {
			RiskNavContext notifier = getNotifier();
			if (notifier != null) notifier.setBusy(true);
		}
	}

    /**
     * Handles contracts which could not be resolved
     * @param contracts unresolved instruments mapped to their labels
     */
    public void onResolveFailed (final HashMap<ContractID, String> contracts) {
        LogWriter.Debug(this, "resolve failed", contracts.size());
    	// Iterates over a copy of the keys because entries are removed from the map inside the
    	// loop.
    	for (ContractID conId : contracts.keySet().toArray(new ContractID[0])) {
    		String failure = contracts.get(conId);
    		// Known contracts are consumed from the input. Still-resolving ones have all their
    		// position keys marked failed but stay resolving; resolved ones only log a warning.
    		// For example, the input {A resolving, B resolved, C unknown} ends as {C}, which
    		// leaves the caller only the contracts this portfolio does not know.
    		if (resolvingLabels.contains(conId)) {
    	   		LogWriter.Info(this, "Resolve failed, it remains on the resolving list...", conId, failure);
                Set<ComboPositionKey> resolveFailed = resolvingLabels.getByContract (conId);
				failedPositions.addAll (resolveFailed);
    			// Remove from input for avoiding further notifications
                contracts.remove (conId);
    		} else if (resolvedPositions.contains(conId)) {
    	   		LogWriter.Warn(this, "Ignored pos.failed event as it's already resolved", conId, failure);
    			// Remove from input for avoiding further notifications
    			contracts.remove (conId);
    		}
    	}
	}
    
    /**
     * Handles positions which cannot be resolved
     * @param contracts rejected positions
     */
    public void onResolveRejected (final List<RiskPositionITF> contracts) {
    	// A rejected position that is still resolving is still added to the risk model, and it
    	// stays in the resolving set.
    	for (final RiskPositionITF rp : contracts) {
    		final ContractID conId = rp.getContractRisk().getContractParameter().getConid();
    		if (resolvingLabels.contains(conId)) {
    			addPosition (rp);
    		} else if (resolvedPositions.contains(conId)) {
	   	   		LogWriter.Warn(this, "Ignored pos.cannot resolve event as it's already resolved", conId, 
	   	   				rp.getContractRisk().getContractParameter().getLabel());
	   	   	}
    	}
		// As in startResolving, the busy flag is set for any non-empty list, even when no position
		// matched.
		if (contracts.size () > 0) {
			RiskNavContext notifier = getNotifier();
			if (notifier != null) notifier.setBusy(true);
		}
	}
    
	@Override
	public void setSelectedContracts (Set<ContractID> conIds) {
		// The secondary model is used only when the store works with a secondary portfolio. Each
		// contract is selected through the tracker, whose callback selects it in this portfolio's
		// aggregation model and, when present, the secondary one. showSelection runs once after
		// the loop and only for a non-empty selection.
		BaseAggregationModel tps = getTpsModel();
		Consumer<ContractID> selectOne = conId -> onContractUpdate (tps, conId); 
		for (ContractID conId : conIds) {
			tracker.select (conId, selectOne);
		}
		if (tps != null && !conIds.isEmpty()) tps.showSelection(); // display scan data for multi selection
	}

	/** @return aggregation model of the secondary portfolio, if it is used */
	private BaseAggregationModel getTpsModel() {
		// Returns null when the store does not use a secondary portfolio, or when no secondary
		// portfolio is found.
		if (!tracker.usesSecondary()) return null;
		NavContext secondary = getSecondaryPortfolio();
		return secondary == null ? null : secondary.getAggregationModel();
	}

	/** Adds the given position to the risk model */
    protected void addPosition (RiskPositionITF rp) {
        // The value comes from the position risk. It is converted only when an fx rate is found
        // and differs from 1.0; a missing rate leaves it unconverted.
        AccountScope key = DbUtils.scopeOf(rp);
        ContractParameterITF cp = rp.getContractRisk().getContractParameter();
        ContractID conId = cp.getConid();
        String label = rp.getContractRisk().getContractParameter().getLabel();
        Double size = rp.getPositionRisk().getValue().doubleValue();
        Double fx = DbUtils.fxRate(rp, getCurrencyRates());
        if (fx != null && fx != 1.0) {
            size = ContractEntry.convert(fx, size);
        }
        Expiry expiry = null;
        ContractParameterITF param = rp.getContractRisk().getContractParameter();
		// Only derivatives get an expiry, taken from the last trading date and passed through
		// ExpirySelector.orSpot. Other contracts go into the risk model with a null expiry.
		if (param.isDerivative()) {
        	Expiry date = rp.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.LAST_TRADING_DATE);
        	expiry = ExpirySelector.orSpot(date);
        }
        // Stores both the raw position size and the converted value.
        riskModel.put(key, conId, expiry, label, rp.getPositionSize(), size);
    }

    /** Refreshes the position: the risk model takes it and, once resolved, the position store and the aggregation model, which recomputes */
    protected void refreshPosition (RiskPositionITF rp) {
        // The risk model always takes the position. The store and the aggregation model are
        // touched only when the contract is resolved or pending, and refreshContract runs before
        // update.
        addPosition(rp);
        ContractID conId = rp.getContractRisk().getContractParameter().getConid();
        if (!containsResolved(conId)) return;
        tracker.updatePosition(rp);
        BaseAggregationModel model = getAggregationModel();
        if (model == null) return;
        model.refreshContract(conId);
        model.update();
    }
    
    /* -----------------------
     *     Model resolvers
     * ----------------------- */
    
    /**
     * Stores a price in the database
     * @param price value to be stored
     * @param conId price contract
     * @param scope account scope
     */
	public void updatePrice (Double price, ContractID conId, AccountScope scope) {
		RiskDatabase db = getDbAccess();
		if (db == null) return;
		// Sends one value change per account scope that the owner derives from the given scope.
		for (AccountScope rows : getOwner().scopesOf(scope))
			db.notifyValueChange(getOwner(), price, conId, getOwner().getName(), rows, getTabCategory());
	}
    
    /**
     * Queue a position chain in the database
     * @param chain Message to propagate to db
     */
    public void addPositionChain (com.solvirix.riskNav.db.rdbms.ComboPositionKey chain) {

        // Requires database access: there is no null check here.
        getDbAccess().getDispatcher().postBondTabUpdate(chain, getTabCategory());
    }
    
    /** @return low-level service of open GUI */
    public RiskNavContext getNotifier() {
    	// Sub-groups report through the notifier of their main group.
    	return owner.isSubGroup() ?
    		owner.getMainGroup().getNotifier() :
    		owner.getNotifier();
    }

	@Override
	public String toString()
	{
		// Example: for category C with 3 resolving, 1 failed and 10 resolved positions, name X and
		// limited set, the result is "PP[C RG3;FD1;RD10|X/Limited]".
		StringBuilder sb = new StringBuilder(portfolioName.length() + 30);
		sb.append("PP[").append(category);
		sb.append(" RG").append(resolvingLabels.size()).append(";");
		sb.append("FD").append(failedPositions.size()).append(";");
		sb.append("RD").append(resolvedPositions.size());
		sb.append("|").append(portfolioName);
		if (limited) sb.append("/Limited");
		if (owner == null) sb.append("/DESTROYED");
		sb.append("]");
		return sb.toString();
	}

    @Override 
    public Map<ContractID, String> getMissingScans() {
    	Portfolio rp = getOwner();
		// Reports nothing while the owner is gone or suspended, or while a sub-group still has
		// pending positions.
		if (rp == null || rp.isSuspended() || 
			(rp.isSubGroup() && rp.getPendingCount () > 0)) return null;
		HashMap<ContractID, String> ret = new HashMap<>();
		TpsRegistry scanner = Messages.getTpsRegistry ();
		// In this method "limited" means the owner is a sub-group. In that case the owner's name
		// selects the account group for the scan lookup; otherwise the group is null.
		boolean isLimited = getOwner().isSubGroup();
		boolean isStale = getOwner().isStale();
		String accountGroup = isLimited ? getOwner().getName() : null;
		Consumer<ContractID> insertion = conId -> { // collects inline modifications
			addIfMissing (ret, scanner, isLimited, isStale, accountGroup, conId); 
		};
		resolvedPositions.forEachContract(insertion);
		// Returns null rather than an empty map when no resolved contract lacks a scan.
		return ret.size() > 0 ? ret : null;
    }

	private void addIfMissing (HashMap<ContractID, String> map, 
		TpsRegistry scanner, boolean isLimited, boolean isStale, String accountName, ContractID conId) {
		// Contracts that the store does not hold are skipped.
		if (!hasPosition (conId)) return;
		TpsContract most_recent_scan = null;
		try {
			most_recent_scan = scanner == null ? null : scanner.find(accountName, getOwner().getName(), conId);
		} catch (ScenarioNotFoundException ex) { } // lookup failures are ignored
		if (most_recent_scan == null) return;
		boolean missing;
		// Sub-groups need a group scan, or a stale group scan when the owner is stale. Other
		// owners need a plain scan. The entry is keyed by the scan's own conid and label.
		if (isLimited) {
			missing = isStale ? !most_recent_scan.hasStaleGroupScan() : !most_recent_scan.hasGroupScan();
		} else {
			missing = !most_recent_scan.hasScan();
		}
		if (missing) map.put (most_recent_scan.getConid(), most_recent_scan.getLabel()); 
	}
	@Override 
    public boolean isScenarioVisible (ContractID conId, VolatilityScenario tab) {
    	Portfolio rp = getOwner();
		final TpsRegistry registry = Messages.getTpsRegistry ();
		// Without a registry, or with a missing or suspended owner, no scenario is visible.
		if (registry == null) return false;
		if (rp == null || rp.isSuspended()) return false;
		final boolean isLimited = getOwner().isSubGroup();
		final boolean isStale = getOwner().isStale();
		final String dataSource = isLimited ? getOwner().getName() : null;
		// A null conid or INVALID_CONID means no single contract is selected, so the underlying
		// filter in checkScenario is skipped.
		final boolean isSingleContractSelection = conId != null && !ContractID.INVALID_CONID.equals(conId); 
		return resolvedPositions.anyContractMatches(changed -> 
			checkScenario(registry, dataSource, isSingleContractSelection, conId, isLimited, isStale, tab, changed));
    }

	private boolean checkScenario(TpsRegistry registry, String accountName, boolean isSingleContractSelection,
		ContractID conId, boolean isLimited, boolean isStale, VolatilityScenario tab, ContractID changed) {
		// The checks run in order: the contract is held, a scan record exists, and its underlying
		// matches the single selection. Only then is the scan state judged.
		if (!hasPosition (changed)) return false;
		TpsContract most_recent_scan = null;
		try {
			most_recent_scan = registry.find(accountName, getOwner().getName(), changed);
		} catch (ScenarioNotFoundException ex) { LogWriter.Debug(this, ex); }
		if (most_recent_scan == null) return false;
		if (isSingleContractSelection && !most_recent_scan.getUnderlyingConid().equals(conId)) return false;
		// For sub-groups the answer depends only on whether the group scan (or stale group scan)
		// is missing.
		if (isLimited) {
			return !(isStale ? most_recent_scan.hasStaleGroupScan() : most_recent_scan.hasGroupScan());
		}
		// Otherwise a missing plain scan always counts as true. With a plain scan present, only
		// the CoordinatedScenario2 tab checks further, and it is true when the coordinated scan is
		// missing.
		if (!most_recent_scan.hasScan()) return true;
		if (tab != VolatilityScenario.CoordinatedScenario2) return false;
		return !most_recent_scan.hasCoordinatedScan();
	}
    
	@Override
	public boolean hasPosition (ContractID conId) {
		return tracker.hasPosition (conId);
	}

	@Override
	public boolean hasContract(ContractID conId) {
    	return tracker.hasContract (conId);
	}

	@Override
	public NavContext getParentContext () {
        Portfolio rp = getOwner();
        // Returns null when the owner is gone or has no parent context.
        if (rp == null || !rp.hasParentContext()) return null;
        return getByStore (getOwner().getParentContextStore());
	}
	/** @return portfolio for secondary set */
	public NavContext getSecondaryPortfolio () {
        Portfolio rp = getOwner();
        // Dereferences the owner without a null check.
        if (!rp.hasSecondary()) return null;
        return getByStore (getOwner().getSecondary());
	}

    /**
     * For an ordinary owner this returns the secondary store's tab of the same category. A
     * sub-group goes through the secondary's volatility tab, then through the store for its own
     * OSA type. It gets null when either is missing or when its OSA type is null.
     */
    private NavContext getByStore (Portfolio secondary) {
    	if (secondary == null) return null; 
        if (getOwner().isSubGroup()) {
			OsaPortfolio groups = secondary.getPortfolios().findVolatilityTab(getTabCategory());
    		if (groups == null) { // no contract set for this category
				// A missing volatility tab is expected when either side is suspended or limited.
				// Any other case logs a warning with a stack trace before returning null.
				if (secondary.isSuspended() || isSuspended() || isLimitedMode() || secondary.isLimited()) return null;
	    		LogWriter.Warn("ProductPortfolioSupportsOsa: null.",	
						getOwner().getName(), this, "Category: " + getTabCategory(), "po: " + secondary,
						new Exception ("Stack trace"));
				return null;
    		}
    		NavContext pp = null;
    		OsaType type = getOwner().getOsaType();
    		if (type != null) {
				secondary = groups.getStore (type);
				if (secondary == null) return null;
                pp = secondary.getPortfolios().findTab(getTabCategory());
    		}
            return pp;
        }
		return secondary.getPortfolios().findTab(getTabCategory());
	}
    
	@Override
	public boolean isDirty () {
		RiskDatabase db = getDbAccess();
		if (db == null) return false;
    	// Dirty means the database still holds positions for this owner and category.
    	return getDbAccess().hasPositions (getOwner().getName(), getTabCategory());
	}
	@Override
	public List<IaTraderIf.Pos> getPositions () {
		RiskDatabase db = getDbAccess();
		// Without database access an empty list is returned rather than null.
		if (db == null) return new ArrayList<>(0);
    	return getDbAccess().getPositions (getOwner().getName(), getTabCategory());
	}

	/** @return true if the combo is known as empty */
	public boolean isComboPosition (ContractID conid) {
		return comboPositions.contains (conid);
	}
	
    @Override
	public boolean isReady() {
		// Ready once any empty combo position is known.
		return !comboPositions.isEmpty();
	}

	public boolean isRefreshing(ContractID conId) {
    	// True when any combo's ultimate underlying equals the given conid, so the argument is an
    	// underlying id rather than a position's own contract.
    	return comboPositions.copyOfValues().values().stream().
    			anyMatch(observed -> matchesContract(conId, observed));
	}

	public boolean matchesAlarm (AlarmKey alarmContract) {
		TpsRegistry registry = Messages.getTpsRegistry ();
		if (registry == null) return false;
		// A combo matches in two stages. First the alarm must apply to its combo id and registry
		// contract, then the alarm's account scope must include the combo's category.
		return comboPositions.stream().
			filter(pos -> alarmMatches(alarmContract, registry, pos)).
			anyMatch(pos -> alarmMatches(alarmContract, pos));
	}

	public String[] getAccountNamesArray () {
		// Applies the tracker's name and row functions to the contracts of the combo set.
		return comboPositions.applyToContracts(accountNames).
				toArray(new String[0]);
	}
	
	@Override
	public List <String> getFilterNames() {
		return comboPositions.applyToContracts(underlyingNames);
	}

	public Underlying[] getPositionRowsArray() {
		return comboPositions.applyToContracts(positionRows).
				toArray(new Underlying[0]);
	}

	/** @return underlying rows of the resolved positions */
	@Override
	public List<Underlying> getRows (Account mode, ModelSelection expiry) {
		// Resolved contracts are streamed into the tracker's row filter along with the mode and
		// expiry selection.
		return resolvedPositions.applyToContracts(
				contracts -> filterModels(mode, expiry, contracts));
	}

	@Override
	public boolean isRefreshing() {
		// The tab refreshes when it is the owner's selected category, or when the selected
		// category is PnL, MarginNotes or MarginSensitivity. A null owner gives a null category,
		// so only the first test could apply, and it is false.
		RiskNavConstants.TabCategory par = owner != null ? owner.getSelectedCategory () : null;
		return isCurrentCategory () || 
        	RiskNavConstants.TabCategory.PnL.equals(par) ||
        	RiskNavConstants.TabCategory.MarginNotes.equals(par) || 
        	RiskNavConstants.TabCategory.MarginSensitivity.equals(par);

	}

    /** @return true while the tab takes updates: see isRefreshing */
    public boolean isEnabled() {
        // Same result as isRefreshing.
        return isRefreshing();
    }

    public boolean isCurrentCategory() {
    	RiskNavConstants.TabCategory par = owner != null ? owner.getSelectedCategory () : null;
		// equals with a null argument yields false, so a destroyed portfolio is never current.
		return getTabCategory ().equals(par);
	}
    
	/** @return null if owner is not yet initialized */
	protected Flag getFlag () {
		// Sub-groups use the main group's flag. The result is null when the owner or its main
		// group is missing.
		if (owner == null) return null;
        Portfolio rp = owner.isSubGroup() ?
			owner.getMainGroup() : owner;
		if (rp == null) return null;
		return rp.getFlag();
	}

	protected CurrencyRates getCurrencyRates () { return rates; }

	/** Remove all matching combo positions */
	public void removeIf (Predicate<ComboPositionKey> test) {
		// Removes only from the combo set; the other sets keep matching keys.
		comboPositions.removeMatching(test);
	}

    /* ---------------------------------------------------------------
     * helpers
     * --------------------------------------------------------------- */

    private List filterModels (Account mode, ModelSelection expiry,
    		Stream<ContractID> sourceConIds) {
    	// The stream is passed on to the tracker, which builds the rows.
    	return tracker.getRows(mode, expiry, sourceConIds);
    }

    // helper to enable filtering/fetching method references defined above
    private static boolean alarmMatches (AlarmKey alarmContract,
            ComboPositionKey holding) {
		// Account stage of matchesAlarm: the alarm's scope must include the position's category.
		return alarmContract.getAccountScope ().includes (holding.getCategory());
	}

    // helper to enable filtering/fetching method references defined above
    private static boolean alarmMatches (AlarmKey alarmContract,
            TpsRegistry registry, ComboPositionKey holding) {
        // Contract stage: the registry resolves the position's conid, and the alarm judges it
        // together with the combo id.
        return alarmContract.appliesTo (holding.getComboConId(), registry.getContract(holding.getConid()));
	}
	
    // helper to enable filtering/fetching method references defined above
    private static boolean matchesContract(final ContractID f, final ContractID c) {
    	// Argument order follows the call site: f is the requested conid and c is the observed
    	// underlying.
    	return c.equals(f);
    }
    
    private void onContractUpdate(BaseAggregationModel model, ContractID conId) {
	    // This portfolio's own aggregation model is expected to exist; the secondary one may be
	    // null.
	    getAggregationModel().select(conId);
	    if (model != null) model.select(conId);
    }
    
	static IndexedPositionSet getPendingSet (ProductPortfolio ppp) {
		// Returns the live set, so changes made by callers in this package act directly on this
		// portfolio.
		return ppp.pendingPositions;
	}
	
	static IndexedPositionSet getNotifiedSet (ProductPortfolio ppp) {
		// Returns the live resolved set rather than a copy.
		return ppp.resolvedPositions;
	}
}
