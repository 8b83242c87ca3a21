/*
 * Wraps one TpsContract and exposes its reference data, prices, greeks and price scans, mostly by
 * forwarding each getter to the wrapped contract. A few members derive values instead: the change
 * against settlement, intrinsic value, dollar delta, yearly variance and beta. Each of these turns
 * a missing input into NaN or null. Links to other contracts (top underlying, primary) go back
 * through ContractLookup.positionOf, so callers always receive positions rather than raw
 * contracts. The package-private static helpers let code in the same package write the related
 * beta and read a position's conid.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.Volatility;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;

import psagg.ContractParameterIf.Right;

import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

import riskfeed.api.ContractParameterDescriptors.RelatedContractType;
import riskfeed.api.IssuerITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;

/**
 * A contract as the price scans of a position see it, under the names the callers of this package
 * use; the contract itself is the one {@link ContractLookup} finds among the registered ones.
 */
public class ContractPosition {

	/** Expiry label of a contract without expiry (spot). */
	public static final String spotExpiryLabel = TpsContract.NO_EXPIRATION;

	/**
	 * Set once by the constructor; every getter reads through it, so a position holds no values of
	 * its own.
	 */
	private final TpsContract contract;

	/**
	 * Package-private, so only code in this package can wrap a contract.
	 */
	ContractPosition(TpsContract contract) {
		this.contract = contract;
	}

	/** State of the related-beta check; a result is stored only while it is set. */
	static int getCheckState() {
		// Returns the constant 1 on every call, so the state reads as set.
		return 1;
	}

	/** Trace state; zero takes the regular path. */
	static int getTraceState() {
		return 0;
	}

	/** Guard flag; zero takes the regular path. */
	static int getGuardFlag() {
		return 0;
	}

	/**
	 * Takes the owner explicitly and writes the beta onto its wrapped contract through
	 * TpsContract's static setter; a null beta is passed on unchanged.
	 */
	static void setRelatedBeta(ContractPosition owner, Double beta) {
		TpsContract.setRelatedBeta(owner.contract, beta);
	}

	static ContractID getConidOf(ContractPosition owner) {
		return owner.getConid();
	}

	public ContractID getConid() {
		return contract.getConid();
	}

	public String getLabel() {
		return contract.getLabel();
	}

	public Contract.AssetType getAssetType() {
		return contract.getAssetType();
	}

	public Currency getCurrency() {
		return contract.getCurrency();
	}

	public Expiry getExpiry() {
		return contract.getExpiry();
	}

	public IssuerITF getIssuer() {
		return contract.getIssuer();
	}

	public ProductCategory getProductCategory() {
		return contract.getProductCategory();
	}

	public TabCategory getTabCategory() {
		return contract.getTabCategory();
	}

	public double getMultiplier() {
		return contract.getMultiplier();
	}

	public double getPrice() {
		return contract.getPrice();
	}

	public double getModelPrice() {
		return contract.getModelPrice();
	}

	/** Price change against the close; NaN without both. */
	public double getChange() {
		Double close = contract.getSettlementPrice();
		// A missing settlement gives NaN; otherwise price 105 against close 100 gives 5. A NaN
		// price also ends as NaN through the subtraction.
		return close == null ? Double.NaN : getPrice() - close;
	}

	/** Price change against the close in percent; NaN without both. */
	public double getChangePercent() {
		Double close = contract.getSettlementPrice();
		// A zero close also gives NaN instead of an infinite ratio; price 105 against close 100
		// gives (5 / 100) * 100 = 5.0.
		return close == null || close == 0 ? Double.NaN : (getPrice() - close) / close * 100;
	}

	/** What an option would pay if exercised at the underlying's price; null without strike, right or price. */
	public Double getIntrinsicValue() {
		BigDecimal strike = getStrike();
		Right right = getRight();
		double underlying = contract.getUnderlyingPrice();
		// A NaN underlying price yields null rather than NaN, so callers test one kind of missing
		// value.
		if (strike == null || right == null || Double.isNaN(underlying))
			return null;
		// A call with strike 100 and underlying 110 pays 10; a put at the same numbers gives -10,
		// which the max clamps to 0.
		double payoff = right == Right.Put ? strike.doubleValue() - underlying : underlying - strike.doubleValue();
		return Math.max(0, payoff);
	}

	/** Delta times underlying price and multiplier; null without delta. */
	public Double getDollarDelta() {
		Double delta = contract.getDelta();
		// Delta 0.5, underlying 200 and multiplier 100 give 10000. A NaN underlying price gives
		// NaN here, not null.
		return delta == null ? null : delta * contract.getUnderlyingPrice() * getMultiplier();
	}

	/** Yearly variance from the historical volatility; null without one. */
	public Double getVariance() {
		Volatility vol = contract.getAltVolatility();
		// Squares the per-year volatility, so 0.2 becomes 0.04.
		return Volatility.isValid(vol) ? vol.getVol(Volatility.VolUnit.PerYear) * vol.getVol(Volatility.VolUnit.PerYear) : null;
	}

