package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.Volatility;
import com.ib.jolt.ref.Volatility.VolUnit;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.mondrian.DecimalFormats;
import com.solvirix.riskNav.mondrian.SchemaProcessor.BondCountry;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import static com.ib.jolt.ref.Volatility.VolUnit.PerYear;

import psagg.ContractParameterIf;

import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterDescriptors.RelatedContractType;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.ExtendedAttributeDescriptor;
import riskfeed.api.IndustryGroup;
import riskfeed.api.IssuerITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskMeasureValue;

/**
 * A contract as the price scans see it: its static data and prices from the risk feed, the tab it
 * is shown on and the theoretical price set last received for it. Contracts are kept by
 * {@link TpsRegistry}; one that the feed has not resolved yet has no risk data.
 */
public class TpsContract implements ContractParameterIf, Comparable<TpsContract> {

	/**
	 * Parent-combo price kinds, each mapped to the descriptor that carries its combo price map.
	 */
	enum ParentComboType {
		PRICE(RiskMeasureDescriptors.PARENT_COMBO_PRICE),
		CLOSE(RiskMeasureDescriptors.PARENT_COMBO_CLOSE_PRICE),
		LAST(RiskMeasureDescriptors.PARENT_COMBO_LAST_PRICE),
		MID(RiskMeasureDescriptors.PARENT_COMBO_MID_PRICE),
		BID(RiskMeasureDescriptors.PARENT_COMBO_BID_PRICE),
		ASK(RiskMeasureDescriptors.PARENT_COMBO_ASK_PRICE);

		/**
		 * Descriptor for this kind's combo price map; getComboPrice reads PRICE's.
		 */
		ExtendedAttributeDescriptor<RiskMeasureDescriptors.ComboPriceMap> ead_;
		/**
		 * An unmodifiable snapshot of all constants, in declaration order.
		 */
		public static final Collection<ParentComboType> VALUES = Collections.unmodifiableSet(EnumSet.allOf(ParentComboType.class));

		private ParentComboType(ExtendedAttributeDescriptor<RiskMeasureDescriptors.ComboPriceMap> ead) {
			this.ead_ = ead;
		}
	}

	/** Expiry name of a contract without expiry. */
	public static final String NO_EXPIRATION = "-";

	private final ContractID conid;

	/**
	 * resolve replaces it after construction; readers take a local copy once.
	 */
	private volatile ContractParameterITF param;

	/** Prices and related contract from the feed; null for an underlying known only by its static data. */
	private volatile ContractRiskITF risk;

	private volatile TabCategory category;

	/** Scenario the scans of this contract belong to; null for the regular scans. */
	private final String scenarioKey;

	/**
	 * applyPriceSet replaces it. Methods read it once into a local, so their checks and the use
	 * see the same set.
	 */
	private volatile TheoreticalPriceSet priceSet;

	/** A portfolio's copy: the scan range its models last asked (NaN until then). */
	volatile double range = Double.NaN;

	/** Beta against the related contract, once calculated. */
	private volatile Double relatedBeta;

	TpsContract(ContractID conid, ContractParameterITF param, ContractRiskITF risk, TabCategory category, String scenarioKey) {
		this.conid = conid;
		this.param = param;
		this.risk = risk;
		this.category = category;
		this.scenarioKey = scenarioKey;
	}

	static String[] getControlFlags() {
		return TpsFlags.get();
	}

	/** Takes the contract data the feed sends later for a contract registered unresolved. */
	void resolve(ContractParameterITF param, ContractRiskITF risk, TabCategory category) {
		this.param = param;
		// A null risk or category keeps the current one. param is always replaced, and a null
		// param makes the contract unresolved again.
		if (risk != null)
			this.risk = risk;
		if (category != null)
			this.category = category;
	}

	public boolean isUnresolved() {
		return param == null;
	}

	private ContractParameterITF param() {
		return param;
	}

