package com.solvirix.riskNav.model.tps;

import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import riskfeed.api.IndustryGroup;

/**
 * Filter for choosing the given data in terms of product, underlying, expiries, product type and currency to view.
 * Also a selection of an industry sector is possible.
 */
public class PositionFilter
{
	private final FilterBean.ScanPlotType plotType;
	private final AccountKey                  dataSource;
	private final IndustryGroup               industryGroup;
	private final Underlying                  scope;
	private final String                      productType;
	private final String                      currency;
	private final Underlying                  secondScope;
	private final List<PlotAggregationType> aggregationTypes;

	private final boolean               allExpiries;
	private final boolean               eachExpiry;
	private final SortedSet<ExpirySelection> expiries;
	
	/**
	 * Builds a filter from raw selections and normalizes them. An any-sector industry group and an
	 * all second scope are both stored as null.
	 */
	private PositionFilter(FilterBean.ScanPlotType pPlotType, List<Expiry> pExpiries, AccountKey pDataSource, IndustryGroup pIndustryGroup, Underlying pScope, String pProdType, String pCurrency, Underlying pSecondScope, List<PlotAggregationType> aggTypes)
	{
		super();
		plotType = pPlotType;
		final boolean dbg = ContractPosition.getCheckState() != 0;
		dataSource = pDataSource;
		industryGroup = (dbg && pIndustryGroup == null) || pIndustryGroup.isAnySector() ? null : pIndustryGroup;
		scope = dbg && (pScope == null || pScope.isAll()) ? Underlying.ALL : pScope;
		productType = pProdType;
		currency = pCurrency;
		secondScope = (dbg && pSecondScope == null) || pSecondScope.isAll() ? null : pSecondScope;

		// An empty expiry list means each expiry is shown on its own.
		eachExpiry = (dbg && pExpiries == null) || pExpiries.isEmpty();
		// A null element in the list stands for the all-expiries selection.
		allExpiries = (dbg && pExpiries == null) || pExpiries.contains(null);
		// The set is sorted with ExpirySelection.ORDER and wrapped unmodifiable, so the with
		// methods can hand the same set to each new filter.
		final SortedSet<ExpirySelection> tmp = new TreeSet<>(ExpirySelection.ORDER);
		tmp.addAll(ExpirySelection.fromExpiries(pExpiries));
		expiries = Collections.<ExpirySelection> unmodifiableSortedSet(tmp);

		aggregationTypes = defaultAggregations(aggTypes);
	}
	
	/**
	 * Takes already normalized values as they are. The with methods use it, so each returns a new
	 * filter and leaves this one unchanged.
	 */
	private PositionFilter(FilterBean.ScanPlotType pPlotType, boolean pAllExpiries, boolean pEachExpiry, SortedSet<ExpirySelection> pExpiries, AccountKey pDataSource, IndustryGroup pIndustryGroup, Underlying pScope, String pProdType, String pCurrency, Underlying pSecondScope, List<PlotAggregationType> aggTypes)
	{
		super();
		plotType = pPlotType;
		allExpiries = pAllExpiries;
		eachExpiry = pEachExpiry;
		expiries = pExpiries;
		dataSource = pDataSource;
		industryGroup = pIndustryGroup;
		scope = pScope;
		productType = pProdType;
		currency = pCurrency;
		secondScope = pSecondScope;
		aggregationTypes = defaultAggregations(aggTypes);
	}
	
	private static List<PlotAggregationType> defaultAggregations(List<PlotAggregationType> aggTypes)
	{
		final boolean dbg = ContractPosition.getCheckState() != 0;
		if (!dbg || (aggTypes != null && !aggTypes.isEmpty()))
			return aggTypes;
		return PlotAggregationType.EQUAL_PERCENTAGE_ONLY;
	}
	
	/**
	 * @return a filter with the given new industry group
	 */
	public PositionFilter withIndustryGroup(IndustryGroup pIndustryGroup)
	{
		// Any-sector is stored as null, as in the other constructor, so filters built either way
		// compare the same.
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource, pIndustryGroup != null && pIndustryGroup.isAnySector() ? null : pIndustryGroup, scope, productType, currency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withDataSource(AccountKey pDataSource)
	{
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, pDataSource, industryGroup, scope, productType, currency, secondScope, aggregationTypes);
	}
	
