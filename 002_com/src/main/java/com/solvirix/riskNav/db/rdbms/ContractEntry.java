package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.db.RiskMeasureValues;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;
import java.util.function.Supplier;

import riskenv.ia.PriceVarianceRelation;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.PositionSizeIf;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;
import riskfeed.api.ScenarioRiskMeasureDescriptors;
import riskfeed.api.ScenarioRiskMeasureITF;

/**
 * Pooled risk entry of a single position (or of one scenario of it): the values of one row of a
 * risk measure table.
 */
public class ContractEntry extends BasicRiskEntry implements PositionSizeIf {
	/** Pool supplier; new instances come only through the bean pools. */
	static final Supplier<ContractEntry> factory = ContractEntry::new;

	/**
	 * A 365-day year in milliseconds (31,536,000,000); ttm divides the time left by it, so an
	 * expiry 73 days away gives 0.2.
	 */
	private static final double MILLIS_PER_YEAR = 365.0 * 24 * 60 * 60 * 1000;

	private BigDecimal positionSize;
	private String currency;
	private Double modelPrice;
	private Double refPriceRatio;
	private Double value;
	private Double avgCost;
	private Double investmentValue;
	private Double betaPerContract;
	private Double adjustedBeta;
	private Double delta;
	private Double exposure;
	private Double gamma;
	private Double vega;
	private Double theta;
	private Double ttm;
	private Double futDelta;
	private Double histVol;
	private Double dynHistVol;
	private Double closeHistVol;
	private Double levRetFact;
	private Double implVolatility;
	private Double markPriceIV;
	private Double vsiv;
	private Double optImplVolatility;
	private Double closeOptImplVolatility;
	private Double closeImplVolatility;
	private Double daysToLiquidate;
	private Double adjustedDaysToLiquidate;
	private Double awvNoIb;
	private double fxPrimBeta = 1.0;
	private int underId;
	private int primId;
	private int futUnderId;
	private long comboOrder = -1;
	private boolean likeFuture;
	private boolean transformedVolProduct;
	private boolean skipVegaAdj;
	private boolean cashPosition;

	private ContractEntry() {
	}

