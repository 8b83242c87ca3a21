package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.util.CurrencyRates;

import java.math.BigDecimal;
import java.util.function.Supplier;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.PositionSizeIf;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionITF;

/**
 * Pooled risk entry bean for a bond position.
 */
public class BondRiskEntry implements PnlColumns, PositionSizeIf, ValueHolder
{
	//need something to call when the bean has not been initialized
	private static Flag defaultFlagRetriever = new DefaultFlagRetriever2();
	/**
	 * Pool supplier; the constructor is private, so new instances come only through this factory.
	 */
	static final Supplier<BondRiskEntry> factory = BondRiskEntry::new;
	private ComboPositionKey context;
	private String key = null;
	private String currencyCode = null;
	private BigDecimal positionSize = null;
	private RiskMeasureValue riskMeasureValue = null;
	private Double priceBasis = null;
	private Double yieldValue = null;
	private Double midPrice = null;
	private Double bidPrice = null;
	private Double askPrice = null;
	private Double value = null;
	private Double zSpread = null;
	private Double spread = null;
	private Double faceValue = null;
	private Double duration = null;
	private Double convexity = null;
	private Double dv01 = null;
	private Double yr10HedgeRatio = null;
	private Double accruedInterest = null;
	private Double presentValue = null;
	private Double netValue = null;
	private Double conversionRate = null;
	private Double marketValue = null;
	private BigDecimal grossValue;
	private BigDecimal netAmount;
	private BigDecimal fee;
	private BigDecimal tax;
	private BigDecimal interest;
	private BigDecimal principal;
	private BigDecimal cost;
	private BigDecimal total;
	private Flag flagRetriever;
	/**
	 * -1 marks a bean whose version was never set; setValue stores the real version, read back
	 * through getValue2.
	 */
	private long version = -1;

	private BondRiskEntry() { }

	/**
	 * Initializes the bean with its flag retriever, key and context.
	 */
	private void init(final Flag flagRetriever, final String key, final ComboPositionKey context)
	{
		this.flagRetriever = flagRetriever;
		this.context = context;
		this.key = key;
		// A null retriever would make every flagged getter throw, so it is replaced with the
		// default, which always reports not set.
		if(this.flagRetriever == null)
		{
			LogWriter.Warn(this,"Null flag retriever received in BondRiskEntryBean. "
		                         + "Replacing it with a default value");

			this.flagRetriever = defaultFlagRetriever;
		}
	}

	/**
	 * Sets the version, empties the instance and makes it ready to be
	 * filled with the next object.
	 */
	public void setValue(final long version)
	{
		// Every field except the version is cleared so that a reused bean carries nothing from its
		// previous position.
		this.version = version;
		this.context = null;
		this.key = null;
		this.currencyCode = null;
		this.positionSize = null;
		this.riskMeasureValue = null;
		this.priceBasis = null;
		this.yieldValue = null;
		this.midPrice = null;
		this.bidPrice = null;
		this.askPrice = null;
		this.value = null;
		this.zSpread = null;
		this.spread = null;
		this.faceValue = null;
		this.duration = null;
		this.convexity = null;
		this.dv01 = null;
		this.yr10HedgeRatio = null;
		this.accruedInterest = null;
		this.presentValue = null;
		this.netValue = null;
		this.conversionRate = null;
		this.marketValue = null;
		this.grossValue = null;
		this.netAmount = null;
		this.fee = null;
		this.tax = null;
		this.interest = null;
		this.principal = null;
		this.cost = null;
		this.total = null;
		// The retriever goes back to the default rather than null, so getters called before the
		// next init still run.
		this.flagRetriever = defaultFlagRetriever;
	}

	/**
	 * Return the Key
	 * @return String
	 */
	public String getKey()	{
		return key;
	}

	/**
	 * Return the contract & portfolio reference.
	 * @return ComboPositionKey
	 */
	public ComboPositionKey getContext()	{
		return context;
	}