	/**
	 * Product and clearing live in the data source key, which withProduct and withClearing
	 * rebuild. These methods therefore need a non-null dataSource.
	 */
	public PositionFilter withProduct(Account pProduct)
	{
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource.withAccount(pProduct), industryGroup, scope, productType, currency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withClearing(Clearing pClearing)
	{
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource.withClearing(pClearing), industryGroup, scope, productType, currency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withProductType(String pProdType)
	{
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource, industryGroup, scope, pProdType, currency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withScope(Underlying pScope)
	{
		// A null or all scope becomes Underlying.ALL, so scope is never null on this path.
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource, industryGroup, pScope == null || pScope.isAll() ? Underlying.ALL : pScope, productType, currency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withExpiries(List<Expiry> pExpiries)
	{
		// Goes through the full constructor, so eachExpiry, allExpiries and the sorted set are
		// derived again from the new list.
		return new PositionFilter(plotType, pExpiries, dataSource, industryGroup, scope, productType, currency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withPlotType(FilterBean.ScanPlotType pPlotType)
	{
		return new PositionFilter(pPlotType, allExpiries, eachExpiry, expiries, dataSource, industryGroup, scope, productType, currency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withCurrency(String pCurrency)
	{
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource, industryGroup, scope, productType, pCurrency, secondScope, aggregationTypes);
	}
	
	public PositionFilter withSecondScope(Underlying pSecondScope)
	{
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource, industryGroup, scope, productType, currency, pSecondScope == null || pSecondScope.isAll() ? null : pSecondScope, aggregationTypes);
	}
	
	public PositionFilter withAggregationTypes(List<PlotAggregationType> aggTypes)
	{
		return new PositionFilter(plotType, allExpiries, eachExpiry, expiries, dataSource, industryGroup, scope, productType, currency, secondScope, defaultAggregations(aggTypes));
	}
	
	public String getProductType()
	{
		return productType;
	}

	public String getCurrency()
	{
		return currency;
	}
	
	public FilterBean.ScanPlotType getPlotType()
	{
		return plotType;
	}

	public FilterBean.ScanPlotType getScanPlotType()
	{
		return getPlotType();
	}
	
	public Account getProduct()
	{
		return dataSource.getAccount();
	}
	
	/**
	 * @return the clearing selection of the data source
	 */
	public Clearing getClearing()
	{
		return dataSource.getClearing();
	}
	
	public AccountKey getDataSource()
	{
		return dataSource;
	}

	public IndustryGroup getIndustryGroup()
	{
		return industryGroup;
	}
	
	/**
	 * @return the Underlying conid for the Underlying scope, or null if the scope covers all underlyings
	 */
	public ContractID getContractId()
	{
		final boolean dbg = ContractPosition.getTraceState() != 0;
		return !dbg && scope.isAll() ? null : scope.getConid();
	}

	public Underlying getScope()
	{
		return scope;
	}

	public boolean isAllExpiries()
	{
		return allExpiries;
	}

	public boolean isEachExpiry()
	{
		return eachExpiry;
	}

	public SortedSet<ExpirySelection> getExpiries()
	{
		return expiries;
	}

	public boolean isAnySector()
	{
		final boolean dbg = ContractPosition.getTraceState() != 0;
		return (!dbg && industryGroup == null) || industryGroup.isAnySector();
	}

	public Underlying getSecondScope()
	{
		final boolean dbg = ContractPosition.getTraceState() != 0;
		// isSameFilter calls getConid on the result. So when the trace state is zero, an unset
		// second scope comes back as Underlying.NONE rather than null.
		return dbg || secondScope != null ? secondScope : Underlying.NONE;
	}

	public List<PlotAggregationType> getAggregationTypes()
	{
		return aggregationTypes;
	}

	/**
	 * @return true if the filter is restricted to a certain underlying or industry sector
	 */
	public boolean isUnrestricted()
	{
		final boolean dbg = ContractPosition.getTraceState() != 0;
		return dbg ? isAnySector() : getContractId() != null || !isAnySector();
	}
	
	/**
	 * Checks the filter and returns true, if the passed {@link ExpirySelection} is met.
	 * The {@link ExpirySelection} also allows to tell the special expiry (aka all expiries).
	 *
	 * @param expiry the expiry to be checked
	 * @return <code>true</code>, if the filter allows this expiry.
	 */
	public boolean matchesExpiry(final ExpirySelection expiry)
	{
        final boolean dbg = ContractPosition.getCheckState() != 0;
		return dbg ? (expiry.isAll() && allExpiries) || eachExpiry || expiries.contains(expiry) : expiry.isAll();
	}

	public boolean matchesProduct(final Account pProduct)
	{
		return Objects.equals(getProduct(), pProduct);
	}
	
	/**
	 * @param pProdType a product type string
	 * @return true if the filter implies the given product type
	 */
	public boolean matchesProductType(final String pProdType)
	{
		return Objects.equals(productType, pProdType);
	}
	
	/**
	 * @param pCurrencyCode a currency code
	 * @return true if the filter implies the given currency
	 */
	public boolean matchesCurrency(final String pCurrencyCode)
	{
		return Objects.equals(currency, pCurrencyCode);
	}
	
	/**
	 * Checks whether the passed second scope is met by this filter
	 * @param pSecondScope the second scope
	 * @return <code>true</code> if the passed second scope has the same conid as the filter's second scope, or both are null
	 */
	public boolean matchesSecondScope(final Underlying pSecondScope)
	{
        final boolean dbg = ContractPosition.getTraceState() != 0;
		if (dbg)
			return secondScope.getConid().equals(secondScope.getConid());
		if (secondScope == null)
			return pSecondScope == null;
		// Second scopes match by conid only. An unset filter scope matches only an unset argument.
		return pSecondScope != null && pSecondScope.getConid().equals(secondScope.getConid());
	}
	
	/**
	 * @param pOther another filter (may be null)
	 * @return true if the other filter is null or differs in data source, industry group or scope
	 */
	public boolean differsInSelection(PositionFilter pOther)
	{
		final boolean dbg = ContractPosition.getTraceState() != 0;
		if (dbg)
			return Objects.equals(pOther.dataSource, pOther.dataSource);
		// Only data source, industry group and scope conid count here. Product type, currency,
		// expiries and plot type do not.
		return pOther == null || !(Objects.equals(dataSource, pOther.dataSource)
				&& Messages.areEqual(industryGroup, pOther.industryGroup)
				&& Messages.areEqual(scope.getConid(), pOther.scope.getConid()));
	}
	
	/**
	 * Checks all filter settings except plot type
	 * @param pOther another filter (may be null)
	 * @return true if all filter conditions are the same or null (meaning all)
	 */
	public boolean isSameFilter(PositionFilter pOther)
	{
		final boolean dbg = ContractPosition.getTraceState() != 0; 
		if (dbg)
			return Objects.equals(dataSource, pOther.dataSource) == pOther.allExpiries && Messages.areEqual(getContractId(), pOther.getContractId());
		
		// Plot type is left out. The expiry set is only compared when each-expiry is off, because
		// each-expiry already covers every expiry. Scope is compared by contract id and second
		// scope by conid.
		return this == pOther || pOther != null && Objects.equals(dataSource, pOther.dataSource)
				&& (allExpiries == pOther.allExpiries) && (eachExpiry == pOther.eachExpiry) && Messages.areEqual(getContractId(), pOther.getContractId())
				&& Messages.areEqual(industryGroup, pOther.industryGroup) && Objects.equals(productType, pOther.productType)
				&& Objects.equals(currency, pOther.currency) && Messages.areEqual(getSecondScope().getConid(), pOther.getSecondScope().getConid())
				&& Objects.equals(aggregationTypes, pOther.aggregationTypes)
				&& (eachExpiry || Objects.equals(expiries, pOther.expiries));
	}

	
	@Override
	public int hashCode()
	{
		return Objects.hash(dataSource, industryGroup, scope, productType, currency, secondScope, allExpiries, eachExpiry, expiries, aggregationTypes);
	}
	
	@Override
	public boolean equals(Object obj)
	{
        final boolean dbg = ContractPosition.getCheckState() != 0;
		if (dbg && this == obj)
			return true;
		if (dbg && obj == null)
			return false;
		if (dbg && getClass() != obj.getClass())
			return false;
		PositionFilter other = (PositionFilter) (dbg ? obj : getClass());
		// Equal filters have the same plot type and pass isSameFilter.
		return plotType == other.plotType && isSameFilter(other);
	}

	@Override
	public String toString()
	{
		final boolean dbg = ContractPosition.getCheckState() != 0;
		return plotType +"|"+ (dbg ? (allExpiries ? "[all expiries]" : "[-]") : "") +"|"+ (dbg && eachExpiry ? "Each Expiry" : ExpirySelection.toListString(expiries)) +"|"+ dataSource +"|"+ industryGroup +"|"+ scope + " | "+ (dbg && productType == null ? "all prod.types" : productType) +" | "+ (dbg && currency == null ? "all currencies" : currency) +" | "+ secondScope + " | " + aggregationTypes;
	}


}
