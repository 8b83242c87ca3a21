/*
 * Builds and holds the risk values of one position from the risk feed. The static create methods
 * read the position or stored risk data, construct the entry, load greeks and exposure in
 * loadFromRisk, set the underlying ratio in setUnderlyingPriceData, and fill volatilities through
 * applyVolatility. Derived values are kept in lazily filled caches (refreshUnderlyingPrice,
 * computeExposure), and most value getters pass a field and the current flag state to DbUtils
 * helpers. Many branches read the global RiskDatabase.isSkipChecks or isChecking at call time, so
 * the same entry can take different paths if that mode changes. setPositionSize and reset clear
 * fields written by earlier loads, so the order of steps inside the factories matters.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.Contract;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.BetaDeltaUtil;
import com.solvirix.riskNav.util.BigDecimals;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;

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
 * The risk values of a single position.
 */
public class ContractEntry extends BasicRiskEntry implements PositionSizeIf{
	private String currencyName = null;
	private BigDecimal positionSize = null;
	private Character right = null;
	private Double averageCost = null;
	/**
	 * Set true by loadFromRisk when the contract matches the tab's volatility category; outside
	 * skip-check mode computeExposure then returns null.
	 */
	private boolean useTps = false;
	/**
	 * The id fields start at -1, which getEffectiveConId treats as unset through its greater-than
	 * -1 test.
	 */
	private int conId = -1;
	private int underlyingConId = -1;
	private int genericConId = -1;
	private int positionSizeInt = -1;
	/** Historical volatility of the generic ultimate underlying. */
	private Double historicalVolatility = null;
	/** Historical volatility from TWS.
	  * @see riskfeed.api.RiskMeasureDescriptors#TWS_HISTORICAL_VOLATILITY
	  * @see riskfeed.api.RiskMeasureDescriptors#TWS_CLOSE_HISTORICAL_VOLATILITY
	  */
	private Double twsHistoricalVolatility = null;
	private Double twsCloseHistoricalVolatility = null;
	private Double impliedVolatility = null;
	private Double closeImpliedVolatility = null;
	private Double optionDelta = null;
	private Double optionGamma = null;
	private Double exposure2=null;
	/**
	 * Stays 1.0 unless create runs in checking mode and the underlying risk has a
	 * PriceVarianceRelation.
	 */
	private double beta = 1.0;
	private Double assetValue = null;
	/**
	 * Filled by refreshUnderlyingPrice from Messages.resolveRiskValue and cleared by
	 * setPositionSize and reset.
	 */
	private Double assetValueCache = null;
	/**
	 * Guards refreshUnderlyingPrice so that, outside skip-check mode, the caches are resolved only
	 * once per entry.
	 */
	private boolean contractResolved = false;
	private Double delta2 = null;
	private Double gamma = null;
	private Double vega = null;
	private Double theta2 = null;
	private Double deltaToDirectUnder = null;
	private Double ratio = null;
	/**
	 * Written only in checking mode by setUnderlyingPriceData, then passed as the last argument to
	 * Messages.resolveRiskValue.
	 */
	private Double underlyingValue2 = null;
	private Double underlyingPriceCache = null; //cached product of assetValueCache and ratio
	private Integer multiplier;
	/**
	 * Starts true and is always overwritten by loadFromRisk, which both factories call right after
	 * construction.
	 */
	private boolean cashPosition = true;
	private boolean marketFlag = false;

 /**
  * Loaded from the EXPOSURE measure or computed by computeExposure; a stored NaN makes the next
  * computeExposure call outside skip-check mode try again.
  */
 private Double exposureValue;

	private Double scenarioPrice = null;
	/** The dollar value of this position. */
	protected Double dollarValue;
	private Long tradeId = null;

	/**
	 * Instantiates a new instance based on the specified risk position.
	 * @param emptyCheck       the function to check for missing data
	 * @param position         the risk position
	 * @param size             the position size
	 * @param price            the price
	 * @param marketVal        the market value
	 * @param forefxCash       true if this is a cash position
	 * @param importTPS        true if the contract matches the volatility category of the tab
	 * @param currencyRates    the currency conversion rates
     * @param dollarValue      the dollar value of this position
	 */
	private ContractEntry(EmptyCheck emptyCheck, RiskPositionITF position, BigDecimal size, Double price, BigDecimal marketVal,
																boolean forefxCash, boolean importTPS, CurrencyRates currencyRates, Double dollarValue) {
		// The base class receives all risk inputs; only the dollar value is kept here, and reset
		// or setPositionSize may clear it later.
		super(emptyCheck, position, size, price, marketVal, forefxCash, importTPS, currencyRates);
		this.dollarValue = dollarValue;
}

	/**
	 * Instantiates a new instance based on the specified key.
	 */
	private ContractEntry(EmptyCheck emptyCheck, RiskKey key, BigDecimal size, BigDecimal marketVal, boolean forefxCash, Double price, RiskMeasureValue value,
							Double conversionRate, boolean importTPS, Double dollarValue) {
		// Used by the stored-data factory; the key passed in already carries the scenario id.
		super(emptyCheck, key, size, marketVal, forefxCash, price, value, conversionRate, importTPS);
		this.dollarValue = dollarValue;
	}