	/**
	 * Return PositionSize
	 * @return BigDecimal
	 */
	public BigDecimal getPositionSize()	{
		return positionSize;
	}

	/**
	 * Return the risk measure value, or NaN if not set
	 * @return Double
	 */
	public Double getMeasureValue()	{
		// A missing risk measure value is returned as NaN rather than null, so callers always get
		// a number.
		final double measureValue = riskMeasureValue == null ? Double.NaN : riskMeasureValue.doubleValue();
		return Double.valueOf(measureValue);
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return double
	 */
	public Double getValue3()	{
		return DbUtils.valueUnlessFlagged(this.value, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasValue() {
		return DbUtils.isFlaggedValue(this.value,  flagRetriever.isSet());
	}

	/**
	 * Return FaceValue
	 * @return Double
	 */
	public Double getFaceValue()	{
		return faceValue;
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getDuration()	{
		return DbUtils.valueUnlessFlagged(this.duration, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasDuration() {
		return DbUtils.isFlaggedValue(this.duration,  flagRetriever.isSet());
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getConvexity()	{
		return DbUtils.valueUnlessFlagged(this.convexity, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasConvexity() {
		return DbUtils.isFlaggedValue(this.convexity,  flagRetriever.isSet());
	}

	/**
	 * Return AccruedInterest
	 * @return Double
	 */
	public Double getAccruedInterest()	{
		return accruedInterest;
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return double
	 */
	public Double getDv01() {
		return DbUtils.valueUnlessFlagged(this.dv01, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasDv01 () {
		return DbUtils.isFlaggedValue(this.dv01,  flagRetriever.isSet());
	}

	/**
	 * Return Yr10HedgeRatio
	 * @return Double
	 */
	public Double getYr10HedgeRatio()	{
		return DbUtils.valueUnlessFlagged(this.yr10HedgeRatio, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasYr10HedgeRatio ()
	{
		return DbUtils.isFlaggedValue(this.yr10HedgeRatio,  flagRetriever.isSet());
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getSpread () {
		return DbUtils.valueUnlessFlagged(this.spread, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasSpread () {
		return DbUtils.isFlaggedValue(this.spread,  flagRetriever.isSet());
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getZSpread () {
		return DbUtils.valueUnlessFlagged(this.zSpread, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasZSpread () {
		return DbUtils.isFlaggedValue(this.zSpread,  flagRetriever.isSet());
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getPresentValue()	{
		// These getters pass false as a third argument, unlike the other flagged getters, so
		// present and net value follow a different flag rule.
		return DbUtils.valueUnlessFlagged(presentValue, flagRetriever.isSet(), false);
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasPresentValue() {
		return DbUtils.isFlaggedValue(presentValue, flagRetriever.isSet(), false);
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getNetValue()	{
		return DbUtils.valueUnlessFlagged(this.netValue, flagRetriever.isSet(), false);
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasNetValue()
	{
		return DbUtils.isFlaggedValue(this.netValue,  flagRetriever.isSet(), false);
	}

	/**
	 * Return CurrencyCode
	 * @return String
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getConversionRate() {
		return DbUtils.valueUnlessFlagged(this.conversionRate, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasConversionRate () {
		return DbUtils.isFlaggedValue(this.conversionRate,  flagRetriever.isSet());
	}

	/**
	 * Return PriceBasis.
	 * @return Double
	 */
	public Double getPriceBasis() {
		return priceBasis;
	}

	/**
	 * Return YieldValue
	 * @return Double
	 */
	public Double getYield() {
		return yieldValue;
	}

	/**
	 * Return MidPrice
	 * @return Double
	 */
	public Double getMidPrice()	{
		return midPrice;
	}

	/**
	 * Return BidPrice
	 * @return Double
	 */
	public Double getBidPrice()	{
		return bidPrice;
	}

	/**
	 * Return AskPrice
	 * @return Double
	 */
	public Double getAskPrice()	{
		return askPrice;
	}

	/**
	 * Return a valid value, or null if flagged
	 * @return Double
	 */
	public Double getMarketValue() {
		return DbUtils.valueUnlessFlagged(this.marketValue, flagRetriever.isSet());
	}

	/**
	 * Return true if there is a valid value
	 * @return boolean
	 */
	public Boolean hasMarketValue () {
		return DbUtils.isFlaggedValue(this.marketValue,  flagRetriever.isSet());
	}

	/*** Columns of the bond risk table ***/

	public String getIssuerId() {
		return key;
	}

	public String getCurrency() {
		return currencyCode;
	}

	public Double getAi() {
		return accruedInterest;
	}

	public Double getValue() {
		return getValue3();
	}

	public Double getConversion() {
		return getConversionRate();
	}

	public Double getHedgeRatio10yr() {
		return getYr10HedgeRatio();
	}

	/* Price and PnL columns: the contract's price, then the feed's values the entry holds (close
	   price as priceBasis, last price as yieldValue, average cost as zSpread, investment value as
	   presentValue, PnL as marketValue, day PnL as netValue, realized PnL as spread) */

	public Double getPrice() {
		return riskMeasureValue == null ? null : Double.valueOf(riskMeasureValue.doubleValue());
	}

	public Double getClosePrice() {
		return priceBasis;
	}

	public Double getLastPrice() {
		return yieldValue;
	}

	public Double getAvgCost() {
		return DbUtils.valueUnlessFlagged(zSpread, flagRetriever.isSet());
	}

	public Boolean getAvgCostIsNaN() {
		return DbUtils.toNullableBoolean(zSpread, flagRetriever.isSet());
	}

	public Double getInvestmentValue() {
		return getPresentValue();
	}

	public Boolean getInvestmentValueIsNaN() {
		return DbUtils.toNullableBoolean(presentValue, flagRetriever.isSet());
	}

	public Double getPnl() {
		return getMarketValue();
	}

	public Boolean getPnlIsNaN() {
		return DbUtils.toNullableBoolean(marketValue, flagRetriever.isSet());
	}

	public Double getPnlDay() {
		return getNetValue();
	}

	public Boolean getPnlDayIsNaN() {
		return DbUtils.toNullableBoolean(netValue, flagRetriever.isSet());
	}

	public Double getPnlRealized() {
		return getSpread();
	}

	public Boolean getPnlRealizedIsNaN() {
		return DbUtils.toNullableBoolean(spread, flagRetriever.isSet());
	}

	/* NaN flags of the columns: set while the value is missing or flagged */

	public Boolean getValueIsNaN() {
		return DbUtils.toNullableBoolean(value, flagRetriever.isSet());
	}

	public Boolean getConversionIsNaN() {
		return DbUtils.toNullableBoolean(conversionRate, flagRetriever.isSet());
	}

	public Boolean getDurationIsNaN() {
		return DbUtils.toNullableBoolean(duration, flagRetriever.isSet());
	}

	public Boolean getConvexityIsNaN() {
		return DbUtils.toNullableBoolean(convexity, flagRetriever.isSet());
	}

	public Boolean getDv01IsNaN() {
		return DbUtils.toNullableBoolean(dv01, flagRetriever.isSet());
	}

	public Boolean getHedgeRatio10yrIsNaN() {
		return DbUtils.toNullableBoolean(yr10HedgeRatio, flagRetriever.isSet());
	}

	/** @return true for a position without size */
	public boolean isEmptyPosition() {
		return positionSize == null || positionSize.signum() == 0;
	}

	/*** Setters ***/

	/**
	 * @param riskMeasureValue double RiskMeasureValue.
	 */
	private void setRiskMeasureValue(final RiskMeasureValue riskMeasureValue) {
		this.riskMeasureValue = riskMeasureValue;
	}

	/**
	 * @param spread Double
	 */
	private void setSpread(final Double spread) {
		this.spread = spread;
	}

	/**
	 * @param faceValue Double
	 */
	private void setFaceValue (final Double faceValue) {
		this.faceValue = faceValue;
	}

	/**
	 * @param zSpread Double
	 */
	private void setZSpread(final Double zSpread) {
		this.zSpread = zSpread;
	}

	/**
	 * @param presentValue double
	 */
	private void setPresentValue(final Double presentValue) {
		// Null stays null; otherwise the value is unboxed and boxed again.
		this.presentValue = presentValue == null ? null : presentValue.doubleValue();
	}

	/**
	 * @param conversionRate double
	 */
	private void setConversionRate(final BigDecimal conversionRate) {
		// The BigDecimal rate is narrowed to double and may lose precision; a null rate stays
		// null.
		this.conversionRate = conversionRate == null ? null : conversionRate.doubleValue();
	}

	/**
	 * Sets net value.
	 * @param netValue New net value.
	 */
	private void setNetValue(final Double netValue) {
		this.netValue = netValue;
	}

	/**
	 * @param currency the settlement currency of the risk information
	 */

	private void setCurrencyCode(final Currency currency) {
		// Stores the currency's string form; a null currency leaves the code null.
		this.currencyCode = currency == null ? null : currency.toString();
	}

	/**
	 * @param accruedInterest Double
	 */
	private void setAccruedInterest(final Double accruedInterest ) {
		this.accruedInterest = accruedInterest;
	}

	/**
	 * Sets market value.
	 * @param marketValue Used to set the market value
	 */
	private void setMarketValue(final Double marketValue) {
		this.marketValue = marketValue;
	}


	/*** PnlColumns ***/

	public void setPnlMtd(final BigDecimal grossValue) {
		// Each PnlColumns setter stores into a field whose name differs from the column it is
		// named after. For example, setPnlYtd writes fee, and getPnlYtd reads it back. Setters and
		// getters are paired consistently.
		this.grossValue=grossValue;
	}

	public void setPnlMtdBase(final BigDecimal netAmount) {
		this.netAmount=netAmount;
	}

	public void setPnlYtd(final BigDecimal fee) {
		this.fee=fee;
	}

	public void setPnlYtdBase(final BigDecimal tax) {
		this.tax=tax;
	}

	public void setMtmMtd(final BigDecimal interest) {
		this.interest=interest;
	}

	public void setMtmMtdBase(final BigDecimal principal) {
		this.principal=principal;
	}

	public void setMtmYtd(final BigDecimal cost) {
		this.cost=cost;
	}

	public void setMtmYtdBase(final BigDecimal total) {
		this.total=total;
	}

	public BigDecimal getPnlMtd() {
		return grossValue;
	}
	public BigDecimal getPnlMtdBase() {
		return netAmount;
	}
	public BigDecimal getPnlYtd() {
		return fee;
	}
	public BigDecimal getPnlYtdBase() {
		return tax;
	}

	public BigDecimal getMtmMtd() {
		return interest;
	}
	public BigDecimal getMtmMtdBase() {
		return principal;
	}
	public BigDecimal getMtmYtd() {
		return cost;
	}
	public BigDecimal getMtmYtdBase() {
		return total;
	}

	public long getValue2() {
		return version;
	}


	/**
	 * Load the bean from a RiskMeasures interface.
	 * @param riskMeasure the position risk
	 */
	private void loadRiskMeasure (final RiskMeasureITF riskMeasure) {
		// Throws if the position risk or its value is null. The extended attributes are cast
		// straight to Double, so a non-Double attribute throws ClassCastException.
		value = riskMeasure.getValue().doubleValue();
		duration = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.DURATION);
		convexity = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.CONVEXITY);
		dv01 = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.DV01);
		yr10HedgeRatio = riskMeasure.getExtendedAttribute(RiskMeasureDescriptors.YR10_HEDGE_RATIO);
	}

	/**
	 * Loads the position size information.
	 * @param positionSize
	 * @param expired true if the position is expired; the other values are then kept as they are.
	 */
	private void setPositionSize(final BigDecimal positionSize, boolean expired)
	{
		// The size is always stored, even for expired positions, which keep every other loaded
		// value.
		this.positionSize = positionSize;
		if(expired)
		{
			//nothing else to set if expired
			return;
		}
		else if(isEmptyPosition())
		{
			// An empty, unexpired position loses its risk, valuation and first four P&L values.
			// interest, principal, cost and total are kept, as are prices, spreads and face value.
			value = null;
			duration = null;
			convexity = null;
			dv01 = null;
			yr10HedgeRatio = null;
			presentValue = null;
			netValue = null;
			conversionRate = null;
			marketValue = null;
			grossValue = null;
			netAmount = null;
			fee = null;
			tax = null;
		}
	}

	/**
	 * Takes a pooled BondRiskEntry and fills it from the given position.
	 * @param flagRetriever flag source, replaced by a default one when null
	 * @param key entry key
	 * @param context contract & portfolio reference
	 * @param positionIf the risk position
	 * @param expired true if the expired flag is set
	 * @param currencyRates rates used for the spread
	 * @return BondRiskEntry
	 */
	public static BondRiskEntry create(final Flag flagRetriever, final String key, final ComboPositionKey context,
											final RiskPositionITF positionIf, final boolean expired, final CurrencyRates currencyRates)
	{
		// The bean comes from a shared pool. Locking it keeps another thread from seeing it
		// half-filled while the fields are written.
		final BondRiskEntry entry = EntryBeanPools.getBondEntrybean();
		synchronized(entry)
		{
			// init must run first, because it installs the flag retriever that the getters need.
			entry.init(flagRetriever, key, context);
			entry.loadRiskMeasure(positionIf.getPositionRisk());
			entry.setPresentValue(DbUtils.presentValueOf(positionIf, expired));
			entry.setMarketValue(DbUtils.marketValueOf( positionIf, expired));
			entry.setConversionRate(DbUtils.conversionRateOf(positionIf));
			entry.setNetValue(DbUtils.netValueOf(positionIf));
			entry.setRiskMeasureValue(positionIf.getContractRisk().getRiskMeasure().getValue());
			entry.setZSpread (DbUtils.zSpreadOf(positionIf, expired));
			entry.setSpread (DbUtils.spreadOf(positionIf, currencyRates));

			entry.setFaceValue (positionIf.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.FACE_VALUE));
			entry.setCurrencyCode (positionIf.getContractRisk().getContractParameter().getExtendedAttribute(ContractParameterDescriptors.SETTLEMENT_CURRENCY));
			final Double accruedInterest = positionIf.getContractRisk().getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.ACCRUED_INTEREST);
			entry.setAccruedInterest(accruedInterest);
			// Must follow the risk, value and P&L loading above, because for an empty position it
			// nulls what those steps set. Moving it later would also null the P&L columns copied
			// below.
			entry.setPositionSize(positionIf.getPositionSize(), expired);

			// Price basis, yield and prices are set after the size, so they survive an empty
			// position.
			entry.priceBasis = DbUtils.priceBasisOf(positionIf);
			entry.yieldValue = DbUtils.yieldOf(positionIf);

			final RiskMeasureITF riskMeasure = positionIf.getContractRisk().getRiskMeasure();
			entry.midPrice = DbUtils.priceOf(riskMeasure, RiskMeasureDescriptors.MID_PRICE, null);
			entry.bidPrice = DbUtils.priceOf(riskMeasure, RiskMeasureDescriptors.BID_PRICE, null);
			entry.askPrice = DbUtils.priceOf(riskMeasure, RiskMeasureDescriptors.ASK_PRICE, null);

			//P&L columns
			PnlColumnSupport.copyPnlFromPosition(positionIf, entry);
		}

		return entry;
	}
}
