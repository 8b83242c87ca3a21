package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.util.RiskNavConstants;

import java.util.List;
import java.util.Map;
import java.util.Set;

import riskenv.IaTraderIf;

import riskpstp.DynPsConstants;

/** Context of a portfolio tab: its owner portfolio, contracts, positions and display settings. */
public interface NavContext {

	/**
	 * Whether the context's data has been loaded.
	 */
	public boolean isLoaded();

	public boolean hasPositions();

	public boolean isResolving();

	public com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel getAggregationModel();

	/**
	 * Returns the tab's position store.
	 */
	public PortfolioStore getPortfolioStore();

	/** Returns the column model for this context. */
	public TabDataSource getTabDataSource();

	/**
	 * Whether the tab holds a position for the contract.
	 */
	public boolean hasPosition(ContractID contractId);

	public boolean hasContract(ContractID contractId);

	public boolean isComboVisible(ComboConID comboId);

	public boolean isContractExpanded(ContractID contractId);

	/** Returns the parent context. */
	public NavContext getParentContext();

	/** Returns the Portfolio associated with this context. */
	public Portfolio getOwner();

	public boolean isContractHidden(ContractID contractId);

	public Map<ContractID, String> getContractNames();

	public Map<ContractID, String> getContractDescriptions();

	public Map<ContractID, String> getMissingScans();

	/**
	 * Whether the given volatility scenario is shown for the contract.
	 */
	public boolean isScenarioVisible(ContractID contractId, DynPsConstants.VolatilityScenario key);

	public com.solvirix.riskNav.model.theoreticalprice.PriceScanListener getPriceScanListener();

	/** Returns the plot slicer for this context.*/
	public com.solvirix.riskNav.view.plotslicer.PlotSlicer getSlicer();

	/**
	 * Replaces the selection with the given contract ids.
	 */
	public void setSelectedContracts(Set<ContractID> ids);

	/** Returns the category for this context. */
	public RiskNavConstants.TabCategory getTabCategory();

	public int getResolvedCount();

	/**
	 * Rows for the account filter and selection; each row is a model listener.
	 */
	public List<Underlying> getRows(Account filter, ModelSelection selection);

	public String[] getCellValues(Account filter, Underlying model);

	public List<String> getCellLabels(Account filter, Underlying model);

	/**
	 * When matchingOnly is set, only labels that match the filter are returned.
	 */
	public List<String> getCellLabelsFiltered(Account filter, Underlying model, boolean matchingOnly);

	public List<String> getFilterNames();

	/**
	 * True when the context has changes not yet reflected in its data.
	 */
	public boolean isDirty();

	public List<IaTraderIf.Pos> getPositions();

	public boolean isReady();

	public boolean isRefreshing();

	public int getFailedCount();

	public int getRiskModelSize();
}