	/**
	 * The entry of a position as the feed reports it.
	 *
	 * @param position      the risk position
	 * @param portfolioName the portfolio, the label of the entry's key
	 * @param isTws         true for a position the trading application holds
	 * @param flag          tells whether the values are flagged (hidden)
	 * @param contract      the contract the tab measures the position against (primary underlying)
	 * @param category      the tab of the entry
	 * @param currencyRates the rates to the base currency
	 */
	public static ContractEntry create(RiskPositionITF position, String portfolioName, boolean isTws, Flag flag,
			ContractID contract, TabCategory category, CurrencyRates currencyRates) {
		// The entry comes from the bean pool rather than a constructor, so every field this class
		// uses must be set here or reset by setValue.
		ContractEntry entry = EntryBeanPools.getRiskEntrybean();
		// Holding the entry's lock keeps another thread that locks the same entry from seeing it
		// half filled.
		synchronized (entry) {
			// Must run first: this variant never sets the risk value itself, yet
			// setUnderlyingPrices, dayPnl and modelPriceOf below read it.
			entry.initFromPosition(flag, position, portfolioName, null, null, null, false, false, currencyRates);
			ContractRiskITF contractRisk = position.getContractRisk();
			ContractParameterITF parameter = contractRisk.getContractParameter();
			RiskMeasureITF positionRisk = position.getPositionRisk();
			RiskMeasureITF contractMeasure = contractRisk.getRiskMeasure();
			boolean theoretical = isTransformed(parameter, category);

			// setExposure takes the conversion rate; the exposure field set further down is a
			// separate value.
			entry.setExposure(DbUtils.conversionRateOf(position, currencyRates));
			entry.positionSize = position.getPositionSize();
			entry.cashPosition = DbUtils.isCashPosition(position);
			entry.currency = currencyOf(parameter);
			entry.underId = DbUtils.underlyingConId(position, category);
			entry.primId = DbUtils.positionIndexOf(position, category);
			entry.transformedVolProduct = theoretical;
			// This resets futDelta to the size for a future and to null otherwise, so the check
			// below fills it from the feed only for other types.
			entry.setContractValues(parameter, position.getPositionSizeDouble(), category);

			entry.value = DbUtils.marketValueOf(position);
			entry.avgCost = positionRisk.getExtendedAttribute(RiskPositionDescriptors.AVERAGE_COST);
			entry.delta = positionRisk.getExtendedAttribute(RiskMeasureDescriptors.DELTA);
			entry.gamma = positionRisk.getExtendedAttribute(RiskMeasureDescriptors.GAMMA);
			entry.vega = positionRisk.getExtendedAttribute(RiskMeasureDescriptors.VEGA);
			entry.theta = positionRisk.getExtendedAttribute(RiskMeasureDescriptors.THETA);
			entry.exposure = DbUtils.exposureFrom(position, currencyRates);
			if (entry.futDelta == null) {
				entry.futDelta = positionRisk.getExtendedAttribute(RiskMeasureDescriptors.DELTA_TO_DIRECTUNDER);
			}

			// Assumes the contract has an ultimate underlying risk; it is dereferenced here and
			// again for the price and the beta.
			entry.histVol = RiskMeasureValues.getDoubleValue(contractRisk.getGenericUltimateUnderlyingRisk().getRiskMeasure(), RiskMeasureDescriptors.HISTORICAL_VOLATILITY);
			entry.dynHistVol = RiskMeasureValues.getDoubleValue(contractMeasure, RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY);
			entry.closeHistVol = RiskMeasureValues.getDoubleValue(contractMeasure, RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY);
			entry.implVolatility = RiskMeasureValues.getDoubleValue(contractMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY);
			entry.markPriceIV = RiskMeasureValues.getDoubleValue(contractMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY2);
			entry.vsiv = RiskMeasureValues.getDoubleValue(contractMeasure, RiskMeasureDescriptors.IMPLIED_VOLATILITY_VSIV);
			entry.closeImplVolatility = RiskMeasureValues.getDoubleValue(contractMeasure, RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY);
			// For a transformed product the option implied volatilities come from the contract's
			// own measure, not the underlying's.
			entry.optImplVolatility = RiskMeasureValues.getUnderlyingValue(contractRisk, RiskMeasureDescriptors.OPTION_IMPLIED_VOLATILITY, theoretical);
			entry.closeOptImplVolatility = RiskMeasureValues.getUnderlyingValue(contractRisk, RiskMeasureDescriptors.OPTION_CLOSE_VOLATILITY, theoretical);

			// The tab's contract wins; the ultimate underlying's own id is used only when none was
			// passed.
			ContractID underlying = contract != null ? contract : contractRisk.getGenericUltimateUnderlyingRisk().getContractParameter().getConid();
			entry.setUnderlyingPrices(DbUtils.priceForContract(contractRisk.getGenericUltimateUnderlyingRisk().getRiskMeasure(), underlying),
					measure(underlying));
			Double beta = DbUtils.betaOf(contractRisk, portfolioName);
			entry.setBeta(beta, contractRisk.getGenericUltimateUnderlyingRisk().getPrimaryInfo());
			// Must stay after positionSize, value and avgCost are set, since dayPnl and investment
			// read them.
			entry.pnlDay = entry.dayPnl(DbUtils.amountOf(position));
			entry.investmentValue = entry.investment(DbUtils.amountOf(position));
			entry.modelPrice = modelPriceOf(parameter.getConid(), entry.getRiskValue().doubleValue());
		}
		return entry;
	}

