/*
 * Builds the product tabs of one portfolio and then serves as their combined NavContext. The
 * constructor picks categories from the portfolio's selection, its check-risk state and feature
 * flags. Every created tab shares one AggregatorExecutor, and each tab, together with the
 * executor, is registered in a single Destroyables collector. Queries fan out over the tabs as
 * any-match tests, sums or merged maps, or they are routed to one category's tab. When a category
 * has no tab, lookups fall back to this composite, whose own store and aggregation answers are
 * null. After destroy() the map is empty and the portfolio reference is null, so position and
 * readiness queries answer empty or false.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.Destroyable;
import com.ib.jolt.util.Destroyables;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.OsaSubscriptionModel;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.WorstCaseVarCache;
import com.solvirix.riskNav.model.theoreticalprice.AggregatorExecutor;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanListener;
import com.solvirix.riskNav.model.theoreticalprice.ScenarioPosition;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.ContractKey;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.view.plotslicer.PlotSlicer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import riskenv.IaTraderIf;

import riskpstp.DynPsConstants;

/**
 * Stands in as the PnL-category context above the per-category tabs; it owns every tab it creates
 * and releases them in destroy().
 */
public class CategoryTabs implements NavContext, Destroyable
{
	/**
	 * The tabs are created only here, so the set of categories is fixed for this object's life; a
	 * changed selection or feature flag needs a new instance.
	 */
	public CategoryTabs(final Portfolio context)
	{
		this.context = context;
		// without a selection every tab is a candidate, otherwise only the required category (all for volatility products)
		boolean forceAll_ = context.getSelection() == null;
		
		TabCategory requiredTab_ = null;
		// In check-risk mode or context, an unrestricted build keeps only the categories that
		// report check-risk support.
		final boolean checkVolatility = context.isCheckRiskMode() || context.isCheckRiskContext();
		if (!forceAll_)
		{
			requiredTab_ = context.getRequiredCategory();
			// A required volatility category widens the build to every category, but requiredTab
			// stays non-null, so shouldCreateTab still limits it to OSA-supported categories.
			forceAll_ = requiredTab_ == TabCategory.VolatilityProducts;
		}
		final boolean forceAll = forceAll_;
		final TabCategory requiredTab = requiredTab_;
		
		// The collector must exist before the executor, because the executor is handed the
		// collector when it is built.
		this.collector = Destroyables.newCollector();
		
		// One executor, named after the portfolio, is passed to every tab so that their
		// aggregation work runs through the same executor.
		final AggregatorExecutor aggregatorExecutor = new AggregatorExecutor(this.context.getPortfolioName(), collector);
		this.collector.add(aggregatorExecutor);
				
		if (shouldCreateTab(forceAll, requiredTab, checkVolatility, TabCategory.Equity))
		{
			final ContractCacheEquity tab = new ContractCacheEquity(context, aggregatorExecutor);
			tabsByCategory.put(TabCategory.Equity, tab);
			collector.add(tab);
		}
		
		// When the bond flag is set, no Bond tab is built, and Bond lookups fall back to this
		// composite.
		final boolean bondTabDisabled = FeatureFlags.isBondTabDisabled();
		if (!bondTabDisabled && shouldCreateTab(forceAll, requiredTab, checkVolatility, TabCategory.Bond))
		{
			final var bondModel = new BondRiskModel(context, aggregatorExecutor);
			tabsByCategory.put(TabCategory.Bond, bondModel);
			collector.add(bondModel);
		}

		if (shouldCreateTab(forceAll, requiredTab, checkVolatility, TabCategory.Forex))
		{
			final ForexTab tab = new ForexTab(context, aggregatorExecutor);
			tabsByCategory.put(TabCategory.Forex, tab);
			collector.add(tab);
		}
		
		if (shouldCreateTab(forceAll, requiredTab, checkVolatility, TabCategory.Commodity))
		{
			final ContractCacheTps tab = new ContractCacheTps(context, aggregatorExecutor);
			tabsByCategory.put(TabCategory.Commodity, tab);
			collector.add(tab);
		}

		if (shouldCreateTab(forceAll, requiredTab, checkVolatility, TabCategory.MoneyMarket))
		{
			final MoneyMarketTab tab = new MoneyMarketTab(context, aggregatorExecutor);
			tabsByCategory.put(TabCategory.MoneyMarket, tab);
			collector.add(tab);
		}
		
		if (shouldCreateTab(forceAll, requiredTab, checkVolatility, TabCategory.StructuredProducts))
		{
			final StructuredProductsTab tab = new StructuredProductsTab(context, aggregatorExecutor);
			tabsByCategory.put(TabCategory.StructuredProducts, tab);
			collector.add(tab);
		}

		// This return skips only the volatility tab, because it is the last step; any step added
		// after it would also be skipped when the flag is off.
		if (!FeatureFlags.isVolatilityTabEnabled())
			return;
		
		if (shouldCreateTab(forceAll, requiredTab, checkVolatility, TabCategory.VolatilityProducts))
		{
			final OsaPortfolio tab = createVolatilityTab(context, aggregatorExecutor);
			tabsByCategory.put(TabCategory.VolatilityProducts, tab);
			collector.add(tab);
		}
	}
	