	/**
	 * @return size
	 */
	public BigDecimal getPositionSize(){
		return positionSize;
	}

	/**
	 * @return the option right character
	 */
	public Character getRight(){
		return right;
	}

	private void setRight(Character right){
		this.right = right;
	}

	public int getConId(){
		return conId;
	}

	/**
	 * function to set position conid and underlyingconid
	 * @param conId
	 * @param underlyingConId
	 */
	private void setConIds(int conId, int underlyingConId){
		this.conId = conId;
		this.underlyingConId = underlyingConId;
	}

	private void setPositionSizeInt(int pos){
		this.positionSizeInt = pos;
	}

	/**returns the underlying con id if it is set, the con id otherwise*/
	public int getEffectiveConId(){
		// Outside skip-check mode, a non-negative underlying id wins; for example conId 100 and
		// underlyingConId 200 give 200, while underlyingConId -1 gives 100. In skip-check mode
		// conId is always returned.
		if (!RiskDatabase.isSkipChecks() && underlyingConId > -1) return underlyingConId;
		return conId;
	}

	public int getPositionSizeInt(){
		return positionSizeInt;
	}

/**
	 * @return historicalVolatility
	 */
	public Double getHistoricalVolatility(){
		return historicalVolatility;
	}

	private void setHistoricalVolatility(Double historicalVolatility){
		this.historicalVolatility = historicalVolatility;
	}

	/**
	 * @return twsHistoricalVolatility
	 */
	public Double getTwsHistoricalVolatility(){
		return twsHistoricalVolatility;
	}

	private void setTwsHistoricalVolatility(Double historicalVolatility){
		this.twsHistoricalVolatility = historicalVolatility;
	}

	/**
	 * @return twsCloseHistoricalVolatility
	 */
	public Double getTwsCloseHistoricalVolatility(){
		return twsCloseHistoricalVolatility;
	}

	private void setTwsCloseHistoricalVolatility(Double historicalVolatility){
		this.twsCloseHistoricalVolatility = historicalVolatility;
	}

	/**
	 * @return impliedVolatility
	 */
	public Double getImpliedVolatility(){
		return impliedVolatility;
	}

	private void setImpliedVolatility(Double impliedVolatility){
		this.impliedVolatility = impliedVolatility;
	}

	public Double getCloseImpliedVolatility(){
		return closeImpliedVolatility;
	}

	private void setCloseImpliedVolatility(Double closeImplVol){
		this.closeImpliedVolatility = closeImplVol;
	}


	/**
	 * @return optionDelta
	 */
	public Double getOptionDelta(){
		return optionDelta;
	}

	private void setOptionDelta(Double optionDelta){
		this.optionDelta = optionDelta;
	}

	/**
	 * @return optionGamma
	 */
	public Double getOptionGamma(){
		return optionGamma;
	}

	private void setOptionGamma(Double optionGamma){
		this.optionGamma = optionGamma;
	}

	/**
	 * @return exposure
	 */
	public Double getExposure(){
		return exposure2;
	}

	public Double getScenarioPrice(){
		return scenarioPrice;
	}

	public void setScenarioPrice(final Double scenarioPrice){
		this.scenarioPrice = scenarioPrice;
	}

	private void setExposure(Double expo){
		exposure2 = expo;
	}

	/**
	 * Returns the possibly cached resolved underlying value.
	 * @see #refreshUnderlyingPrice()
	 */
	public Double getAssetValue(){
		// The refresh runs first so that the cache is filled on the first read.
		refreshUnderlyingPrice();
		return DbUtils.valueUnlessFlagged(assetValueCache, flagRetriever.isSet());
	}

	public Boolean isAssetValueValid(){
		refreshUnderlyingPrice();
		return DbUtils.isFlaggedValue(assetValueCache, flagRetriever.isSet());
	}

	/** Returns the underlying value multiplied by the ratio. */
	public Double getUnderlyingPrice(){
		refreshUnderlyingPrice();
		return DbUtils.valueUnlessFlagged(this.underlyingPriceCache, flagRetriever.isSet());
	}

	public Boolean isUnderlyingPriceCacheValid(){
		refreshUnderlyingPrice();
		return DbUtils.isFlaggedValue(this.underlyingPriceCache, flagRetriever.isSet());
	}

	/**
	 * Returns the ratio computed in {@link #setUnderlyingPriceData(Double, Double, Double, ContractID)}.
	 */
	public Double getRatio(){
		return ratio;
	}

	public Double getDelta2() {
		// Each value getter passes one stored field through DbUtils.valueUnlessFlagged, and its
		// is...Valid partner passes the same field to DbUtils.isFlaggedValue, so a change to one
		// of the pair must change the other.
		return DbUtils.valueUnlessFlagged(this.delta2, flagRetriever.isSet());
	}

  public Boolean isDeltaValid() {
    return DbUtils.isFlaggedValue(this.delta2, flagRetriever.isSet());
  }

  public Double getGamma() {
		return DbUtils.valueUnlessFlagged(this.gamma, flagRetriever.isSet());
	}

  public Boolean isGammaValid() {
    return DbUtils.isFlaggedValue(this.gamma, flagRetriever.isSet());
  }

  public Double getVega() {
		return DbUtils.valueUnlessFlagged(this.theta2, flagRetriever.isSet());
	}