	private <T> T attribute(ExtendedAttributeDescriptor<T> descriptor) {
		ContractParameterITF p = param();
		return p == null ? null : p.getExtendedAttribute(descriptor);
	}

	private Double measure(ExtendedAttributeDescriptor<Double> descriptor) {
		ContractRiskITF r = risk;
		RiskMeasureITF m = r == null ? null : r.getRiskMeasure();
		return m == null ? null : m.getExtendedAttribute(descriptor);
	}

	public ContractID getConid() {
		return conid;
	}

	public String getLabel() {
		ContractParameterITF p = param();
		// Without a label, the conid's string stands in.
		return p == null || p.getLabel() == null ? String.valueOf(conid) : p.getLabel();
	}

	/** The symbol: the label's first word. */
	public String getSymbol() {
		String label = getLabel();
		// Example: the label "XYZ 20 CALL" gives "XYZ"; a label without a blank is returned whole.
		int blank = label.indexOf(' ');
		return blank < 0 ? label : label.substring(0, blank);
	}

	public Contract.AssetType getAssetType() {
		ContractParameterITF p = param();
		return p == null || p.getAssetType() == null ? Contract.AssetType.UNKNOWN : p.getAssetType();
	}

	public boolean isDerivative() {
		ContractParameterITF p = param();
		return p != null && p.isDerivative();
	}

	public ProductCategory getProductCategory() {
		ContractParameterITF p = param();
		return p == null ? null : p.getProductCategory();
	}

	public TabCategory getTabCategory() {
		return category;
	}

	public Currency getCurrency() {
		return attribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
	}

	/** The contract multiplier, 1 where the feed gives none. */
	public double getMultiplier() {
		BigDecimal multiplier = attribute(ContractParameterDescriptors.MULTIPLIER);
		return multiplier == null ? 1d : multiplier.doubleValue();
	}

	public Expiry getExpiry() {
		Expiry expiry = attribute(ContractParameterDescriptors.LAST_TRADING_DATE);
		// The last trading date comes first; the maturity is used only when there is none.
		return expiry != null ? expiry : attribute(ContractParameterDescriptors.MATURITY);
	}

	public IssuerITF getIssuer() {
		return attribute(ContractParameterDescriptors.ISSUER);
	}

	public IndustryGroup getIndustryGroup() {
		return attribute(ContractParameterDescriptors.INDUSTRY_GROUP);
	}

	/** The feed's product type of the contract (the product-type filter's value), or null. */
	public String getProductType() {
		return attribute(ContractParameterDescriptors.PRODUCT_TYPE);
	}

	/** The market price: the feed's value of the contract, else the mid price. */
	public double getPrice() {
		ContractRiskITF r = risk;
		RiskMeasureITF m = r == null ? null : r.getRiskMeasure();
		RiskMeasureValue value = m == null ? null : m.getValue();
		// The feed's value takes precedence over the mid price. With neither, the result is NaN.
		if (value != null)
			return value.doubleValue();
		Double mid = measure(RiskMeasureDescriptors.MID_PRICE);
		return mid == null ? Double.NaN : mid;
	}

	/** The price the scans were computed at, the market price without a scan. */
	public double getModelPrice() {
		TheoreticalPriceSet tps = priceSet;
		// An empty price set counts as none.
		return tps == null || tps.isEmpty() ? getPrice() : tps.getMarkedMarketValue();
	}

	/** Price of the underlying the scans were computed at, else its market price. */
	public double getUnderlyingPrice() {
		TheoreticalPriceSet tps = priceSet;
		if (tps != null && !tps.isEmpty())
			return tps.getUnderlyingMidPrice();
		TpsContract underlying = getUnderlying();
		// A contract without an underlying uses its own price.
		return underlying == null ? getPrice() : underlying.getPrice();
	}

	/** The direct underlying, null for a contract without one. */
	public TpsContract getUnderlying() {
		ContractParameterITF p = param();
		ContractParameterITF u = p == null ? null : p.getUnderlying();
		// The registry resolves the underlying in this contract's tab category.
		return u == null ? null : TpsRegistry.contractOf(u, category);
	}