	/**
	 * The entry of one scenario of a position: the key takes the scenario as its leg index and the
	 * values are those the scenario's risk metrics give.
	 */
	public static ContractEntry create(ContractRiskITF contractRisk, ComboPositionKey key, Double conversionRate,
			BigDecimal positionSize, Character right, int underlyingConId, int positionIndex, Double histOptionVol,
			Double twsHistOptionVol, Double twsCloseHistOptionVol, Double impVol, Double impVol2, Double impVolVSIV,
			Double underlyingImpVol, Double closeImpVol, Double underlyingCloseImpVol, Double marketValue, double size,
			BigDecimal multiplier, Double futsize, ScenarioRiskMeasureITF underlyingRisks, Flag flag, int scenarioId,
			RiskMeasureITF riskMeasure, Double underlyingProfitClosePx, Double beta, Double cpMeasure,
			TabCategory tabCategory, ContractID underID, Double midPrice) {
		ContractEntry entry = EntryBeanPools.getRiskEntrybean();
		synchronized (entry) {
			// The scenario id becomes the leg index, so each scenario of the position gets its own
			// key.
			entry.initFromKey(flag, key.withLegIndex(scenarioId), null, null, null, null, false, false, null);
			ContractParameterITF parameter = contractRisk.getContractParameter();
			// Must precede setUnderlyingPrices, dayPnl and modelPriceOf, which all read the risk
			// value.
			entry.setRiskValue(new RiskMeasureValue(riskMeasure.getExtendedAttribute(ScenarioRiskMeasureDescriptors.PRICE))); // the contract's price in the scenario (the value is the position's)
			entry.setExposure(conversionRate);
			entry.positionSize = positionSize;
			entry.cashPosition = parameter.getAssetType() == Contract.AssetType.CASH;
			entry.currency = currencyOf(parameter);
			entry.underId = underlyingConId;
			entry.primId = positionIndex;
			entry.transformedVolProduct = isTransformed(parameter, tabCategory);
			entry.setContractValues(parameter, size, tabCategory);
			// Overwrites what setContractValues just set: a future's size gives way to futsize or,
			// without it, the measure's delta to the direct underlying.
			entry.futDelta = futsize != null ? futsize : riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.DELTA_TO_DIRECTUNDER);

			entry.value = marketValue;
			entry.avgCost = riskMeasure.getExtendedAttribute(RiskPositionDescriptors.AVERAGE_COST);
			// The feed gives PnL as BigDecimal; a missing value stays null.
			entry.pnl = doubleOf(riskMeasure.getExtendedAttribute(RiskPositionDescriptors.PNL));
			entry.pnlRealized = doubleOf(riskMeasure.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED));
			entry.delta = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.DELTA);
			entry.gamma = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.GAMMA);
			entry.vega = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.VEGA);
			entry.theta = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.THETA);
			entry.exposure = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.EXPOSURE);

			entry.histVol = histOptionVol;
			entry.dynHistVol = twsHistOptionVol;
			entry.closeHistVol = twsCloseHistOptionVol;
			entry.implVolatility = impVol;
			entry.markPriceIV = impVol2;
			entry.vsiv = impVolVSIV;
			entry.optImplVolatility = underlyingImpVol;
			entry.closeImplVolatility = closeImpVol;
			entry.closeOptImplVolatility = underlyingCloseImpVol;

			// The underlying's price in this scenario, else its close price, else the price the
			// price scans hold for it.
			Double scenarioUnderPrice = null;
			// No underlying risks, or no metrics for this scenario, leaves the price null and
			// falls through to the close price.
			RiskMeasureITF underlyingMetrics = underlyingRisks == null ? null : underlyingRisks.getRiskMetrics(scenarioId);
			if (underlyingMetrics != null && underlyingMetrics.getValue() != null) {
				scenarioUnderPrice = underlyingMetrics.getValue().doubleValue();
			}
			// The close price passed in serves where the scenario price is not valid;
			// setUnderlyingPrices then falls back to cpMeasure.
			entry.setUnderlyingPrices(Doubles.isValid(scenarioUnderPrice) ? scenarioUnderPrice : underlyingProfitClosePx, cpMeasure);
			entry.setBeta(beta, contractRisk.getGenericUltimateUnderlyingRisk().getPrimaryInfo());
			// The multiplier passed in is used only when value, price or size cannot yield one.
			entry.pnlDay = entry.dayPnl(multiplier);
			entry.investmentValue = entry.investment(multiplier);
			entry.modelPrice = modelPriceOf(parameter.getConid(), entry.getRiskValue().doubleValue());
			// Set last; getMidPrice then prefers it to the base class's value.
			entry.setMidPrice(midPrice);
		}
		return entry;
	}

	/**
	 * @return the price the price scans hold for the contract, null for a contract they don't know
	 */
	public static Double measure(ContractID conid) {
		ContractPosition position = conid == null ? null : ContractLookup.lookup(conid);
		// Null for an unknown contract, whereas getMultiplier gives NaN.
		return position == null ? null : Double.valueOf(position.getPrice());
	}

	/**
	 * @return the multiplier the price scans hold for the contract, NaN for a contract they don't know
	 */
	public static double getMultiplier(ContractID conid) {
		ContractPosition position = conid == null ? null : ContractLookup.lookup(conid);
		return position == null ? Double.NaN : position.getMultiplier();
	}

	/**
	 * @return the value converted at the rate; null when either is missing
	 */
	public static Double convert(Double rate, Double value) {
		if (rate == null || value == null) {
			return null;
		}
		// Both are unboxed here; the null check above keeps this from throwing.
		return rate * value;
	}

	/**
	 * @return the product of the two values (Doubles.product)
	 */
	public static Double multiply(Double first, Double second) {
		return Doubles.product(new Double[]{first, second});
	}

	/** The price scans' model price; the price for a contract not registered with them yet (as TpsContract.getModelPrice gives one without scans). */
	private static Double modelPriceOf(ContractID conid, double price) {
		ContractPosition position = conid == null ? null : ContractLookup.lookup(conid);
		// A contract the scans don't know takes the price passed in as its model price.
		return position == null ? price : Double.valueOf(position.getModelPrice());
	}

	private static Double doubleOf(BigDecimal amount) {
		return amount == null ? null : Double.valueOf(amount.doubleValue());
	}

	private static String currencyOf(ContractParameterITF parameter) {
		Currency currency = parameter.getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY);
		return currency == null ? null : currency.toString();
	}

	/**
	 * A contract on the volatility tab that is no volatility product itself takes its risk from its
	 * primary underlying (see applyVolatilityRisk).
	 */
	private static boolean isTransformed(ContractParameterITF parameter, TabCategory category) {
		// True only on the volatility tab, and only for a product outside the volatility category.
		return category == TabCategory.VolatilityProducts
				&& parameter.getProductCategory() != riskfeed.api.ProductPortfolioITF.ProductCategory.Volatility;
	}

	/**
	 * Sets what the contract's definition gives: futures-like flag, the future's underlying,
	 * time to maturity, the futures delta of a future (its size) and the leveraged return factor.
	 */
	private void setContractValues(ContractParameterITF parameter, double size, TabCategory category) {
		Contract.AssetType type = parameter.getAssetType();
		// Derivatives that are not option-like count as futures; skipVegaAdj holds for every
		// non-option type, stock included.
		likeFuture = type.isDerivative() && !type.isLikeOption();
		skipVegaAdj = !type.isLikeOption();
		futDelta = type == Contract.AssetType.FUT ? Double.valueOf(size) : null;
		ContractParameterITF underlying = parameter.getUnderlying();
		// -1 unless the contract is a future option whose underlying has an id.
		futUnderId = type == Contract.AssetType.FOP && underlying != null && underlying.getConid() != null
				? underlying.getConid().getConid() : -1;
		// The last trading date is preferred; the maturity serves when it is missing.
		Expiry expiry = parameter.getExtendedAttribute(ContractParameterDescriptors.LAST_TRADING_DATE);
		if (expiry == null) {
			expiry = parameter.getExtendedAttribute(ContractParameterDescriptors.MATURITY);
		}
		// Measured from the clock at creation and negative once the expiry has passed.
		ttm = expiry == null ? null : Double.valueOf((expiry.cal().getTimeInMillis() - System.currentTimeMillis()) / MILLIS_PER_YEAR);
		// Set only for a price-variate related contract; otherwise null.
		levRetFact = parameter.getExtendedAttribute(ContractParameterDescriptors.RELATED_CONTRACT_TYPE) == ContractParameterDescriptors.RelatedContractType.PriceVariate
				? parameter.getExtendedAttribute(ContractParameterDescriptors.RELATED_CONTRACT_MULTIPLIER) : null;
	}

	/**
	 * The underlying's price the entry is measured against (the scans' price where the feed has
	 * none) and the ratio of the entry's price to it.
	 */
	private void setUnderlyingPrices(Double feedPrice, Double scanPrice) {
		// A feed price that is not valid is replaced by the scan price, which may itself be null.
		primaryUnderPrice = Doubles.isValid(feedPrice) ? feedPrice : scanPrice;
		Double price = Double.valueOf(getRiskValue().doubleValue());
		refPriceRatio = Doubles.ratio(price, primaryUnderPrice);
		// Both fields always get the same price here.
		underPrice = primaryUnderPrice;
	}

	private void setBeta(Double beta, PriceVarianceRelation primary) {
		betaPerContract = beta;
		adjustedBeta = beta;
		// Without primary info fxPrimBeta keeps its default of 1.0.
		if (primary != null) {
			fxPrimBeta = primary.beta();
		}
	}

	/** PnL of the day: the move from the close price times the position's exposure to it. */
	private Double dayPnl(BigDecimal contractMultiplier) {
		Double close = getLastPrice();
		double price = getRiskValue().doubleValue();
		// Null rather than a number when size, close or price is missing or NaN.
		if (positionSize == null || close == null || close.isNaN() || Double.isNaN(price)) {
			return null;
		}
		// The multiplier is derived from the market value where possible: value 5000 at price 50
		// for 10 contracts gives 10; otherwise the contract's multiplier, else 1.
		double multiplier = value != null && value != 0.0 && price != 0.0 && positionSize.signum() != 0
				? value / (price * positionSize.doubleValue()) : contractMultiplier == null ? 1.0 : contractMultiplier.doubleValue();
		// For example price 50, close 48, size 10 and multiplier 10 give a PnL of 200.
		return (price - close) * positionSize.doubleValue() * multiplier;
	}

	/** Cost of the position: average cost times size times the contract's multiplier. */
	private Double investment(BigDecimal multiplier) {
		if (avgCost == null || positionSize == null) {
			return null;
		}
		// For example an average cost of 48 on 10 contracts with multiplier 100 gives 48000; no
		// multiplier counts as 1.
		return avgCost * positionSize.doubleValue() * (multiplier == null ? 1.0 : multiplier.doubleValue());
	}

	private void setMidPrice(Double midPrice) {
		this.scenarioMidPrice = midPrice;
	}

	private Double scenarioMidPrice;

	@Override
	public Double getMidPrice() {
		// A scenario entry reports its own mid price; others fall back to the base class.
		return scenarioMidPrice != null ? scenarioMidPrice : super.getMidPrice();
	}

	//______________________________________________________________________
	//                     Column values
	//______________________________________________________________________

	private Double shown(Double value) {
		// Only getters that go through this or nanFlag follow the flag; the volatilities, ttm and
		// ids return the raw fields.
		return DbUtils.valueUnlessFlagged(value, flagRetriever.isSet());
	}

	private Boolean nanFlag(Double value) {
		return DbUtils.toNullableBoolean(value, flagRetriever.isSet());
	}

	/** The key of the entry, whose combo key id tells whether it is a combo leg. */
	public ComboPositionKey getComboKey() {
		return getRiskKey();
	}

	/** Sets the order of the combo the entry is a leg of. */
	public void setComboKey(long comboOrder) {
		this.comboOrder = comboOrder;
	}

	public long getComboOrder() {
		return comboOrder;
	}

	@Override
	public BigDecimal getPositionSize() {
		return positionSize;
	}

	public boolean isEmptyPosition() {
		// A missing size counts as empty, the same as zero.
		return positionSize == null || positionSize.signum() == 0;
	}

	/** A held position other than cash can be selected. */
	public boolean isSelectable() {
		return !cashPosition;
	}

	public String getCurrency() {
		return currency;
	}

	public Double getModelPrice() {
		return modelPrice;
	}

	public Double getRefPriceRatio() {
		return refPriceRatio;
	}

	public Double getValue() {
		return shown(value);
	}

	public Boolean getValueIsNaN() {
		return nanFlag(value);
	}

	public Double getAvgCost() {
		return shown(avgCost);
	}

	public Boolean getAvgCostIsNaN() {
		return nanFlag(avgCost);
	}

	public Double getInvestmentValue() {
		return shown(investmentValue);
	}

	public Boolean getInvestmentValueIsNaN() {
		return nanFlag(investmentValue);
	}

	public boolean isPnlNaN() {
		// An empty position never reports its PnL as NaN.
		return DbUtils.isNaN(pnl) && !isEmptyPosition();
	}

	/** The tables store NaN as the PnL where isPnlNaN says so; the flag the schema reads says it there too. */
	@Override
	public Boolean getPnlIsNaN() {
		return isPnlNaN() ? Boolean.TRUE : super.getPnlIsNaN();
	}

	public Double getBetaPerContract() {
		return shown(betaPerContract);
	}

	public Boolean getBetaPerContractIsNaN() {
		return nanFlag(betaPerContract);
	}

	public Double getAdjustedBeta() {
		return shown(adjustedBeta);
	}

	public Boolean getAdjustedBetaIsNaN() {
		return nanFlag(adjustedBeta);
	}

	public Double getDelta() {
		return shown(delta);
	}

	public Boolean getDeltaIsNaN() {
		return nanFlag(delta);
	}

	public Double getExposure() {
		return shown(exposure);
	}

	public Boolean getExposureIsNaN() {
		return nanFlag(exposure);
	}

	public Double getGamma() {
		return shown(gamma);
	}

	public Boolean getGammaIsNaN() {
		return nanFlag(gamma);
	}

	public Double getVega() {
		return shown(vega);
	}

	public Boolean getVegaIsNaN() {
		return nanFlag(vega);
	}

	public Double getTheta() {
		return shown(theta);
	}

	public Boolean getThetaIsNaN() {
		return nanFlag(theta);
	}

	public Double getTtm() {
		return ttm;
	}

	/** Delta and gamma for a one percent and a one standard (historical volatility) move. */
	public PcSpmGreeks getPcSpmGreeks() {
		// Delta and gamma pass through the flag; the underlying's price and the historical
		// volatility do not.
		return PcSpmGreeks.of(getDelta(), getGamma(), primaryUnderPrice, histVol);
	}

	public Double getFutDelta() {
		return shown(futDelta);
	}

	public Boolean getFutDeltaIsNaN() {
		return nanFlag(futDelta);
	}

	public Double getHistVol() {
		return histVol;
	}

	public Double getDynHistVol() {
		return dynHistVol;
	}

	public Double getCloseHistVol() {
		return closeHistVol;
	}

	public Double getLevRetFact() {
		return levRetFact;
	}

	public Double getImplVolatility() {
		return implVolatility;
	}

	public Double getMarkPriceIV() {
		return markPriceIV;
	}

	public Double getVsiv() {
		return vsiv;
	}

	public Double getOptImplVolatility() {
		return optImplVolatility;
	}

	public Double getCloseOptImplVolatility() {
		return closeOptImplVolatility;
	}

	public Double getCloseImplVolatility() {
		return closeImplVolatility;
	}

	public double getFxPrimBeta() {
		return fxPrimBeta;
	}

	public int getUnderId() {
		return underId;
	}

	public int getPrimId() {
		return primId;
	}

	public int getFutUnderId() {
		return futUnderId;
	}

	public boolean isLikeFuture() {
		return likeFuture;
	}

	public boolean isTransformedVolProduct() {
		return transformedVolProduct;
	}

	public boolean isSkipVegaAdj() {
		return skipVegaAdj;
	}

	public Double getDaysToLiquidate() {
		return daysToLiquidate;
	}

	public Double getAdjustedDaysToLiquidate() {
		return adjustedDaysToLiquidate;
	}

	public Double getAwvNoIb() {
		return awvNoIb;
	}

	/**
	 * Empties the entry for its next use; see {@link BasicRiskEntry#setValue(long)}.
	 */
	@Override
	public void setValue(long value) {
		// Every field must return to its declared default, fxPrimBeta 1.0 and futUnderId and
		// comboOrder -1 included; one left out carries the last position's value into the pooled
		// entry's next use.
		super.setValue(value);
		positionSize = null;
		currency = null;
		modelPrice = null;
		refPriceRatio = null;
		this.value = null;
		avgCost = null;
		investmentValue = null;
		betaPerContract = null;
		adjustedBeta = null;
		delta = null;
		exposure = null;
		gamma = null;
		vega = null;
		theta = null;
		ttm = null;
		futDelta = null;
		histVol = null;
		dynHistVol = null;
		closeHistVol = null;
		levRetFact = null;
		implVolatility = null;
		markPriceIV = null;
		vsiv = null;
		optImplVolatility = null;
		closeOptImplVolatility = null;
		closeImplVolatility = null;
		daysToLiquidate = null;
		adjustedDaysToLiquidate = null;
		awvNoIb = null;
		scenarioMidPrice = null;
		fxPrimBeta = 1.0;
		underId = 0;
		primId = 0;
		futUnderId = -1;
		comboOrder = -1;
		likeFuture = false;
		transformedVolProduct = false;
		skipVegaAdj = false;
		cashPosition = false;
	}
}