  public Boolean isVegaValid() {
    return DbUtils.isFlaggedValue(this.theta2, flagRetriever.isSet());
  }

  public Double getTheta() {
		return DbUtils.valueUnlessFlagged(this.assetValue, flagRetriever.isSet());
	}

  public Boolean isThetaValid() {
    return DbUtils.isFlaggedValue(this.assetValue, flagRetriever.isSet());
  }

  public Double getDeltaToDirectUnder() {
		return DbUtils.valueUnlessFlagged(this.vega, flagRetriever.isSet());
	}

  public Boolean isDeltaToDirectUnderValid() {
    return DbUtils.isFlaggedValue(this.vega, flagRetriever.isSet());
  }

  public Double getGammaToDirectUnder() {
		return DbUtils.valueUnlessFlagged(this.deltaToDirectUnder, flagRetriever.isSet());
	}

  public Boolean isGammaToDirectUnderValid() {
    return DbUtils.isFlaggedValue(this.deltaToDirectUnder, flagRetriever.isSet());
  }

  public Double getHedgeValue() {
		return DbUtils.valueUnlessFlagged(this.averageCost, flagRetriever.isSet());
	}

  public Boolean isHedgeValueValid() {
    return DbUtils.isFlaggedValue(this.averageCost, flagRetriever.isSet());
  }

	private void setDeltaToDirectUnder(double deltaToDirectUnder) {
		this.deltaToDirectUnder=deltaToDirectUnder;
	}

	private void setAverageCost(Double averageCost){
		this.averageCost = averageCost;
	}

	/**
	 * @return the settlement currency name, or null
	 */
	public String getCurrencyName(){
		return currencyName;
	}

	private void setCurrencyName(Currency stlCcy){
		// Outside skip-check mode a null settlement currency leaves the name null.
		currencyName = RiskDatabase.isSkipChecks() ? stlCcy.toString() : stlCcy == null ? null : stlCcy.toString();
	}

	public boolean isCashPosition(){
		return cashPosition;
	}

	/**
	 * @return beta
	 */
	public double getBeta(){
		return beta;
	}

	public boolean isUseTps(){
		return useTps;
	}

	/**
	 * @return Dollar Value
	 */
	public Double getDollarValue() {
		return DbUtils.valueUnlessFlagged(dollarValue, flagRetriever.isSet());
	}

  public Boolean isDollarValueValid() {
    return DbUtils.isFlaggedValue(this.dollarValue, flagRetriever.isSet());
  }

	public Integer getMultiplier(){
		return multiplier;
	}

	public void setMultiplier(final Integer multiplier){
		this.multiplier = multiplier;
	}

	/**
	 * @return tradeId or null
	 */
	public Long getTradeId(){
		return this.tradeId;
	}

	public void setTradeId(final Long tradeId){
		this.tradeId = tradeId;
	}

	/**
	 * Computes the exposure for this position, reusing the cached value if available.
	 * @return the exposure
	 */
	private Double computeExposure(){
		// Outside skip-check mode, returns null for empty positions and volatility-category
		// entries, reuses a non-NaN cached value, and otherwise multiplies the inherited
		// getDelta() by delta2. For example getDelta() 10 and delta2 0.5 store 5.0. A null or NaN
		// factor stores NaN, so a later call recomputes instead of reusing it.
		final boolean skipChecks = RiskDatabase.isSkipChecks();
		if(isEmptyPosition() || (!skipChecks && useTps)){
			return null;
		}
		Double tmp2;
		if(skipChecks){
			tmp2 = this.exposureValue;
		}else{
			if(this.exposureValue != null && !Double.isNaN(this.exposureValue.doubleValue())){
				return this.exposureValue;
			}
			tmp2 = getDelta();
		}
		if(skipChecks){
			this.exposureValue = tmp2 * this.delta2;
		}else if(tmp2 != null && !Double.isNaN(tmp2.doubleValue()) && this.delta2 != null && !Double.isNaN(this.delta2.doubleValue())){
			this.exposureValue = tmp2 * this.delta2;
		}else{
			this.exposureValue = Double.NaN;
		}
		return this.exposureValue;
	}

	public Double getComputedExposure(){
		// Both this and isComputedExposureValid call computeExposure, so whichever is called first
		// may fill the cache.
		return DbUtils.valueUnlessFlagged(computeExposure(), flagRetriever.isSet());
	}

	public Boolean isComputedExposureValid(){
		return DbUtils.isFlaggedValue(computeExposure(), flagRetriever.isSet());
	}

	/** Sets the position size and clears the computed values where required. */
	private void setPositionSize(final BigDecimal expectedSize, final boolean isHedge){
		// The new size is stored before isEmptyPosition is evaluated. Outside skip-check mode a
		// non-empty position keeps all values, and an empty position clears them unless isHedge is
		// true. In skip-check mode the values are cleared when the position is not empty.
		final boolean skipChecks = RiskDatabase.isSkipChecks();
		this.positionSize = expectedSize;

		boolean check;
		if(skipChecks){
			check = !isEmptyPosition();
		}else{
			if(!isEmptyPosition()){
				return;
			}
			check = !isHedge;
		}
		if(check){
			// The caches and exposureValue are cleared along with their sources so that the lazy
			// getters can never serve values from the old size; stale tells the base class the
			// entry needs refreshing.
			this.price = null;
			this.marketValue = null;
			this.lastPrice = null;
			this.impliedVolatility = null;
			this.closeImpliedVolatility = null;
			this.optionDelta = null;
			this.optionGamma = null;
			this.assetValue = null;
			this.assetValueCache = null;
			this.underlyingPriceCache = null;
			this.delta2 = null;
			this.gamma = null;
			this.vega = null;
			this.theta2 = null;
			this.exposureValue = null;
			this.deltaToDirectUnder = null;
			this.stale = true;
			dollarValue = null;
		}
	}