	public TpsContract getParent() {
		return getUnderlying();
	}

	public ContractID getUnderlyingConid() {
		TpsContract underlying = getUnderlying();
		return underlying == null ? ContractID.INVALID_CONID : underlying.getConid();
	}

	/**
	 * The generic ultimate underlying; the contract itself when it has none. An underlying held in no
	 * position takes its market data from the feed's risk of this contract's underlying.
	 */
	public TpsContract getGenericUnderlying() {
		ContractParameterITF p = param();
		ContractParameterITF u = p == null ? null : p.getGenericUltimateUnderlying();
		if (u == null)
			return this;
		TpsContract underlying = TpsRegistry.contractOf(u, category);
		ContractRiskITF r = risk;
		ContractRiskITF underlyingRisk = r == null ? null : r.getGenericUltimateUnderlyingRisk();
		// An underlying without risk data is filled in place from this contract's feed data. The
		// registered contract changes for every caller, and its category is kept.
		if (underlying.isEmpty() && underlyingRisk != null)
			underlying.resolve(u, underlyingRisk, null);
		return underlying;
	}

	public TpsContract getRelatedContract() {
		ContractRiskITF r = risk;
		ContractRiskITF related = r == null ? null : r.getRelatedContract();
		// A related contract without parameters gives null.
		return related == null || related.getContractParameter() == null ? null : TpsRegistry.contractOf(related, category);
	}

	/** The contract a statistical variate stands for. */
	public TpsContract getAlternative() {
		TpsContract related = getRelatedContract();
		return related == null ? this : related;
	}

	public RelatedContractType getRelatedContractType() {
		return attribute(ContractParameterDescriptors.RELATED_CONTRACT_TYPE);
	}

	/** Id of the related contract; INVALID_CONID without one. */
	public ContractID getPairedId() {
		ContractID related = attribute(ContractParameterDescriptors.RELATED_CONTRACT);
		return related == null ? ContractID.INVALID_CONID : related;
	}

	/** Beta against the related contract. */
	public Double getValue() {
		return relatedBeta;
	}

	public static void setRelatedBeta(TpsContract owner, Double beta) {
		owner.relatedBeta = beta;
	}

	static TpsContract getRelatedTps(TpsContract owner) {
		return owner.getRelatedContract();
	}

	public String scenarioKey() {
		return scenarioKey;
	}

	/** Takes the price set; the registered contract hands it on to the portfolios' copies that asked its range. */
	public void applyPriceSet(TheoreticalPriceSet priceSet) {
		this.priceSet = priceSet;
		// Only the contract TpsRegistry.find returns passes the set on; a copy sets only its own.
		// A copy takes the set when its range is unset (NaN) or within 1e-9 of the scan's largest
		// x. Example: a range of 0.3 takes a scan reaching 0.3 but not one reaching 0.5.
		if (priceSet != null && TpsRegistry.find(conid) == this)
			for (TpsContract copy : TpsRegistry.copiesOf(conid))
				if (Double.isNaN(copy.range) || Math.abs(priceSet.getPriceScan().getMaxX() - copy.range) < 1e-9)
					copy.priceSet = priceSet;
	}

	/** A portfolio's copy of this contract, with the scans it holds now. */
	TpsContract copy() {
		// The copy shares param, risk and the current price set, and its range starts as NaN.
		TpsContract copy = new TpsContract(conid, param, risk, category, scenarioKey);
		copy.priceSet = priceSet;
		return copy;
	}

	public TheoreticalPriceSet getTheoreticalPriceSet() {
		return priceSet;
	}

	public boolean hasPriceScan() {
		TheoreticalPriceSet tps = priceSet;
		return tps != null && !tps.isEmpty();
	}

	public boolean hasValidScan() {
		TheoreticalPriceSet tps = priceSet;
		// Unlike hasPriceScan, the set must also carry a valid conid.
		return tps != null && !tps.isEmpty() && tps.getConid() != null && tps.getConid().isValid();
	}