	/** Beta against the reference contract: the manual one kept for it, else the related contract's; null for none. */
	public Double getBeta(ContractID reference) {
		// The manual value comes first: the store entry for the reference contract, looked up by
		// this contract's conid.
		Double beta = Messages.getContractStore().getEntry(reference).get(getConid());
		// The fallback applies only when the reference is the contract's paired id; any other
		// reference without a manual entry stays null.
		if (beta == null && reference.equals(contract.getPairedId()))
			beta = contract.getValue();
		return beta;
	}

	public double getBetaOf(ContractID reference) {
		Double beta = getBeta(reference);
		// Primitive form of getBeta for callers that need a double; null becomes NaN.
		return beta == null ? Double.NaN : beta;
	}

	/** The generic ultimate underlying; the contract itself when it has none. */
	public ContractPosition getTopUnderlying() {
		TpsContract top = contract.getGenericUnderlying();
		// Compared by identity: when the generic underlying is the wrapped contract itself, this
		// position is returned without a lookup.
		return top == contract ? this : ContractLookup.positionOf(top);
	}

	/** The contract this one is priced from, null for none. */
	public ContractPosition getPrimary() {
		TpsContract related = contract.getRelatedContract();
		// Guards the lookup, so a contract with no related contract yields null.
		return related == null ? null : ContractLookup.positionOf(related);
	}

	public ContractID getRelatedConid() {
		return contract.getPairedId();
	}

	public boolean hasUnderlying() {
		return contract.getUnderlying() != null;
	}

	public ContractID getUnderlyingConid() {
		return contract.getUnderlyingConid();
	}

	/** Scenario key of the scans; null for the regular scans. */
	public String getIbKey() {
		return contract.scenarioKey();
	}

	public boolean hasValidDynScan() {
		return contract.hasPriceScan();
	}

	public boolean hasValidClsScan() {
		return contract.hasValidScan();
	}

	/** The price set of the contract on the tab (its own, or across tabs). */
	public TheoreticalPriceSet getPriceSet(boolean dynamic, TabCategory category) {
		return contract.resolve(dynamic, category);
	}

	public TheoreticalPriceSetIf getScaledPriceSet(boolean generic, double range, TabCategory category) {
		return contract.priceScanHandle(generic, range, category);
	}

	/** Takes the price set of an enlarged scan. */
	public void setEnlargedPriceSet(TheoreticalPriceSet priceSet) {
		contract.applyPriceSet(priceSet);
	}

	public boolean isInvalidPriceCategory() {
		return contract.isInvalidCategory();
	}

	public String formatValue(double value) {
		return contract.formatPrice(value);
	}

	public String formatValue(Double value) {
		// Null prints as an empty string; any other value goes through the primitive overload.
		return value == null ? "" : formatValue(value.doubleValue());
	}

	/** The position of the related contract, null for none. */
	public ContractPosition getRelatedPosition() {
		// Same path as getPrimary, including the lookup on every call.
		return getPrimary();
	}

	public boolean hasPrimary() {
		// Runs the full getPrimary lookup on each call rather than checking a stored flag.
		return getPrimary() != null;
	}

	public RelatedContractType getRelatedContractType() {
		return contract.getRelatedContractType();
	}

	/** Beta against the related contract, NaN before it is calculated. */
	public double getRelatedBeta() {
		Double beta = contract.getValue();
		// Reads the same getValue that getBeta falls back to for the paired contract.
		return beta == null ? Double.NaN : beta;
	}

	public Double getRelatedMultiplier() {
		return contract.getRelatedMultiplier();
	}

	public PriceVarianceRelation getPriceRelation() {
		return contract.getPriceVarianceRelation();
	}

	/** The filter value that selects this contract. */
	public Underlying getModelKey() {
		return contract.toModelListener();
	}

	public String getDisplayKey() {
		return contract.getHtmlDescription();
	}

	public String getLongName() {
		return contract.getDisplayName();
	}

	public double getComboPrice(String comboKey) {
		return contract.getComboPrice(comboKey);
	}

	public BigDecimal getStrike() {
		return contract.getStrike();
	}

	public Right getRight() {
		return contract.getRight();
	}

	public TheoreticalPriceSet getPriceSetIf() {
		return contract.getTheoreticalPriceSet();
	}

	public String getIbUnderlying() {
		return contract.getIbUnderlying();
	}

	public String getIssuerCountry() {
		return contract.getIssuerCountry();
	}

	public String getListingExchange() {
		return contract.getListingExchange();
	}

	/** The feed's value of the given name for the contract; the feed sends one value per contract, whatever the tab. */
	public Object getAttribute(String name, TabCategory tab) {
		// The tab argument is not passed on; every tab gets the same value.
		return contract.getAttribute(name);
	}

	@Override
	public String toString() {
		return contract.toString();
	}
}