	/**
	 * @return the marketFlag
	 */
	public boolean isMarketFlag(){
		return marketFlag;
	}

	/**
	 * @param marketFlag
	 *            the marketFlag to set
	 */
	public void setMarketFlag(final boolean marketFlag){
		this.marketFlag = marketFlag;
	}

	/**
	 * Sets the ratio and, when checking, the generic con id and the underlying value.
	 */
	private void setUnderlyingPriceData(Double underlyingDelta, Double multiplier, Double knownUnderPrice, ContractID key){
		// The ratio is always recomputed from multiplier and knownUnderPrice through
		// Doubles.ratio; the generic con id and underlying value are recorded only in checking
		// mode. This must run before the first getter that refreshes the caches, because outside
		// skip-check mode they are resolved only once.
		final boolean check = RiskDatabase.isChecking();
		this.ratio =  Doubles.ratio(multiplier, knownUnderPrice);
		if(check){
			if(key != null){
				this.genericConId = key.getConid();
			}
			underlyingValue2 = underlyingDelta;
		}
	}

	/**Refreshes {@link #assetValueCache} and {@link #underlyingPriceCache}, using cached values if available. */
	private void refreshUnderlyingPrice(){
		// Outside skip-check mode, the first call marks the entry resolved and uses genericConId,
		// so a generic ContractID is passed only when that id is positive. In skip-check mode,
		// every call resolves again and passes a generic id only after contractResolved has been
		// set.
		final boolean check = RiskDatabase.isSkipChecks();
		int genericId = contractResolved ? 1 : 0;
		if(!check){
			if(genericId != 0){
				return;
			}
			// The flag is set before the lookup, so later calls keep whatever this call stores,
			// even a null.
			this.contractResolved = true;
			genericId = genericConId;
		}
		assetValueCache = Messages.resolveRiskValue(genericId > 0 ? new ContractID(genericConId) : null,
				getKey().getContractId(), conId > 0 ? new ContractID(conId) : null, this.underlyingValue2);
		// The underlying price is the resolved value times the ratio; for example 50 and 2.0 give
		// 100.
		underlyingPriceCache = productOf(assetValueCache, ratio);
	}

	public PriceSnapshot computeGreeks(){
		// Passes delta2, gamma, vega, the inherited getDelta(), the historical volatility, the
		// implied volatility and exposure2 to computeScenario in that order.
		final Double impliedVol = getHistoricalVolatility();
		final Double deltaDelta = getDelta();
		final Double price = getImpliedVolatility();
		return ContractEntry.computeScenario(this.delta2, this.gamma, this.vega, deltaDelta, impliedVol, price, this.exposure2);
	}

	/**
	 * Computes the scenario values from the given greeks.
	 * @param curDelta
	 * @param gamma
	 * @param vega
	 * @param delta
	 * @param impliedVol
	 * @param price
	 * @param exposure
	 * @return the sanitized values
	 */
	public static  PriceSnapshot computeScenario(final Double curDelta, final Double gamma, final Double vega, Double delta, final Double impliedVol, final Double price, final Double exposure){
		PriceSnapshot priceSnapshot = new PriceSnapshot();
		if(RiskDatabase.isSkipChecks()){
			if(!delta.isNaN()){
				priceSnapshot.valueFive = price * price;
			}
			priceSnapshot.valueFive = 0.0;
			PriceSnapshot.sanitize(priceSnapshot);
			return priceSnapshot;
		}
		// Outside skip-check mode a valid delta yields a 1% move: valueTwo is
		// curDelta*delta*0.01*exposure and valueFour is 0.5*gamma*(delta*0.01)^2. A valid
		// impliedVol adds a move of delta*impliedVol: valueOne and valueThree. For example
		// curDelta 0.5, delta 100, exposure 10, gamma 0.02 and impliedVol 0.3 give valueTwo 5,
		// valueFour 0.01, valueOne 150 and valueThree 9. A null or NaN greek gives 0.0 for its
		// term.
		if(delta != null && !delta.isNaN()){
			if(impliedVol != null && !impliedVol.isNaN()){
				priceSnapshot.valueOne = curDelta == null || curDelta.isNaN() ? 0.0 : curDelta * delta * impliedVol * exposure;
				//compute the gamma value
				priceSnapshot.valueThree = gamma == null || gamma.isNaN() ? 0.0 : 0.5 * gamma * (delta * impliedVol) * (delta * impliedVol);
			}
			priceSnapshot.valueTwo = curDelta == null || curDelta.isNaN() ? 0.0 : curDelta * delta * 0.01 * exposure;
			priceSnapshot.valueFour = gamma == null || gamma.isNaN() ? 0.0 : 0.5 * gamma * (delta * 0.01) * (delta * 0.01);
		}
		// valueFive is vega times price; it is 0.0 when vega is missing and NaN when price is
		// null, and it is set in every case before sanitize runs.
		if(vega == null || vega.isNaN()){
			priceSnapshot.valueFive = 0.0;
		}else{
			priceSnapshot.valueFive = price == null ? Double.NaN : vega * price;
		}
		PriceSnapshot.sanitize(priceSnapshot);
		return priceSnapshot;
	}