	/** The price set of the contract on the tab (its own, or across tabs). */
	public TheoreticalPriceSet resolve(boolean dynamic, TabCategory category) {
		// A null category counts as the contract's own tab.
		return category == null || category == getTabCategory() ? getCategoryTps() : getCrossCategoryTps();
	}

	/** The scans of this contract for its own tab (a scenario's copy: those the feed computed in the scenario). */
	public TheoreticalPriceSet getCategoryTps() {
		return priceSet;
	}

	/**
	 * The scans of this contract on another tab: those of the contract it is a price variate of,
	 * else its own.
	 */
	public TheoreticalPriceSet getCrossCategoryTps() {
		TpsContract related = getRelatedContract();
		// Only a price variate whose related contract has a scan takes that contract's scans.
		if (related != null && getRelatedContractType() == RelatedContractType.PriceVariate && related.hasPriceScan())
			return related.getCategoryTps();
		return priceSet;
	}

	/** The scans a source hands on for this contract on the given tab; invalid without any. */
	public TheoreticalPriceSetIf priceScanHandle(boolean maintainSnapshot, double defaultRange, TabCategory tab) {
		TheoreticalPriceSet tps = tab == null || tab == category ? getCategoryTps() : getCrossCategoryTps();
		// Never null: without a set, INVALID_TPS for this conid is returned.
		return tps == null ? TheoreticalPriceSet.INVALID_TPS(conid) : tps;
	}

	/** The contract's data a caption shows: label, symbol and currency code. */
	public class Details {

		public String getText() {
			return getLabel();
		}

		public String getSymbol() {
			return TpsContract.this.getSymbol();
		}

		public String getCurrencyCode() {
			Currency currency = getCurrency();
			return currency == null ? null : currency.getCode();
		}
	}

	/**
	 * A contract on the volatility tab that is no volatility product itself takes its risk and
	 * prices from its related contract (the theoretical price of the volatility tab).
	 */
	public static boolean usesRelatedContract(ContractParameterITF param, TabCategory category) {
		// Applies on the volatility tab only, to contracts whose product category is not
		// Volatility.
		return category == TabCategory.VolatilityProducts && param != null
				&& param.getProductCategory() != ProductCategory.Volatility;
	}

	public static boolean usesTheoreticalPrice(ContractParameterITF param, TabCategory category) {
		return usesRelatedContract(param, category);
	}

	/** A product category that is not the one of the product tab. */
	public static boolean isExcluded(ProductCategory productCategory, TabCategory category) {
		ProductCategory tabProducts = category == null ? null : category.toProductCategory();
		// A tab without a product category excludes nothing.
		return tabProducts != null && tabProducts != productCategory;
	}

	/** Whether the risk entry of the contract on the tab imports the theoretical prices (see usesRelatedContract). */
	public static boolean forParameter(ContractParameterITF param, TabCategory category) {
		return usesRelatedContract(param, category);
	}

	public TabCategory getCategory() {
		return category;
	}

	public TabCategory category() {
		return category;
	}

	public String symbol() {
		return getSymbol();
	}

	public String getName() {
		return getSymbol();
	}

	public String getScenarioName() {
		return scenarioKey;
	}

	public boolean hasLabel() {
		ContractParameterITF p = param();
		return p != null && p.getLabel() != null;
	}

	public String getCaption() {
		return getLabel();
	}

	/** The marketing name the feed gives, null without one. */
	public String getDisplayName() {
		return attribute(ContractParameterDescriptors.MARKETING_NAME);
	}

	public String getHtmlLabel() {
		return "<html>" + getLabel() + "</html>";
	}

	public String getHtmlDescription() {
		String name = getDisplayName();
		return name == null || name.isEmpty() ? getLabel() : getLabel() + "<br>" + name;
	}

	public Details getDetails() {
		return new Details();
	}

	/** The filter value that selects this contract. */
	public Underlying getRiskDescription() {
		return toModelListener();
	}