	// Helper method to determine if a tab should be created
	private boolean shouldCreateTab(boolean forceAll, TabCategory requiredTab, boolean checkVolatility, TabCategory targetTab)
	{
		// Worked cases: no selection and no check-risk gives every category; required Equity gives
		// Equity alone, and only if Equity is OSA-supported; required VolatilityProducts gives
		// each OSA-supported category, further limited to check-risk ones in check-risk mode. A
		// selection whose required category is null builds no tab at all.
		if (requiredTab != null && !targetTab.isOsaSupported())
			return false;
		
		// Without forceAll, only the single required category can pass.
		if (!forceAll)
			return requiredTab == targetTab;
		
		if (!checkVolatility)
			return true;
		
		return targetTab.isCheckRiskSupported();
	}
	
	public ContractCacheEquity getEquityTab()
	{
		return (ContractCacheEquity) tabsByCategory.get(TabCategory.Equity);
	}
	
	public BondRiskModel getBondTab() 
	{
	    return (BondRiskModel) tabsByCategory.get(TabCategory.Bond);
	}

	public ForexTab getForexTab()
	{
		return (ForexTab) tabsByCategory.get(TabCategory.Forex);
	}
	
	public ContractCacheTps getCommodityTab()
	{
		return (ContractCacheTps) tabsByCategory.get(TabCategory.Commodity);
	}
	
	public MoneyMarketTab getMoneyMarketTab()
	{
		return (MoneyMarketTab) tabsByCategory.get(TabCategory.MoneyMarket);
	}
	
	public StructuredProductsTab getStructuredTab()
	{
		return (StructuredProductsTab) tabsByCategory.get(TabCategory.StructuredProducts);
	}
	
	public OsaPortfolio getVolatilityTab()
	{
		return (OsaPortfolio) tabsByCategory.get(TabCategory.VolatilityProducts);
	}
	
	/** Return all category tabs */
	public List<ProductPortfolio> getAllTabs()
	{
		// Returns a copy, so callers can change the list without touching the map; the order
		// follows the HashMap, not the category order.
		return new ArrayList<ProductPortfolio>(tabsByCategory.values());
	}
	
	public Stream<ProductPortfolio> tabStream()
	{
		// Each query that spans categories goes through this stream, so a category without a tab
		// is simply left out.
		return tabsByCategory.values().stream().filter(Objects::nonNull);
	}
	
	public List<OsaPortfolio> getVolatilityTabs()
	{
		return tabStream()
				.filter(OsaPortfolio.class::isInstance)
				.map(OsaPortfolio.class::cast)
				.collect(Collectors.toList());
	}
	
	/**
	 * When the category has no tab, the composite itself is returned. Callers that need a concrete
	 * tab must test the type, as findVolatilityTab does, or check for a null store.
	 */
	public NavContext getTabOrSelf(TabCategory tabCategory)
	{
		ProductPortfolio tab = tabsByCategory.get(tabCategory);
		
		return tab == null ? this : tab;
	}
	
