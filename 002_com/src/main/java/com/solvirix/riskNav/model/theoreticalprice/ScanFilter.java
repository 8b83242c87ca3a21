package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.model.Account;
import com.solvirix.riskNav.model.Clearing;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.ModelSelection;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.Messages;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import riskfeed.api.IndustryGroup;

/**
 * Immutable set of user-selected scan filters: expiries, account selection,
 * industry group, underlying and secondary filters, product type, currency,
 * plot type and aggregation types.
 */
public class ScanFilter {
	
	// Most of these are non-nullable:
	private final ScanPlotType      plotType;
	private final boolean           allExpiries;
	private final boolean           eachExpiry;
	private final SortedSet<ExpirySelector> expiries;
	private final AccountScope      selection;             // wrapper of definition, portfolio, and clearing
	private final IndustryGroup     industryGroup;         // null means all sectors
	private final Underlying     underlyingFilter;      // guaranteed non-null
	private final String            productType;           // nullable
	private final String            currency;
	private final Underlying     secondaryFilter;       // nullable
	private final List<PlotAggregationType> aggregationTypes; // non-nullable & non-empty
	
	
	/** Make new ScanFilters with explicit Expiries list. */
	ScanFilter(ScanPlotType plotType,
			           List<Expiry> expiries,
			           AccountScope selection,
			           IndustryGroup industryGroup,
			           Underlying underlyingFilter,
			           String productType,
			           String currency,
			           Underlying secondaryFilter,
			           List<PlotAggregationType> aggregationTypes) {
		
		// Base value fields:
		this.plotType       = plotType;
		this.selection      = selection;
		// The any-sector group is stored as null, so null is the single "all sectors" form and the
		// equality checks see one value for it.
		this.industryGroup  = (industryGroup == null || industryGroup.isAnySector()) ? null : industryGroup;
		// The underlying filter is never null; an "all" filter is replaced by Underlying.ALL,
		// so callers may dereference it without checks.
		this.underlyingFilter = underlyingFilter != null && !underlyingFilter.isAll() ? underlyingFilter : Underlying.ALL;
		this.productType    = productType;
		this.currency       = currency;
		// The secondary filter is the opposite: an "all" filter is stored as null, and
		// getSecondaryFilter turns null into NONE.
		this.secondaryFilter = secondaryFilter == null || secondaryFilter.isAll() ? null : secondaryFilter;
		
		// Derived fields:
		this.eachExpiry      = expiries == null ? true : expiries.isEmpty();
		// A null list, or one containing a null entry, selects all expiries; a null list sets both
		// flags.
		this.allExpiries     = expiries == null ? true : expiries.contains(null);
		// COMPARATOR defines both the iteration order and duplicate removal, so entries that
		// compare equal collapse into one.
		SortedSet<ExpirySelector> temp = new TreeSet<>(ExpirySelector.COMPARATOR);
		temp.addAll(ExpirySelector.ofAll(expiries));
		this.expiries = Collections.unmodifiableSortedSet(temp);
		this.aggregationTypes = orDefaultAggregation(aggregationTypes);
	}
	
	/**
	 * Copying constructor for the with-methods; it takes values as given, so each caller must
	 * normalise its argument first, as withIndustryGroup and withSecondaryFilter do.
	 */
	private ScanFilter(ScanPlotType plotType,
		           boolean allExpiries,
		           boolean eachExpiry,
		           SortedSet<ExpirySelector> expiries,
		           AccountScope selection,
		           IndustryGroup industryGroup,
		           Underlying underlyingFilter,
		           String productType,
		           String currency,
		           Underlying secondaryFilter,
		           List<PlotAggregationType> aggregationTypes) {
		
		// Base value fields:
		this.plotType       = plotType;
		this.selection      = selection;
		this.industryGroup  = industryGroup;
		this.underlyingFilter = underlyingFilter;
		this.productType    = productType;
		this.currency       = currency;
		this.secondaryFilter = secondaryFilter;

		this.allExpiries    = allExpiries;
		this.eachExpiry     = eachExpiry;
		this.expiries       = expiries;
		// Aggregation types are defaulted again here, so a null or empty list never reaches the
		// field.
		this.aggregationTypes = orDefaultAggregation(aggregationTypes);
	}

	
	// Principal mutators
	