	public boolean hasUnderlying() {
		return getUnderlying() != null;
	}

	public IssuerITF getBondInfo() {
		return getIssuer();
	}

	public IssuerITF getBondDetails() {
		return getIssuer();
	}

	/** The issuer country of a bond, the country of issue else. */
	public String getCountryKey() {
		String country = attribute(ContractParameterDescriptors.ISSUER_COUNTRY);
		return country != null ? country : attribute(ContractParameterDescriptors.COUNTRY_OF_ISSUE);
	}

	public double getAccruedInterest() {
		Double interest = measure(RiskMeasureDescriptors.ACCRUED_INTEREST);
		return interest == null ? Double.NaN : interest;
	}

	public Double getPriceFactor() {
		BigDecimal factor = attribute(ContractParameterDescriptors.PRICEFACTOR);
		return factor == null ? null : factor.doubleValue();
	}

	public double getFaceAmount() {
		Double face = attribute(ContractParameterDescriptors.FACE_VALUE);
		return face == null ? Double.NaN : face;
	}

	public boolean hasEconomicValueRule() {
		return Boolean.TRUE.equals(attribute(ContractParameterDescriptors.HAS_ECONOMIC_VALUE_RULE));
	}

	public PriceVarianceRelation getPriceVarianceRelation() {
		ContractRiskITF r = risk;
		return r == null ? null : r.getPrimaryInfo();
	}

	/** A price category without value (an index, an unknown type): its prices are not shown. */
	public boolean isInvalidCategory() {
		return !getAssetType().hasValue();
	}

	public TheoreticalPriceSet priceSet() {
		return priceSet;
	}

	public boolean hasPrices() {
		return hasPriceScan();
	}

	public boolean hasScan() {
		return hasPriceScan();
	}

	/** Whether the last price set holds a volatility-coordinated scan. */
	public boolean hasCoordinatedScan() {
		TheoreticalPriceSet tps = priceSet;
		return tps != null && tps.hasValidScan(PriceScanIf.PriceScanType.PS_TYPE_VOLCOORD);
	}

	public TheoreticalPriceSet getTps(boolean dynamic, TabCategory category) {
		return resolve(dynamic, category);
	}

	/** The price set with the volatility-coordinated scan, null without one. */
	public TheoreticalPriceSet getVolCoordinatedTps() {
		return hasCoordinatedScan() ? priceSet : null;
	}

	/** The price set based on the second volatility-coordinated base price, null without one. */
	public TheoreticalPriceSet getVolCoordinatedTps2() {
		TheoreticalPriceSet tps = priceSet;
		return tps != null && tps.getBasePriceType() == TheoreticalPriceSet.BasePriceType.VolCoord2 ? tps : null;
	}

	/** The market price as a price is shown: two decimals, four below one; empty for none. */
	public String formatPrice(double price) {
		if (Double.isNaN(price))
			return "";
		// Example: 0.5 shows with four decimals; 12.3 and 0 show with two. NaN shows as empty.
		return (Math.abs(price) < 1 && price != 0 ? DecimalFormats.D4 : DecimalFormats.D2).format(price);
	}

	/** The price of the combo (by combo key) this contract is a leg of; NaN for none. */
	public double getComboPrice(String comboKey) {
		ContractRiskITF r = risk;
		RiskMeasureITF m = r == null ? null : r.getRiskMeasure();
		RiskMeasureDescriptors.ComboPriceMap prices = m == null ? null : m.getExtendedAttribute(ParentComboType.PRICE.ead_);
		Double price = prices == null ? null : prices.get(comboKey);
		return price == null ? Double.NaN : price;
	}

	public BigDecimal getStrike() {
		return attribute(ContractParameterDescriptors.STRIKE);
	}

	/** The option right: a put for the feed's put letter, else a call; null without one. */
	public Right getRight() {
		Character right = attribute(ContractParameterDescriptors.RIGHT);
		if (right == null)
			return null;
		// Any letter other than the feed's put letter is a call.
		return ContractParameterDescriptors.PUT.equals(right) ? Right.Put : Right.Call;
	}