	/**
	 * Like the other single-category accessors below, this only delegates to getTabOrSelf,
	 * findTab, findVolatilityTab or getOsaContext, so all of them resolve a category in the same
	 * way.
	 */
	public NavContext forCategory(TabCategory tabCategory)
	{
		return getTabOrSelf(tabCategory);
	}
	
	public NavContext getContext(TabCategory tabCategory)
	{
		return getTabOrSelf(tabCategory);
	}
	
	public NavContext getContextFor(TabCategory tabCategory)
	{
		return getTabOrSelf(tabCategory);
	}
	
	/** The scenario portfolio of the category's OSA of the given type, as the plots reset it */
	public Portfolio getOsaModel(TabCategory tabCategory, OsaType osaType)
	{
		return getOsaContext(tabCategory, osaType);
	}
	
	public ProductPortfolio findTab(TabCategory tabCategory)
	{
		return tabsByCategory.get(tabCategory);
	}
	
	public ProductPortfolio getProductPortfolio(TabCategory tabCategory)
	{
		return findTab(tabCategory);
	}
	
	public List<ProductPortfolio> getGroups()
	{
		return getAllTabs();
	}
	
	public BondRiskModel getBondModel()
	{
		return getBondTab();
	}
	
	public NavContext getNavContext(TabCategory tabCategory)
	{
		return getTabOrSelf(tabCategory);
	}
	
	public NavContext getDataSource(TabCategory tabCategory)
	{
		return getTabOrSelf(tabCategory);
	}
	
	public OsaPortfolio getOsaPortfolio(TabCategory tabCategory)
	{
		return findVolatilityTab(tabCategory);
	}
	
	public OsaPortfolio getContracts(TabCategory tabCategory)
	{
		return findVolatilityTab(tabCategory);
	}
	
	public OsaPortfolio getPortfolioTab(TabCategory tabCategory)
	{
		return findVolatilityTab(tabCategory);
	}
	
	public OsaPortfolio getOsaFor(TabCategory tabCategory)
	{
		return findVolatilityTab(tabCategory);
	}
	
	public OsaPortfolio getPortfolio(TabCategory tabCategory)
	{
		return findVolatilityTab(tabCategory);
	}
	
	public OsaPortfolio findScenario(TabCategory tabCategory)
	{
		return findVolatilityTab(tabCategory);
	}
	
	public OsaPortfolio get(TabCategory tabCategory)
	{
		return findVolatilityTab(tabCategory);
	}
	
	public List<OsaPortfolio> getAll()
	{
		return getVolatilityTabs();
	}
	
	public List<OsaPortfolio> getContractSets()
	{
		return getVolatilityTabs();
	}
	
	public OsaSubscriptionModel getOsaSubscription(TabCategory tabCategory)
	{
		return getPanel(tabCategory);
	}
	
	public Portfolio snapshotFor(TabCategory tabCategory, OsaType osaType)
	{
		return getOsaContext(tabCategory, osaType);
	}
	
	/** The position store of the volatility products tab, null without that tab */
	public TabDataSource getVolatilityLookup()
	{
		OsaPortfolio tab = getVolatilityTab();
		
		return tab == null ? null : tab.getTabDataSource();
	}
	
	/** Number of the portfolio's positions over every category */
	public int getPositionCount()
	{
		return getPositions().size();
	}
	
	/**
	 * Drops each tab's aggregation so that it is built again from the positions; the tabs stay in
	 * the map.
	 */
	public void releaseDetails()
	{
		tabStream()
			.map(ProductPortfolio::getAggregationModel)
			.filter(Objects::nonNull)
			.forEach(BaseAggregationModel::onRebuildRequested);
	}
	
	public List<OsaSubscriptionModel> getPanels()
	{
		return tabStream()
				.filter(OsaPortfolio.class::isInstance)
				.map(OsaPortfolio.class::cast)
				.map(OsaPortfolio::getOsaSubscriptionModel)
				.collect(Collectors.toList());
	}
	