	public ScanFilter withIndustryGroup(IndustryGroup industryGroup) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection,
                       industryGroup != null && industryGroup.isAnySector() ? null : industryGroup,
                       underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withSelection(AccountScope selection) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection, industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withDefinition(Account definition) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection.withAccount(definition), industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withPortfolio(ModelSelection filter) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection.withFilter(filter), industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withClearing(Clearing clearing) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection.withClearing(clearing), industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withProductType(String pType) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection, industryGroup,
                underlyingFilter, pType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withUnderlyingFilter(Underlying underlying) {
		Underlying newUnderFilt = underlying != null && !underlying.isAll() ? underlying : Underlying.ALL;
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection, industryGroup,
                newUnderFilt, productType, currency, secondaryFilter, aggregationTypes);
	}

	/**
	 * Expiries go through the normalising constructor, because the expiry flags and sorted set
	 * must be derived again from the new list.
	 */
	public ScanFilter withExpiries(List<Expiry> expiries) {
		return new ScanFilter(plotType, expiries, selection, industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withPlotType(ScanPlotType plotType) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection, industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withCurrency(String currency) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection, industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, aggregationTypes);
	}

	public ScanFilter withSecondaryFilter(Underlying secondaryFilter) {
		Underlying secondary = secondaryFilter == null || secondaryFilter.isAll() ? null : secondaryFilter;
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection, industryGroup,
                underlyingFilter, productType, currency, secondary, aggregationTypes);
	}

	public ScanFilter withAggregationTypes(List<PlotAggregationType> aggregationTypes) {
		return new ScanFilter(plotType, allExpiries, eachExpiry, expiries, selection, industryGroup,
                underlyingFilter, productType, currency, secondaryFilter, 
                orDefaultAggregation(aggregationTypes));
	}

	// Fields access and interpretation
	
	public String getProductType() {
		return productType;
	}

	public String getCurrency() {
		return currency;
	}

	public ScanPlotType getPlotType() {
		return plotType;
	}

	public ScanPlotType getScanPlotType() {
		return getPlotType();
	}

	/**
	 * The delta-position plot shows the positions' deltas rather than scenario price curves, so the
	 * plot legend hides its scenario entries.
	 */
	public boolean isIncludePositions() {
		return plotType == ScanPlotType.DeltaPosition;
	}

	public boolean getScenarioFlag() {
		return isIncludePositions();
	}

	public Account getDefinition() {
		return selection.getAccount();
	}

	public ModelSelection getPortfolio() {
		return selection.getAccountFilter();
	}

	public Clearing getClearing() {
		return selection.getClearing();
	}

	public AccountScope getSelection() {
		return selection;
	}
	
	/** Null means all sectors. */
	public IndustryGroup getIndustryGroup() {
		return industryGroup;
	}

	/** Null if the underlying filter selects all. */
	public ContractID getContractId() {
		// The ALL filter yields null here rather than its own contract id, so isFiltered and
		// sameAs treat every "all" filter alike.
		return underlyingFilter.isAll() ? null : underlyingFilter.getContractId();
	}

	public Underlying getUnderlyingFilter() {
		return underlyingFilter;
	}
	
	/** True if the expiry list was null or contained a null entry. */
	public boolean isAllExpiries() {
		return allExpiries;
	}

	/** True if the expiry list was null or empty. */
	public boolean isEachExpiry() {
		return eachExpiry;
	}

	public SortedSet<ExpirySelector> getExpiries() {
		return expiries;
	}

	/** True if no specific industry group is selected. */
	public boolean isAllSectors() {
		return industryGroup == null || industryGroup.isAnySector();
	}
	
	public Underlying getSecondaryFilter() {
		return secondaryFilter == null ? Underlying.NONE : secondaryFilter;
	}

	public List<PlotAggregationType> getAggregationTypes() {
		return aggregationTypes;
	}

	public boolean matches(ExpirySelector expiry) {
		// Operator precedence groups this as (isAll && allExpiries) || eachExpiry || contained;
		// with eachExpiry set, every selector matches.
		return expiry.isAll() && allExpiries || eachExpiry || expiries.contains(expiry);
	}
	
	/** Compare this filter's definition to another account. */
	public boolean matchesDefinition(Account definition) {
		return Objects.equals(getDefinition(), definition);
	}
	
	/** Compare this filter's portfolio to another specification. */
	public boolean matchesPortfolio(ModelSelection portfolio) {
		return Objects.equals(getPortfolio(), portfolio);
	}
	
	/** Compare this filter's product type to another. */
	public boolean matchesProductType(String productType) {
		return Objects.equals(this.productType, productType);
	}

	/** Compare this filter's currency to another. */
	public boolean matchesCurrency(String currency) {
		return Objects.equals(this.currency, currency);
	}
	
	/** Compare this filter's secondary filter to another, by contract id. */
	public boolean matchesUnderlyingFilter(Underlying strand) {
		// This compares against the secondary filter, not the underlying one; a null strand
		// matches only when no secondary filter is set.
		return secondaryFilter == null ? strand == null
			 : strand != null
			&& strand.getContractId().equals(secondaryFilter.getContractId());
	}

	/** True if this filter produces a subset of all available data,
	 * i.e. an underlying contract is selected or the industry group is not
	 * the "All" option.
	 */
	public boolean isFiltered() {
		return getContractId() != null || !isAllSectors();
	}

	/** Is this scan filter "un-equal" (by content) to another instance?
	 * Compares the selection, the industry group and the underlying filter's contract.
	 */
	public boolean differsFrom(ScanFilter that) {
		// Only the selection, industry group and underlying contract are compared; expiries,
		// currency, product type and plot type are ignored.
		return that == null || !Objects.equals(this.selection, that.selection) || !Messages.areEqual(this.industryGroup, that.industryGroup)
			|| !Messages.areEqual(underlyingFilter.getContractId(), that.underlyingFilter.getContractId());
	}

	
	/** On/off (by content) comparison of all filter fields except the plot type. */
	public boolean sameAs(ScanFilter that) {
		if (this == that)
			return true;
		// Because && binds tighter than ||, the expiry sets are compared only when eachExpiry is
		// false; when both sides have eachExpiry the sets are not compared.
		if (that == null || !Objects.equals(this.selection, that.selection)
		        || this.allExpiries  != that.allExpiries
		        || this.eachExpiry   != that.eachExpiry
		        || !Messages.areEqual(getContractId(), that.getContractId())
		        || !Messages.areEqual(industryGroup, that.industryGroup)
				|| !Objects.equals(this.productType, that.productType)
				|| !Objects.equals(this.currency, that.currency)
				|| !Messages.areEqual(getSecondaryFilter().getContractId(), that.getSecondaryFilter().getContractId())
		        || !Objects.equals(this.aggregationTypes, that.aggregationTypes)
		        || !eachExpiry
		        &&  !Objects.equals(this.expiries, that.expiries)
		) {
			return false;
		}
		return true;
	}
	
	/**
	 * This hash uses the filters' contract ids, as equals does, and leaves out the expiries
	 * under eachExpiry, so equal filters hash alike.
	 */
	@Override public int hashCode() {
		return Objects.hash(selection, industryGroup, getContractId(),
			                productType, currency, getSecondaryFilter().getContractId(), allExpiries,
			                eachExpiry, eachExpiry ? null : expiries, aggregationTypes);
	}
	
	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScanFilter other = (ScanFilter) obj;
		// Equality is sameAs plus the plot type.
		if (plotType != other.plotType)
			return false;
		return sameAs(other);
	}
	
	@Override public String toString() {
		// Null product type and currency print as "all", matching how the filter reads them.
		return plotType + "|" + (allExpiries ? "[all expiries]" : "[-]")
		        + "|" + (eachExpiry ? "Each Expiry" : ExpirySelector.formatList(expiries))
		        + "|" + selection + "|" + industryGroup + "|" + underlyingFilter
		        + " | " + (productType == null ? "all prod.types" : productType)
		        + " | " + (currency == null ? "all currencies" : currency)
		        + " | " + secondaryFilter
		        + " | " + aggregationTypes;
	}
	
	
	/** If your argument list is null or empty, we produce one having the single
	 * value PlotAggregationType.EQUAL_PERCENTAGE_ONLY.
	 * 
	 * @param aggregationTypes optional list of aggregation parameters.
	 * @return a non-null list.
	 */
	private static List<PlotAggregationType> orDefaultAggregation(List<PlotAggregationType> aggregationTypes) {
		
		// The argument list is kept as passed, not copied, so later changes to it by the caller
		// show through.
		return aggregationTypes == null || aggregationTypes.isEmpty() ? 
				PlotAggregationType.EQUAL_PERCENTAGE_ONLY : aggregationTypes;
	}

} // end ScanFilter