	/** Correlation to the underlying: the feed sends none. */
	public double getCorrelation() {
		return Double.NaN;
	}

	/** Beta against the given contract: the manual one kept for it, else the related contract's; NaN for none. */
	public double getBeta(ContractID reference) {
		Double beta = Messages.getContractStore().getEntry(reference).get(conid);
		// A manual beta for the reference wins. The related beta is used only when the reference
		// is the paired contract.
		if (beta == null && reference.equals(getPairedId()))
			beta = relatedBeta;
		return beta == null ? Double.NaN : beta;
	}

	public TpsContract getGenericUltimateUnderlying() {
		return getGenericUnderlying();
	}

	public Double getRelatedMultiplier() {
		return attribute(ContractParameterDescriptors.RELATED_CONTRACT_MULTIPLIER);
	}

	public String getIbUnderlying() {
		return attribute(ContractParameterDescriptors.IBUNDERLYING);
	}

	public String getIssuerCountry() {
		return attribute(ContractParameterDescriptors.ISSUER_COUNTRY);
	}

	public String getListingExchange() {
		return attribute(ContractParameterDescriptors.LISTING_EXCHANGE);
	}

	/** The feed's value of the given name: the contract's risk measure, else its static attribute; null for none. */
	public Object getAttribute(String name) {
		ContractRiskITF r = risk;
		RiskMeasureITF m = r == null ? null : r.getRiskMeasure();
		Object value = m == null ? null : m.getExtendedAttributeByName(name);
		ContractParameterITF p = param();
		// The risk measure's value wins over the static attribute of the same name.
		return value != null || p == null ? value : p.getExtendedAttributeByName(name);
	}

	/** The resolved contract, null while the feed has not resolved it. */
	public TpsContract definition() {
		return isUnresolved() ? null : this;
	}

	/** The regular contract of a scenario's copy; the contract itself otherwise. */
	public TpsContract getBaseContract() {
		TpsContract base = TpsRegistry.find(conid);
		// A contract not in the registry is its own base.
		return base == null ? this : base;
	}

	/** Whether the feed gives a market price. */
	public boolean isPriced() {
		return !Double.isNaN(getPrice());
	}

	/** Without risk data from the feed. */
	public boolean isEmpty() {
		ContractRiskITF r = risk;
		// Empty when there is no risk, or when the risk has no measure.
		return r == null || r.getRiskMeasure() == null;
	}

	/** A sub-group's scan: a valid one for a live group. */
	public boolean hasGroupScan() {
		return hasValidScan();
	}

	/** A stale sub-group keeps the last scan it received. */
	public boolean hasStaleGroupScan() {
		return hasPriceScan();
	}

	public Double getDelta() {
		return measure(RiskMeasureDescriptors.DELTA);
	}

	public Double getSettlementPrice() {
		return measure(RiskMeasureDescriptors.CLOSE_PRICE);
	}

	/** The commodity: the symbol of the generic underlying. */
	public String getCommodity() {
		// getGenericUnderlying never returns null; without a generic underlying it returns this
		// contract.
		return getGenericUnderlying().getSymbol();
	}

	/** The bond's issuer type, null without issuer. */
	public String getBondCategory() {
		IssuerITF issuer = getIssuer();
		return issuer == null || issuer.getIssuerType() == null ? null : issuer.getIssuerType().displayName();
	}

	public String getCountryName(BondCountry country) {
		// country must not be null, or the switch throws NullPointerException.
		switch (country) {
		case Issuer:
			return attribute(ContractParameterDescriptors.ISSUER_COUNTRY);
		case Parent:
			return attribute(ContractParameterDescriptors.PARENT_COUNTRY);
		case UltimateParent:
			return attribute(ContractParameterDescriptors.ULTIMATE_PARENT_COUNTRY);
		default:
			return attribute(ContractParameterDescriptors.COUNTRY_OF_ISSUE);
		}
	}