	public OsaSubscriptionModel getPanel(TabCategory tabCategory)
	{
		// Null when the category has no tab or its tab is not an OsaPortfolio.
		OsaPortfolio tab = findVolatilityTab(tabCategory);
		
		return tab == null ? null : tab.getOsaSubscriptionModel();
	}
	
	/**
	 * A missing category resolves to this object, which is not a OsaPortfolio, so the result is
	 * null.
	 */
	public OsaPortfolio findVolatilityTab(TabCategory tabCategory)
	{
		NavContext tab = getTabOrSelf(tabCategory);
		
		return tab instanceof OsaPortfolio ? (OsaPortfolio) tab : null;
	}
	
	public Portfolio getOsaContext(TabCategory tabCategory, OsaType osaType)
	{
		NavContext tab = getTabOrSelf(tabCategory);
		
		// Null both when the category has no OSA tab and when that tab has no context of the given
		// OsaType.
		return tab instanceof OsaPortfolio ? ((OsaPortfolio) tab).getOsaContext(osaType) : null;
	}
	
	public List<Portfolio> getOsaContexts(TabCategory tabCategory)
	{
		// Walks every OsaType and keeps the non-null contexts, so a category without an OSA tab
		// yields an empty list, not null.
		return OsaType.VALUES.stream()
				.map(osaType -> getOsaContext(tabCategory, osaType))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
	}
	
	public void refreshAll()
	{
		tabStream()
			.map(ProductPortfolio::getAggregationModel)
			.filter(Objects::nonNull)
			.forEach(BaseAggregationModel::update);
	}
	
	@Override
	public void destroy()
	{
		// The collector releases the executor and the tabs. Clearing the map and the portfolio
		// reference afterwards makes later queries answer empty, false or null.
		collector.destroy();
		tabsByCategory.clear();
		context = null;
	}
	
	public boolean hasForexCurrency(Currency currency)
	{
		OsaPortfolio forexContractSet = findVolatilityTab(TabCategory.Forex);
		// False when the Forex category has no tab or when its tab is not an OsaPortfolio;
		// otherwise the answer comes from that tab's currency data.
		return forexContractSet == null ? false : forexContractSet.getCurrencyData().contains(currency);
	}
	
	public boolean hasAnyEntry()
	{
		return tabStream()
				.anyMatch(ProductPortfolio::hasPendingPositions);
	}
	
	public Set<ScenarioPosition> getAllPositions2()
	{
		// Collecting into a set merges positions that are equal across tabs.
		return tabStream()
				.flatMap(tab -> tab.getPortfolioStore().getAllPositions().stream())
				.collect(Collectors.<ScenarioPosition>toSet());
	}
	
	/** The account and contract of every position of the tabs */
	public Set<ContractKey> getContractKeys()
	{
		return tabStream()
				.flatMap(tab -> tab.getPortfolioStore().getContractKeys().stream())
				.collect(Collectors.toSet());
	}

	/** 
	 * Returns contractIds per issuerId with all their positions. Key issuerId is the issuerId for bond
	 * and finUlUnderid for others.
	 */
	public Map<String, Set<ContractID>> getContractIdsByIssuer()
	{
		Map<String, Set<ContractID>> contractIdsByIssuer = new HashMap<>();

		tabStream()     // for each product tab
			.flatMap(tab -> tab.getPortfolioStore().getAllPositions().stream())
			.forEach(pos -> addToIssuerMap(contractIdsByIssuer, pos));

		return contractIdsByIssuer;
	}

	/** The contracts per issuer, as the margin sensitivity request groups them */
	public Map<String, Set<ContractID>> groupContractsByIssuer()
	{
		return getContractIdsByIssuer();
	}
	
	public Set<ScenarioPosition> collectPositions()
	{
		return getAllPositions2();
	}
	
	private String getIssuerKey(ScenarioPosition pos) 
	{
		TpsContract tpsContract = pos.getContract();
		// For a bond the key is its issuer id; any other position is keyed by the string of its
		// generic ultimate underlying id. A bond and an equity on the same issuer therefore fall
		// under different keys.
		return tpsContract.getTabCategory() == TabCategory.Bond ? tpsContract.getBondDetails().getIssuerId()
				: pos.getGenericUltimateUnderid().toString();
	}

