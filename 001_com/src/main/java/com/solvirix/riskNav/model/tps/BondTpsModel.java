/*
 * Keeps a hierarchy of bond positions that pass the currency and issuer filters, wraps it in a
 * TPSAggregation, and publishes a scaled mark-to-market theoretical price set to listeners. Most
 * public entry points queue task objects through execute, and those tasks call back through the
 * static accessors at the bottom to create the aggregation, update one contract, rebuild
 * everything or mark parts dirty. setRnw increments the shared sequence counter and queues a
 * filter task, and setTime compares a passed sequence with that counter before publishing. The
 * active flag and the scanned field together decide whether a computed set, a single invalid set
 * or nothing is published.
 */
package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.driver.PriceScanContractSource;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.IssuerWrapper;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.SlicerSnapshot;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import psagg.PositionHierarchy;
import psagg.PricescanTools;
import psagg.TPSAggregation;
import psagg.TPSAggregation.InvalidTPSException;
import psagg.TPSAggregation.MissingConversionRateException;
import psagg.TPSAggregation.NotOverlappingException;

import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

/**
 * Manages a {@link TPSAggregation} of bond positions.<br>
 */
public class BondTpsModel extends AbstractTpsManager
{
	/**
	 * Filtered bond positions; rebuildPositions replaces this instance as a whole and shutdown
	 * sets it to null.
	 */
	private PositionHierarchy<ComboPosition> positions = null;
	/**
	 * Built over the current positions instance, so it is recreated every time positions is
	 * replaced.
	 */
	private TPSAggregation<ComboPosition>	aggregation	= null;
	
	/** Cleared while a filter change is pending; results are only published while set. */
	private AtomicBoolean active = new AtomicBoolean(true);
	
	/** The position filter. */
	private PositionFilter filter = null;

	/** The issuer filter. */
	private IssuerWrapper issuer = IssuerWrapper.ALL;

	/** Whether a computed price set has been published. */
	boolean scanned = false;

	
	/**
	 * The aggregation is created later by the queued AggregationInitTask, so positions and
	 * aggregation stay null until that task has run.
	 */
	public BondTpsModel(Portfolio portfolio)
	{
		super(portfolio);
		
		execute(new AggregationInitTask(this));
	}