	/**
	 * Outside skip-check mode a null input gives null; otherwise for example delta 0.5 and
	 * multiplier 100 give 50.
	 */
	public static Double computeProduct(final Double delta, final Double multiplier){
		if(RiskDatabase.isSkipChecks()){
			return multiplier;
		}
		if(multiplier == null || delta == null){
			return null;
		}
		return multiplier * delta;
	}

	
  /**
   * Creates the risk entry of a position.
   * @param position
   *            - the risk position
   * @param baseCc
   *            - the base currency
   * @param showOptFields
   *            - passed to the size, dollar value and average cost lookups
   * @param emptyCheck
   *            - the function to check for missing data
   * @param realPrimaryUnderlying
   *            - the primary underlying
   * @param tab
   *            - the tab category
   * @param historicalRate
   *            - the currency conversion rates
   * @return the new entry
   */
  public static ContractEntry create(final RiskPositionITF position, String baseCc, boolean showOptFields,
      final EmptyCheck emptyCheck, final ContractID realPrimaryUnderlying, final TabCategory tab,
      final CurrencyRates historicalRate) {
		// All position inputs are read through DbUtils before construction, because the
		// constructor needs the price, values, quantity and cash flag.
		final boolean isCashPos = DbUtils.isCashPosition(position);
		final Double priceValue = DbUtils.getPriceValue(position);
		final boolean check = RiskDatabase.isChecking();
		final Double dollarValue = DbUtils.getDollarValue(position, showOptFields);
		final BigDecimal marketVal = DbUtils.getMarketValue(position);
		final BigDecimal quantity = DbUtils.getQuantity(position, showOptFields);
		final ContractRiskITF contractRiskITF = position.getContractRisk();
		final ContractParameterITF contractParameter = contractRiskITF.getContractParameter();
		final boolean importTps = ContractPosition.matchesVolatilityCategory(contractParameter, tab);
		ContractEntry result = new ContractEntry(emptyCheck, position, quantity, priceValue, marketVal, isCashPos,
						importTps, historicalRate, dollarValue);
		// Loads greeks, exposure and asset value right after construction; the later
		// setPositionSize and reset calls may clear some of them again.
		result.loadFromRisk(position.getPositionRisk(), DbUtils.getPositionRiskValue(position), contractRiskITF,  tab);
		final Double underlyingPrice = DbUtils.getUnderlyingRiskValue(contractRiskITF.getGenericUltimateUnderlyingRisk().getRiskMeasure(), realPrimaryUnderlying);
		// The known underlying price starts as the previous price of the primary underlying; in
		// checking mode a missing or NaN value falls back to its current price.
		Double knownUnderPrice = lookupPreviousPrice(realPrimaryUnderlying);
		Double multiplier;
		if(check && (knownUnderPrice == null || knownUnderPrice.isNaN())){
				knownUnderPrice = lookupPrice(realPrimaryUnderlying);
		}
		// The multiplier comes from the contract risk in the base currency. When it is missing
		// (null or NaN in checking mode, NaN otherwise), checking mode uses a valid generic
		// ultimate underlying measure value, and any other case looks up the price of the generic
		// ultimate underlying.
		multiplier = DbUtils.getContractRiskValue(contractRiskITF, baseCc);

		if(check ? multiplier == null || multiplier.isNaN() : multiplier.isNaN()){
			final RiskMeasureValue underlyingValue = contractRiskITF.getGenericUltimateUnderlyingRisk().getRiskMeasure().getValue();
			if(check && underlyingValue != null && !Double.isNaN(underlyingValue.doubleValue())){
				multiplier = underlyingValue.doubleValue();
			}else{
				multiplier = lookupPrice(contractParameter.getGenericUltimateUnderlying().getConid());
			}
		}
		// Must run before any asset value or underlying price getter, since those caches are
		// computed once from this ratio outside skip-check mode.
		result.setUnderlyingPriceData(underlyingPrice, multiplier, knownUnderPrice, realPrimaryUnderlying);

		applyUnderlyingValue(result, tab, position);
		final Contract.AssetType assetType = contractParameter.getAssetType();
		if(check){
			if(assetType == Contract.AssetType.FUT){
				// The later setDeltaToDirectUnder call with DbUtils.getBetaValue replaces this
				// value for every asset type.
				result.setDeltaToDirectUnder(position.getPositionSizeDouble());
			}
			result.setAverageCost(DbUtils.getAverageCost(position, showOptFields));
			result.setRight((Character)contractParameter.getExtendedAttribute(ContractParameterDescriptors.RIGHT));
		}
		final int baseIndex = DbUtils.getCategoryIndex(position, tab);
		// The category index becomes the underlying con id that getEffectiveConId prefers outside
		// skip-check mode.
		result.setConIds(DbUtils.getConId(position, tab), baseIndex);
		result.setPositionSizeInt(DbUtils.getPositionSizeInt(position));
		result.setMarketFlag(DbUtils.isMarketFlag(position));
		result.setHistoricalVolatility((Double)contractRiskITF.getGenericUltimateUnderlyingRisk().getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.HISTORICAL_VOLATILITY));
		result.setTwsHistoricalVolatility((Double)contractRiskITF.getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.TWS_HISTORICAL_VOLATILITY));
		result.setTwsCloseHistoricalVolatility((Double)contractRiskITF.getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.TWS_CLOSE_HISTORICAL_VOLATILITY));
		// The first call handles the current implied volatility measures and the second the close
		// ones, selected by the fromClose flag.
		applyVolatility((Double)contractRiskITF.getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.IMPLIED_VOLATILITY),
				DbUtils.getOptionImpliedVolatility(contractRiskITF, RiskMeasureDescriptors.OPTION_IMPLIED_VOLATILITY, importTps), result, assetType, false);
		applyVolatility((Double)contractRiskITF.getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.CLOSE_IMPLIED_VOLATILITY),
				DbUtils.getOptionImpliedVolatility(contractRiskITF, RiskMeasureDescriptors.OPTION_CLOSE_VOLATILITY, importTps), result, assetType, true);
		result.setExposure(DbUtils.getExposureValue(position));
		result.setCurrencyName((Currency)contractParameter.getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY));
		result.setDeltaToDirectUnder(DbUtils.getBetaValue(position));
		result.setScenarioPrice(DbUtils.getScenarioPriceValue(contractRiskITF));
		final PriceVarianceRelation priceVarianceRelation = contractRiskITF.getGenericUltimateUnderlyingRisk().getPrimaryInfo();
		// In checking mode beta is taken from the primary info, and the position size is stored
		// with showOptFields as the hedge flag, which can clear the derived values of an empty
		// position before RiskPnlBinder fills the entry.
		if(check){
			if(priceVarianceRelation != null){
				result.beta = priceVarianceRelation.beta();
			}
			result.setPositionSize(position.getPositionSize(), showOptFields);
			RiskPnlBinder.populateFromPosition(position, result);
		}
		// Entries in the tab's volatility category are reset, which drops the asset value caches,
		// delta to the direct underlying, average cost and dollar value.
		if(importTps){
			result.reset();
		}
		// When the shared int array exists, this sets the global skip-checks flag to the opposite
		// of the checking value read at the start, which changes the mode for every later call in
		// the process.
		if(RiskNavConstants.getSharedIntArray() != null){
				RiskDatabase.setSkipChecks(!check);
		}
		return result;
	}

	private static void applyVolatility(final Double impliedVol, final Double hisVol, final ContractEntry result, final Contract.AssetType assetType, final boolean fromClose){
		// In checking mode, option-like types (OPT, FOP, WAR, IOPT) store hisVol as the implied
		// volatility and return early; every other case stores impliedVol. The option greek is set
		// from hisVol on both paths.
		if(RiskDatabase.isChecking()){
			switch(assetType){
				case OPT:
				case FOP:
				case WAR:
				case IOPT:
					applyImpliedVolatility(result, hisVol, fromClose);
					applyOptionGreeks(result, hisVol, fromClose);
					return;
				default:
					break;
			}
		}
		applyImpliedVolatility(result, impliedVol, fromClose);
		applyOptionGreeks(result, hisVol, fromClose);
	}

	private static void applyImpliedVolatility(ContractEntry result, Double vol,  boolean fromClose){
		// Outside skip-check mode, close values go to closeImpliedVolatility; in skip-check mode
		// both calls write impliedVolatility, so the close call overwrites the current one.
		if(!RiskDatabase.isSkipChecks() && fromClose){
			result.setCloseImpliedVolatility(vol);
		}else{
			result.setImpliedVolatility(vol);
		}
	}

	private static void applyOptionGreeks(ContractEntry result, Double gammaDelta, boolean fromClose){
		// In checking mode the current call writes optionDelta and the close call writes
		// optionGamma; otherwise both write optionDelta, so the second call wins.
		if(RiskDatabase.isChecking()){
			if(!fromClose){
				result.setOptionDelta(gammaDelta);
			}else{
				result.setOptionGamma(gammaDelta);
			}
		}else{
			result.setOptionDelta(gammaDelta);
		}
	}

	/**
	 * Creates the risk entry of a position and fills in its key.
	 * @param contractId
	 *            - the contract id
	 * @param position
	 *            - the risk position
	 * @param baseCc
	 *            - the base currency, also set on the key
	 * @return the new entry
	 */
	public static ContractEntry fromPositionWithKey(final ContractID contractId, RiskPositionITF position, final String baseCc, final boolean showOptFields,
						final EmptyCheck emptyCheck, final ContractID conId, final TabCategory tab, final CurrencyRates currencyTable){
		// The entry is built by create, and its key is then changed in place: combo con id,
		// portfolio (set to baseCc) and risk info.
		final ContractEntry contractPositions = create(position, baseCc, showOptFields, emptyCheck, conId, tab, currencyTable);
		final RiskKey newkey = contractPositions.getKey();
		newkey.setComboConId(DbUtils.getComboConId(position));
		newkey.setPortfolio(baseCc);
		newkey.setInfo(DbUtils.getRiskInfo(position));
		return contractPositions;
	}

  public static ContractEntry create(final ContractRiskITF contractRisk, final RiskKey key, final Double forexRate,
      final BigDecimal marketValue, final Character right, final int firm_A, final int firm_B,
      final Double gammaHistVol, final Double histVolatility, final Double optionDelta, final Double optionGamma,
      final Double optionClosePrice, Double deltaDelta, Double gamma, final Double exposure, final Integer multiplier,
      final BigDecimal size, final Double pnl, ScenarioRiskMeasureITF scenarioRiskMeasure, EmptyCheck emptyCheck,
      int stressCaseID, final RiskMeasureITF riskMeasure, final Double deltaToDirectUnder, final Double deltaDelta2,
      final Double deltaWeightedDelta, final TabCategory tab, final ContractID contractId, final Double dollarValue) {
    // Builds an entry from stored risk and scenario data instead of a live position. The PNL
    // attribute is passed as the size and PNL_REALIZED as the market value.
    final boolean skipChecks = RiskDatabase.isSkipChecks();
    final ContractParameterITF contractParameter = contractRisk.getContractParameter();
    final BigDecimal posSize = (BigDecimal)riskMeasure.getExtendedAttribute(RiskPositionDescriptors.PNL);
    final boolean isCashPos = contractParameter.getAssetType() == Contract.AssetType.CASH;
    final BigDecimal avgCostingPrice=(BigDecimal)riskMeasure.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED);
    Double holdingPeriod = null;
    // The scenario price comes from the metrics for stressCaseID. Outside skip-check mode a
    // missing metric is logged and the price stays null.
    if (skipChecks || scenarioRiskMeasure != null) {
      final RiskMeasureITF riskMetrics = scenarioRiskMeasure.getRiskMetrics(stressCaseID);
      if (skipChecks) {
        holdingPeriod = (Double)(Object)riskMetrics;
      } else if (riskMetrics == null) {
        LogWriter.Warn(ContractEntry.class, new Object[]{"Unknown scenario risk measure for underlying (conId, underId, scenarioId)",
            key.getContractId(), firm_A, stressCaseID});
      } else {
        holdingPeriod = (Double)riskMetrics.getExtendedAttribute(ScenarioRiskMeasureDescriptors.PRICE);
      }
    }
    RiskMeasureValue measureValue = new RiskMeasureValue((Double)riskMeasure
        .getExtendedAttribute(ScenarioRiskMeasureDescriptors.PRICE));
    final boolean importTtps = ContractPosition.matchesVolatilityCategory(contractParameter, tab);
    // The key is copied with the stress case id, and the scenario price is passed as the entry's
    // price.
    ContractEntry result = new ContractEntry(emptyCheck, key.withScenarioId(stressCaseID), posSize, avgCostingPrice,
        isCashPos, holdingPeriod, measureValue, forexRate, importTtps, dollarValue);
    // The size argument is the divisor for the delta to the direct underlying inside loadFromRisk.
    result.loadFromRisk(riskMeasure, size, contractRisk, tab);
    Double knownUnderPrice = pnl;
    // Outside skip-check mode, pnl becomes the delta to the direct underlying when present, and
    // the known underlying price comes from deltaWeightedDelta.
    if (!skipChecks) {
      if (pnl != null) result.setDeltaToDirectUnder(pnl.doubleValue());
      knownUnderPrice = deltaWeightedDelta;
    }
    Double modifiedDelta = knownUnderPrice;
    if (!skipChecks) {
      // A missing known price falls back to the current price of contractId from the default
      // contract lookup, when one exists.
      if (knownUnderPrice == null || knownUnderPrice.isNaN()) {
        ContractLookup contractLookup = Messages.getDefaultContractLookup();
        if (contractLookup != null) {
          final ContractPosition tpsPos = contractLookup.findPosition(contractId, null);
          if (tpsPos != null) {
            knownUnderPrice = tpsPos.getPrice();
          }
        }
      }
      // The multiplier is deltaDelta2 unless it is null or NaN, in which case the scenario price
      // is used.
      modifiedDelta = deltaDelta2 == null || deltaDelta2.isNaN() ? holdingPeriod : deltaDelta2;
    }
    result.setUnderlyingPriceData(deltaToDirectUnder, modifiedDelta, knownUnderPrice, contractId);
    // The hedge flag is false, so outside skip-check mode an empty position has its derived values
    // cleared.
    result.setPositionSize(marketValue, false);
    result.setAverageCost((Double)riskMeasure.getExtendedAttribute(RiskPositionDescriptors.AVERAGE_COST));
    result.setRight(right);
    result.setConIds(firm_A, firm_B);
    result.setExposure(exposure);
    result.setHistoricalVolatility(gammaHistVol);
    result.setTwsHistoricalVolatility(histVolatility);
    result.setTwsCloseHistoricalVolatility(optionDelta);
    applyVolatility(optionGamma, optionClosePrice, result, contractParameter.getAssetType(), false);
    applyVolatility(deltaDelta, gamma, result, contractParameter.getAssetType(), true);
    // Overrides whatever the close applyVolatility call stored in closeImpliedVolatility.
    result.setCloseImpliedVolatility(deltaDelta);
		// In skip-check mode the multiplier and the volatility-category reset are not applied.
		if(skipChecks){
			return result;
		}
		result.setMultiplier(multiplier);
		if(importTtps){
			result.reset();
		}
		return result;
	}

	protected static Double lookupPreviousPrice(final ContractID underlying){
		final boolean check = RiskDatabase.isSkipChecks();
		final ContractLookup contractLookup = Messages.getContext().getContractLookup();
		// Outside skip-check mode, returns null when there is no contract lookup or no position
		// for the underlying.
		if(check || contractLookup != null){
			final ContractPosition tpsPos = contractLookup.findPosition(underlying, null);
			if(check || tpsPos != null){
				return tpsPos.getPreviousPrice();
			}
		}
		return null;
	}
	
	protected static Double lookupPrice(final ContractID underlying){
		final boolean check = RiskDatabase.isSkipChecks();
		final ContractLookup contractLookup = Messages.getContext().getContractLookup();
		// Same lookup as lookupPreviousPrice, but returns the current price instead of the
		// previous one.
		if(check || contractLookup != null){
			final ContractPosition tpsPos = contractLookup.findPosition(underlying, null);
			if(check || tpsPos != null){
				Double lookupPrice = tpsPos.getPrice();
				return lookupPrice;
			}
		}
		return null;
	}
	
	public static Double productOf(final Double multiplier1, final Double multiplier2){
		// Delegates null and NaN handling to Doubles.product on both operands.
		return Doubles.product(new Double[]{multiplier1, multiplier2});
	}

	/**
	 * Uses the flag-filtered delta2 and returns null for an empty position or a missing delta or
	 * multiplier.
	 */
	public Double computeAveragePrice(){
		final boolean check = RiskDatabase.isChecking();
		Double delta = getDelta2();
		final Integer multiplier = getMultiplier();
		if(delta == null || multiplier == null || isEmptyPosition()){
			return null;
		}
		double d = delta.doubleValue();
		int m = multiplier.intValue();
		// In checking mode, NaN or zero delta and a zero multiplier give null; otherwise, for
		// example, delta -250 and multiplier 100 give 2.5.
		if(check ? Double.isNaN(d) || d == 0.0 || m == 0 : !Double.isNaN(d)){
			return null;
		}
		return Math.abs(d/m);
	}

	/**
	 * Loads the greeks, exposure and asset value from the risk measure.
	 * @param riskMeasure
	 *            - the risk measure
	 * @param price
	 *            - divisor for the delta to the direct underlying
	 * @param contractRisk
	 *            - the contract risk
	 * @param tab
	 *            - the tab category
	 */
	private void loadFromRisk(final RiskMeasureITF riskMeasure, final BigDecimal price, final ContractRiskITF contractRisk, final TabCategory tab){
		// Sets the cash flag from the asset type: in skip-check mode true for CASH, and outside it
		// the CASH test is negated before it is stored.
		boolean check = RiskDatabase.isSkipChecks();
		ContractParameterITF contractParameter = contractRisk.getContractParameter();
		Contract.AssetType type = contractParameter.getAssetType();
		boolean content = Contract.AssetType.CASH.equals(type);
		if(!check){
			content = !content;
		}
		cashPosition = content;
		// An asset value is read only for asset types whose hasValue is true.
		assetValue = type.hasValue() ? Double.valueOf(riskMeasure.getValue().doubleValue()) : null;
		// Outside skip-check mode, a contract in the tab's volatility category drops delta, gamma,
		// theta and exposure, marks the entry useTps, and stores BetaDeltaUtil.computeDelta in
		// vega. Other entries read the four greeks from the measure's extended attributes, and
		// exposure is read in both modes.
		if(!check && ContractPosition.matchesVolatilityCategory(contractParameter, tab)){
			delta2 = null;
			gamma = null;
			theta2 = null;
			this.exposureValue = null;
			useTps = true;
			vega = BetaDeltaUtil.computeDelta(riskMeasure, contractRisk);
		}else{
			if(!check){
				delta2 = (Double)riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.DELTA);
				gamma = (Double)riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.GAMMA);
				vega = (Double)riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.VEGA);
				theta2 = (Double)riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.THETA);
			}
			this.exposureValue = (Double)riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.EXPOSURE);
		}
		Double deltaToDirectUnder = (Double)riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.DELTA_TO_DIRECTUNDER);
		// The stored value is the raw delta divided by price; for example 50 and 10 give 5.0, and
		// a zero price gives NaN.
		if(deltaToDirectUnder != null && price != null){
			double denom = !BigDecimals.isZero(price) ? deltaToDirectUnder/price.doubleValue() : Double.NaN;
			this.deltaToDirectUnder = denom;
		}
	}

	@Override
	protected void reset(){
		// contractResolved is not cleared here, so outside skip-check mode a later getter does not
		// refill the caches cleared below.
		super.reset();
		assetValue = null;
		assetValueCache = null;
		underlyingPriceCache = null;
		deltaToDirectUnder = null;
		averageCost = null;
		dollarValue = null;
	}

}