	private void addToIssuerMap(Map<String, Set<ContractID>> map, ScenarioPosition pos) 
	{
		String key = getIssuerKey(pos);
		// The set is created on the first position for a key. Because it is a set, two positions
		// with the same conid under one issuer add a single entry.
		if (!map.containsKey(key)) 
		{
			map.put(key, new HashSet<>());
		}
		map.get(key).add(pos.getConid()); // Add to the set associated with the key
	}
	
	public boolean hasMatchingEntry()
	{
		// The Bond tab is left out of this match, as it is from cell labels and rows.
		return tabStream()
				.filter(tab -> tab.getTabCategory() != TabCategory.Bond)
				.anyMatch(tab -> tab.getPortfolioStore().hasMatch());
	}

	@Override
	public TabCategory getTabCategory()
	{
		return TabCategory.PnL;
	}
	
	@Override
	public List<String> getFilterNames()
	{
		// Null names and each tab's own copy of the all-currencies label are removed before the
		// label is placed at the head.
		final List<String> result = Messages.prepend(RiskNavConstants.allCurrenciesLabel, 
				tabStream()
				.flatMap(t -> t.getFilterNames().stream())
				.filter(currencyName -> currencyName != null && !RiskNavConstants.allCurrenciesLabel.equals(currencyName)));
				
				return result;
	}
	
	@Override
	public String[] getCellValues(Account account, Underlying listener)
	{
		return DbUtils.toArray(getCellLabels(account, listener));
	}

	@Override
	public List<String> getCellLabels(Account account, Underlying listener)
	{
		return getCellLabelsFiltered(account, listener, false);
	}
	
	@Override
	public List<String> getCellLabelsFiltered(final Account account, final Underlying listener, final boolean withVol)
	{
		// The labels of the non-bond tabs are merged, repeats are removed, and the result is
		// sorted in natural String order, so the tab order does not matter.
		return tabStream()
				.filter(tab -> tab.getTabCategory() != TabCategory.Bond)
				.flatMap(tab -> tab.getCellLabelsFiltered(account, listener, withVol).stream())
				.distinct()
				.sorted()
				.collect(Collectors.toList());
	}
	
	@Override
	public List<Underlying> getRows(Account account, ModelSelection selection)
	{
		// Underlying.ALL is put first, and any tab row that is null, is itself the "all" row,
		// or is excluded is dropped.
		return Messages.prepend(Underlying.ALL,
				tabStream()
				.filter(tab -> tab.getTabCategory() != TabCategory.Bond)
				.flatMap(tab -> tab.getRows(account, selection).stream())
				.filter(model -> model != null && !model.isAll() && !model.isPlaceholder())
		);
	}
	
	@Override
	public Map<ContractID, String> getMissingScans()
	{
		// Maps are merged with putAll, so if two tabs report the same conid, the tab visited later
		// wins; that order follows the HashMap.
		final Map<ContractID, String> result = new HashMap<>();
		
		for (ProductPortfolio tab : getAllTabs())
		{
			final Map<ContractID, String> missing = tab.getMissingScans();
			// A tab with nothing missing answers null.
			if (missing != null)
			{
				result.putAll(missing);
			}
		}
		
		return result;
	}

	@Override
	public Map<ContractID, String> getContractNames()
	{
		final Map<ContractID, String> result = new HashMap<>();
		
		for (ProductPortfolio nav : getAllTabs())
		{
			final Map<ContractID, String> names = nav.getContractNames();
			// A null name map from a tab is tolerated.
			if (names != null)
			{
				result.putAll(names);
			}
		}
		
		return result;
	}
	
	@Override
	public boolean isScenarioVisible(ContractID conid, DynPsConstants.VolatilityScenario scenario)
	{
		return tabStream().anyMatch(tab -> tab.isScenarioVisible(conid, scenario));
	}
	
	@Override
	public Portfolio getOwner()
	{
		// Null after destroy().
		return context;
	}