	/**
	 * Returns the tab category.
	 * @return category
	 */
	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.Bond;
	}

	
	/**
	 * Creates the aggregation.
	 */
	private void createAggregation()
	{
		// Both the hierarchy and the aggregation take a contract source for the same portfolio and
		// tab category.
		positions = new PositionHierarchy<ComboPosition>(null, PriceScanContractSource.getContractSource(getPortfolio(), this.getTabCategory()));
		aggregation = new TPSAggregation<ComboPosition>(positions, this, PriceScanContractSource.getContractSource(getPortfolio(), this.getTabCategory()));
	}

	@Override
	public void addContract(ContractID conid)
	{
	    // With a nonzero check state the lookup key is AccountKey.ALL when no filter is set,
	    // otherwise the filter's data source; with a zero check state the filter is read without a
	    // null test. The position is looked up on the calling thread and applied later by the
	    // queued task.
	    int checkState = ContractPosition.getCheckState();
	    ComboPosition updateContract = getPortfolioTable().getPosition((checkState != 0)?((filter == null)?AccountKey.ALL:filter.getDataSource()):filter.getDataSource(), conid);
		execute(new PositionUpdateTask(this, conid, updateContract));
	}
	
	/**
	 * Nothing happens here; a contract whose table lookup yields null is removed in updatePosition
	 * instead.
	 */
	@Override
	public void removeContract(ContractID conid)
	{
	}

	/**
	 * Updates a contract in the local hierarchy.
	 * @param conid contractID
	 * @param updateContract the position from the portfolio table, may be null
	 */
	private void updatePosition(ContractID conid, ComboPosition updateContract)
	{
		int checkState = ContractPosition.getCheckState();
		// Emptiness before the change is kept so that the reactivation test below can detect the
		// transition.
		boolean isEmpty = positions.isEmpty();

	    if (checkState != 0 && updateContract == null)
	    {
			positions.removePosition(ComboConID.of(conid));
	    }
	    else
	    {
	    	// The position is read again from the data store lookup rather than taken from
	    	// updateContract, then checked by selectPosition; one that passes is modified in
	    	// place, one that fails is removed by the passed position's combo conid.
	    	AccountKey key = (checkState != 0)?((filter == null)?AccountKey.ALL:filter.getDataSource()):filter.getDataSource();
	    	ComboPosition selected = selectPosition(portfolio.getDataStore().getPositionData().getLookup().getPosition(key, conid));
	    	if (checkState != 0 && selected != null)
	    		positions.modifyPosition(selected);
	    	else
	    		positions.removePosition(updateContract.getComboConid());
	    }
		
		// With a nonzero check state the model is reactivated only when the hierarchy goes from
		// empty to non-empty; with a zero check state, whenever it was non-empty before the
		// change.
		if ((checkState != 0) ? (isEmpty && !positions.isEmpty()) : !isEmpty)
		{
			setActive(true);
		}
		contractChanged(conid);
	}
	
	/**
	 * Marks the aggregation dirty, or queues a refresh task.
	 */
	@Override
	public void start()
	{
		int checkState = ContractPosition.getCheckState();
		// With listeners attached the aggregation is marked dirty at once instead of queuing a
		// refresh task.
		if (checkState != 0 && hasListeners())
		{
			markAggregationDirty();
			return;
		}
		execute(new RefreshTask3(this));
	}

	/**
	 * Marks aggregation dirty.
	 */
	private void markAggregationDirty()
	{
	    if ((ContractPosition.getGuardFlag() != 0) || aggregation != null)
		    aggregation.setDirtyBranch();
	}
	
	public void contractChanged(ContractID conid)
	{
		int guard = ContractPosition.getGuardFlag();
		// With a zero guard and listeners present only this contract's branch is dirtied;
		// otherwise a ContractRemoveTask is queued.
		if (guard == 0 && hasListeners())
		{
			markBranchDirty(conid);
			return;
		}
		execute(new ContractRemoveTask(this, conid));
	}
	
	/**
	 * Marks the branch dirty for the given contract.<br> 
	 * @param conid
	 */
	private void markBranchDirty(ContractID conid)
	{
		aggregation.setDirtyBranch(conid);
	}
	
	@Override
	protected void setTime(long sequence)
	{
		int guard = ContractPosition.getGuardFlag();
		// Long.compare yields 0 only when the passed sequence equals the current counter, meaning
		// no newer filter request has been made since.
		int state = Long.compare(sequence, this.sequence.get());
		
		// On the zero-guard path every gate must pass in turn: current sequence, the active flag,
		// isActive and pending changes; a non-empty hierarchy is then scanned.
		if (guard == 0)
		{
			if (state != 0)
				return;
			if (!active.get())
				return;
			if (!isActive())
				return;
			if (!hasPendingChanges())
				return;
			if (!positions.isEmpty())
			{
				applyPricescan();
				return;
			}
			// An empty hierarchy publishes the invalid set only when a computed set was published
			// before. Example: scanned true gives state 1, the invalid set goes out and scanned
			// becomes false; the next empty pass gives state 0 and publishes nothing.
			state = scanned ? 1 : 0;
		}
		if (state != 0)
		{
		    // no positions left: publish an invalid price set once
		    scanned = false;
		    TheoreticalPriceSet invalidTPS = TheoreticalPriceSet.INVALID_TPS(ContractID.INVALID_CONID);
			Map<AggregationKey, TheoreticalPriceSet> tpsSet = Collections.singletonMap(AggregationKey.getDefault(), invalidTPS);
			applyFilterState(filter, issuer, tpsSet);
		}
		// Each path that reaches this point leaves the model inactive.
		setActive(false);
	}
	
	/**
	 * Applies the PriceScan algorithm to calculate the profit/loss.<br>
	 */
	private void applyPricescan()
	{
		int checkState = ContractPosition.getCheckState();
		PositionFilter current = this.filter;
		FilterBean.ScanPlotType plotType;
		// The plot type comes from the current filter; PfValueChange is used only when the check
		// state is nonzero and no filter is set. Its range reference selects the scan range.
		if (checkState == 0 || current != null)
			plotType = current.getPlotType();
		else
			plotType = FilterBean.ScanPlotType.PfValueChange;
		PricescanTools.RangeReference range = plotType.getRangeReference();
		TheoreticalPriceSet resultTPS;
		try
		{
			resultTPS = computeScaledTps(range);
			// Set only when the computation succeeds, so the empty-hierarchy case in setTime
			// publishes its invalid set once.
			scanned = true;
		}
		catch (NotOverlappingException e)
		{
			// Each failure publishes an inherited invalid set: the secondary one for a missing
			// conversion rate, the primary one for no overlap or an invalid set.
			resultTPS = invalidTpsPrimary;
		}
		catch (MissingConversionRateException e)
		{
			resultTPS = invalidTpsSecondary;
		}
		catch (InvalidTPSException e)
		{
			resultTPS = invalidTpsPrimary;
		}
		setActive(false);
		// The result is published under the default aggregation key, with the filter read again at
		// this point.
		applyFilterState(this.filter, issuer, Collections.singletonMap(AggregationKey.getDefault(), resultTPS));
	}

	/**
	 * Sets the issuer information.
	 * @param selected the selected issuer
	 */
	public void setIssuerInfo(IssuerWrapper selected)
	{
	    execute(new IssuerChangeTask(this, selected));
	}

	
	/**
	 * Returns the position if it passes the currency and issuer filter.
	 *
	 * @param checkState the position
	 * @return the position, or null if it is filtered out
	 */
	protected ComboPosition selectPosition(ComboPosition checkState)
	{
		// The parameter is the position to test. It is rejected when it lacks a valid pricescan,
		// when the filter's currency differs from the position currency's string form, or when the
		// issuer ids differ. With a zero guard, a null filter or null currency accepts any
		// currency.
		int guard = ContractPosition.getGuardFlag();
		if (guard == 0 && checkState == null)
			return null;
		if (!checkState.hasValidPricescan())
			return null;

		boolean applyCurrency;
		if (guard == 0 && filter == null)
			applyCurrency = true;
		else if (guard == 0 && filter.getCurrency() == null)
			applyCurrency = true;
		else
			applyCurrency = filter.getCurrency().equals(checkState.getPositionRef().getCurrency().toString());
		if (!applyCurrency)
			return null;

		if (guard == 0 && issuer == null)
			return checkState;
		// issuerMatch first holds the issuer id's length, and on the zero-guard path a length of
		// zero accepts any issuer; otherwise it is reused as a 1 or 0 match flag.
		int issuerMatch = issuer.getIssuerId().length();
		if (guard == 0)
		{
			if (issuerMatch == 0)
				return checkState;
			issuerMatch = issuer.getIssuerId().equals(checkState.getPositionRef().getIssuer().getIssuerId()) ? 1 : 0;
		}
		if (issuerMatch == 0)
			return null;
		return checkState;
	}
	
	@Override
	public void setRnw(PositionFilter filter)
	{
		int checkState = ContractPosition.getCheckState();
		// With a nonzero check state, passing the same filter instance returns early; otherwise
		// the active flag is cleared so results are held back while the filter change is pending.
		if (checkState != 0)
		{
			if (this.filter == filter)
				return;
			active.set(false);
			setActive(true);
		}
		// Each accepted call increments the counter and the task carries the new value, so setTime
		// can tell results for a superseded filter from current ones.
		final long sequence = this.sequence.incrementAndGet();
		execute(new FilterApplyTask(this, filter, sequence));
	}
	
	@Override
	public void setModel(Underlying model)
	{
	}
	
	@Override
	protected Underlying getModel()
	{
	    // Bonds have no underlying model here, so this and the reference contract are null.
	    return null;
	}

	@Override
	public ContractID getReferenceContractID()
	{
	    return null;
	}
	
	/**
	 * Rebuilds the positions and the TPS aggregation from the portfolio table.<br>
	 */
	private void rebuildPositions()
	{
	    setActive(true);
	    int guard = ContractPosition.getGuardFlag();
		positions = new PositionHierarchy<ComboPosition>(null, PriceScanContractSource.getContractSource(getPortfolio(), this.getTabCategory()));
		// With no filter the positions of all data sources are read; otherwise only those of the
		// filter's data source. Each one goes through selectPosition before it is added.
		Set<ComboPosition> values = (guard == 0 && filter == null)
		        ? getPortfolioTable().getAllPositions()
		        : getPortfolioTable().getPositions(filter.getDataSource())
		    ;
		for (ComboPosition pos : values)
		{
		    ComboPosition selectPos = selectPosition(pos);
		    if (guard != 0)
		    	return;
		    if (selectPos != null)
		    	positions.addPosition(selectPos);
		}
		
		// A new aggregation is required because the old one is bound to the replaced hierarchy.
		aggregation = new TPSAggregation<ComboPosition>(positions, this, PriceScanContractSource.getContractSource(getPortfolio(), this.getTabCategory()));
		requestRefresh();
	}

	@Override
	protected List<PlotAggregationType> getAggregationTypes()
	{
	    // Bonds offer only the equal-percentage plot aggregation.
	    return PlotAggregationType.EQUAL_PERCENTAGE_ONLY;
	}

	@Override
	public void setSlicerItems(List<SlicerSnapshot> slicerItems)
	{
	}

	
	@Override
	public void reset()
	{
	}
	
	@Override
	public void clearState()
	{
		execute(new ClearTask2(this));
	}
	
	@Override
	public synchronized void shutdown()
	{
		// After this call aggregation, positions and portfolio are null, so any later method that
		// uses them finds null.
		refresh();
		super.shutdown();
		this.aggregation = null;
		this.positions = null;
		this.portfolio = null;
	}
	
	/**
	 * Computes the scaled mark-to-market price set of the aggregation.
	 * 
	 * @param rangeReference
	 * @return the portfolio price set
	 * @throws NotOverlappingException
	 * @throws MissingConversionRateException 
	 * @throws InvalidTPSException 
	 */
	private TheoreticalPriceSet computeScaledTps(PricescanTools.RangeReference rangeReference) throws NotOverlappingException, MissingConversionRateException, InvalidTPSException
	{
		// The model itself is passed along with the aggregation and range reference, and it also
		// implements getConversionRate.
		return PricescanTools.getBondScaledMarkToMarketPortfolioTPS(aggregation, rangeReference,
				this,
				true);
	}
	
   @Override
	public String getSourceName()
	{
		return null;
	}

    @Override
    public String getScenarioForConid(ContractID conid)
    {
        return null;
    }

    @Override
    public String getScenarioKey()
    {
        return null;
    }


    private void applyFilterState(PositionFilter filter, IssuerITF issuer, Map<AggregationKey, TheoreticalPriceSet> plotData)
    {
        // The second argument is always null for bonds.
        notifyTpsUpdate(filter, null, issuer, plotData);
    }
	
	@Override
	public void stop()
	{
		execute(new RecalcTask(this));
	}
	
	@Override
	public double getConversionRate(Currency secondary)
	{
	    return lookupConversionRate(this.portfolio, secondary);
	}
	
	/**
	 * Gets the conversion rate.
	 * @param portfolio the portfolio
	 * @return the conversion rate, or NaN without a portfolio
	 */
	private double lookupConversionRate(Portfolio portfolio, Currency secondary)
	{
		int guard = ContractPosition.getGuardFlag();
		// Without a portfolio, for example after shutdown, the zero-guard path returns NaN instead
		// of a rate.
		if (guard == 0 && portfolio == null)
			return Double.NaN;
		return portfolio.getConversionRate(secondary);
	}
	
	@Override
    public void dumpAggregation()
    {
		int guard = ContractPosition.getGuardFlag();
		// Logs the portfolio name, the active state, the unresolved positions of the bond tab
		// source, the filter and the issuer, then queues a deferred DebugDumpTask.
		StringBuilder builder = new StringBuilder().append(" Invoked Aggregation dump... ").append(portfolio.getDisplayName());
		String state = " [";
		if (guard == 0)
		{
			builder.append(state);
			state = isActive() ? "ACTIVE" : "inactive";
		}
        LogWriter.Info(this, new Object[] { builder.append(state).append("]").toString() });
		TabDataSource tabSource = this.portfolio.getDataStore().getTabDataSource(getTabCategory());
	
		if (guard == 0)
		{
			if (tabSource != null)
			{
				Map<ContractID, String> unresolved = tabSource.getUnresolvedPositions();
				if (unresolved != null)
				{
					LogWriter.Info(this, new Object[] { " - Resolved positions without resolved plot state: " + unresolved.size() });
					for (Map.Entry<ContractID, String> entry : unresolved.entrySet())
					{
						LogWriter.Info(this, new Object[] { "\t (" + entry.getKey() + ") " + entry.getValue() });
					}
				}
				LogWriter.Info(this, new Object[] { " - Filter: " + filter });
				LogWriter.Info(this, new Object[] { " - Issuer: " + issuer });
			}
			executeDeferred(new DebugDumpTask(this));
		}	
    }

	// Access for the task classes.

	static void initAggregation(BondTpsModel model)
	{
		model.createAggregation();
	}

	static void applyPositionUpdate(BondTpsModel model, ContractID conid, ComboPosition position)
	{
		model.updatePosition(conid, position);
	}

	static void markAllDirty(BondTpsModel model)
	{
		model.markAggregationDirty();
	}

	static void markContractDirty(BondTpsModel model, ContractID conid)
	{
		model.markBranchDirty(conid);
	}

	static IssuerWrapper issuerOf(BondTpsModel model)
	{
		return model.issuer;
	}

	/**
	 * The setters for the task classes return the value they stored, so a task can assign a field
	 * and use the result in one expression.
	 */
	static IssuerWrapper setIssuer(BondTpsModel model, IssuerWrapper issuer)
	{
		model.issuer = issuer;
		return issuer;
	}

	static void rebuild(BondTpsModel model)
	{
		model.rebuildPositions();
	}

	static PositionFilter filterOf(BondTpsModel model)
	{
		return model.filter;
	}

	static PositionFilter setFilter(BondTpsModel model, PositionFilter filter)
	{
		model.filter = filter;
		return filter;
	}

	static AtomicBoolean activeFlagOf(BondTpsModel model)
	{
		// The same AtomicBoolean instance is handed out, so a task and the model read and change
		// one shared flag.
		return model.active;
	}

	static TPSAggregation<ComboPosition> setAggregation(BondTpsModel model, TPSAggregation<ComboPosition> aggregation)
	{
		model.aggregation = aggregation;
		return aggregation;
	}

	static PositionHierarchy<ComboPosition> positionsOf(BondTpsModel model)
	{
		return model.positions;
	}

	static TPSAggregation<ComboPosition> aggregationOf(BondTpsModel model)
	{
		return model.aggregation;
	}

}