	private Volatility volatility(ExtendedAttributeDescriptor<Double> descriptor) {
		Double vol = measure(descriptor);
		// The feed's values are taken as per-year volatilities.
		return vol == null ? Volatility.NAN : Volatility.ofVolatilityPerYear(vol);
	}

	/** Difference of two volatilities, NAN unless both are valid. */
	private static Volatility change(Volatility now, Volatility close) {
		return Volatility.isValid(now) && Volatility.isValid(close)
				? Volatility.ofVolatilityPerYear(now.getVol(PerYear) - close.getVol(PerYear)) : Volatility.NAN;
	}

	/** Percent change from a base volatility; null unless both are valid. */
	private static Double percent(Volatility now, Volatility base, VolUnit unit) {
		// Example: 22 against a base of 20 gives 10 (percent). A zero base gives null.
		return Volatility.isValid(now) && Volatility.isValid(base) && base.getVol(unit) != 0
				? (now.getVol(unit) - base.getVol(unit)) / base.getVol(unit) * 100 : null;
	}

	private static Double value(Volatility vol, VolUnit unit) {
		return Volatility.isValid(vol) ? vol.getVol(unit) : null;
	}

	/** Implied volatility. */
	public Volatility getVolatility() {
		return volatility(RiskMeasureDescriptors.IMPLIED_VOLATILITY);
	}

	/** Historical volatility. */
	public Volatility getAltVolatility() {
		return volatility(RiskMeasureDescriptors.HISTORICAL_VOLATILITY);
	}

	public Volatility getVolatilityData() {
		return getVolatility();
	}

	public Volatility getAltVolatilityData() {
		return getAltVolatility();
	}

	/** Implied volatility against the close. */
	public Volatility getChangeVolatility() {
		return change(getVolatility(), volatility(RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY));
	}

	/** Historical volatility against the close. */
	public Volatility getChangeAltVolatility() {
		return change(volatility(RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY),
				volatility(RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY));
	}

	/** Implied over historical volatility. */
	public Volatility getRatioVolatility() {
		Volatility vol = getVolatility(), alt = getAltVolatility();
		// A zero historical volatility gives NAN.
		return Volatility.isValid(vol) && Volatility.isValid(alt) && alt.getVol(PerYear) != 0
				? Volatility.ofVolatilityPerYear(vol.getVol(PerYear) / alt.getVol(PerYear)) : Volatility.NAN;
	}

	public Double getPointChange(VolUnit unit) {
		return value(getChangeVolatility(), unit);
	}

	public Double getPointPercent(VolUnit unit) {
		return percent(getVolatility(), volatility(RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY), unit);
	}

	public Double getPointChangeAlt(VolUnit unit) {
		return value(getChangeAltVolatility(), unit);
	}

	public Double getPointPercentAlt(VolUnit unit) {
		return percent(volatility(RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY),
				volatility(RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY), unit);
	}

	public Double getRatioPlain(VolUnit unit) {
		Volatility ratio = getRatioVolatility();
		return Volatility.isValid(ratio) ? ratio.getVol(PerYear) : null;
	}

	/** Implied against historical volatility, in percent. */
	public Double getDeltaPercent(VolUnit unit) {
		return percent(getVolatility(), getAltVolatility(), unit);
	}

	/** The filter value that selects this contract. */
	public Underlying toModelListener() {
		return new Underlying(conid, getLabel());
	}

	@Override
	public int compareTo(TpsContract other) {
		int c = getLabel().compareTo(other.getLabel());
		// The conid breaks ties, so different contracts with the same label never compare as
		// equal.
		return c != 0 ? c : conid.compareTo(other.conid);
	}

	@Override
	public String toString() {
		// The scenario key is appended only when one is set.
		return getLabel() + " (" + conid + ", " + category + (scenarioKey == null ? "" : ", " + scenarioKey) + ")";
	}
}