	@Override
	public PortfolioStore getPortfolioStore()
	{
		// The composite holds no store of its own. Callers that reach it through getTabOrSelf for
		// a missing category get null here.
		return null;
	}

	@Override
	public TabDataSource getTabDataSource()
	{
		// The same query object, built over this composite, is returned on every call.
		return tabListener;
	}

	@Override
	public NavContext getParentContext()
	{
		// Null after destroy(); otherwise the portfolio's own NavContext.
		return context == null ? null : context.getNavContext();
	}

	/**
	 * Resolved counts, failed counts and risk model sizes are summed across all tabs, so each result grows
	 * with the number of tabs.
	 */
	@Override
	public int getResolvedCount()
	{
		return tabStream()
				.mapToInt(ProductPortfolio::getResolvedCount)
				.sum();
	}
	
	@Override
	public Map<ContractID, String> getContractDescriptions()
	{
		final Map<ContractID, String> result = new HashMap<>();
		
		// Merged like the scan and name maps, but the tab's map is added with no null check.
		for (ProductPortfolio nav : getAllTabs())
		{
			result.putAll(nav.getContractDescriptions());
		}
		
		return result;
	}

	@Override
	public List<IaTraderIf.Pos> getPositions()
	{
		if (context == null)
			return Collections.emptyList();
		final var positionStore = context.getPositionStore();
		// The null category asks the portfolio's position store for positions of every category. A
		// missing portfolio or store gives an empty list.
		return positionStore == null ? Collections.emptyList() : positionStore.getPositions(context.getPortfolioName(), (TabCategory) null);
	}

	public WorstCaseVarCache getModel() 
	{
		return null;
	}

	@Override
	public PlotSlicer getSlicer()
	{
		// Plots receive the no-op slicer at this level; slicing belongs to the individual tabs.
		return PlotSlicer.NO_OP;
	}
	
	@Override
	public BaseAggregationModel getAggregationModel()
	{
		return null;
	}
	
	@Override
	public boolean hasPositions()
	{
		// Always false here, unlike isDirty, which asks the portfolio's position store directly.
		return false;
	}
	
	@Override
	public boolean isRefreshing()
	{
		return tabStream()
				.anyMatch(ProductPortfolio::isRefreshing);
	}
	
	@Override
	public boolean isContractHidden(ContractID conid)
	{
		return tabStream()
				.anyMatch(tab -> tab.isContractHidden(conid));
	}

	@Override
	public boolean isLoaded()
	{
		return tabStream()
				.anyMatch(ProductPortfolio::isLoaded);
	}

	@Override
	public boolean isDirty()
	{
		if (context == null)
			return false;
		final var positionStore = context.getPositionStore();
		// True only when the position store holds positions for this portfolio name in any
		// category; false without a portfolio or a store.
		return positionStore == null ? false : positionStore.hasPositions(context.getPortfolioName(), null);
	}

	@Override
	public boolean isReady()
	{
		RiskNavContext parent = context == null ? null : context.getRiskNavContext();
		TabCategory parentCategory = parent == null ? null : parent.getAccountModel().getSelectedCategory();

		// Readiness depends only on the category selected in the account model: it is true for PnL
		// or MarginNotes, and false when no risk-nav context is reachable.
		return parentCategory == TabCategory.PnL || parentCategory == TabCategory.MarginNotes;
	}

	@Override
	public boolean isComboVisible(ComboConID conid)
	{
		return tabStream().anyMatch(tab -> tab.isComboVisible(conid));
	}

	@Override
	public boolean isContractExpanded(ContractID conid)
	{
		return tabStream().anyMatch(tab -> tab.isContractExpanded(conid));
	}
	
	@Override
	public boolean hasPosition(ContractID contractId)
	{
		return tabStream().anyMatch(tab -> tab.hasPosition(contractId));
	}

	@Override
	public boolean hasContract(ContractID conid)
	{
		return tabStream().anyMatch(tab -> tab.hasContract(conid));
	}

	/**
	 * The selection is ignored at this level.
	 */
	@Override
	public void setSelectedContracts(Set<ContractID> selectedContracts)
	{
	}

	@Override
	public int getFailedCount()
	{
		return tabStream()
				.mapToInt(ProductPortfolio::getFailedCount)
				.sum();
	}

	@Override
	public int getRiskModelSize()
	{
		return tabStream()
				.mapToInt(ProductPortfolio::getRiskModelSize)
				.sum();
	}

	@Override
	public boolean isResolving()
	{
		return tabStream()
				.anyMatch(ProductPortfolio::isResolving);
	}

	public boolean hasComboPosition(TabCategory tabCategory, ComboConID comboConId)
	{
		if (tabCategory == null)
			return false;

		NavContext _tab = getTabOrSelf(tabCategory);
		
		if(_tab == null) 
			return false;
		
		PortfolioStore _rnc = _tab.getPortfolioStore();
		if(_rnc == null) 
			return false;

		ScenarioPosition _scp = _rnc.getComboPosition(AccountScope.ALL,comboConId);
		// A non-empty combo position gives false. A missing or empty one defers to the tab's combo
		// visibility. A category without a tab resolves to this composite, whose null store has
		// already returned false.
		return _scp == null || !_scp.isNonEmptyPosition() ? _tab.isComboVisible(comboConId) : false;
	}

	public boolean hasCashBalance()
	{
		final ForexTab tab = getForexTab();
		// True when a Forex tab exists and its currency data holds at least one entry.
		return tab == null ? false : !tab.getCurrencyData().isEmpty();
	}

	public static BaseAggregationModel getAggregationModel(Portfolio ogManager, TabCategory tabCategory)
	{
		// Null whenever the manager, the tab or its aggregation model is missing; when the
		// category has no tab, getAggregationModel() on this composite returns null.
		if (ogManager == null)
			return null;
		final NavContext tab = ogManager.getCategoryTabs().getTabOrSelf(tabCategory);
		return tab == null ? null : tab.getAggregationModel();
	}
	
	public static OsaPortfolio getContractSetFor(Portfolio ogManager, TabCategory tabCategory)
	{
		// Null when the manager is null or the category has no OsaPortfolio tab. The two aliases
		// below return exactly this.
		return ogManager == null ? null : ogManager.getCategoryTabs().findVolatilityTab(tabCategory);
	}
	
	public static OsaPortfolio getContractSet(Portfolio ogManager, TabCategory tabCategory)
	{
		return getContractSetFor(ogManager, tabCategory);
	}
	
	public static OsaPortfolio curveFor(Portfolio ogManager, TabCategory tabCategory)
	{
		return getContractSetFor(ogManager, tabCategory);
	}
	
	public static BaseAggregationModel modelFor(Portfolio ogManager, TabCategory tabCategory)
	{
		return getAggregationModel(ogManager, tabCategory);
	}
	
	public static NavContext getNavContextFor(Portfolio ogManager, TabCategory tabCategory)
	{
		return ogManager == null ? null : ogManager.getCategoryTabs().getTabOrSelf(tabCategory);
	}

	private static OsaPortfolio createVolatilityTab(final Portfolio issuerContext, AggregatorExecutor aggregatorExecutor)
	{
		// The portfolio is passed both as the tab's owner and as its second context argument, and
		// the tab is typed by the VolatilityProducts category.
		return new TpsDerivedTab(issuerContext, TabCategory.VolatilityProducts, issuerContext, aggregatorExecutor);
	}
	
	@Override
	public PriceScanListener getPriceScanListener()
	{
		// getModel() always returns null here, so this listener is null as well.
		return getModel();
	}
	
	/**
	 * This query wraps the composite and is created in the field initializer, before the
	 * constructor body runs.
	 */
	private final TabDataSource tabListener = new PortfolioQuery(this);
	/**
	 * Owns the executor and each created tab; destroying it releases them all.
	 */
	private final Destroyables.Collector collector;
	/**
	 * Holds at most one tab per category. It is filled only in the constructor and cleared by
	 * destroy().
	 */
	private final Map<TabCategory, ProductPortfolio> tabsByCategory = new HashMap<>();
	/**
	 * Not final, because destroy() sets it to null; the methods that read it check for null first.
	 */
	private Portfolio context;
}
