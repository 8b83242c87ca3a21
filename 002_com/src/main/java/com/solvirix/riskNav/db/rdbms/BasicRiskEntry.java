package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.Flag;
import com.solvirix.riskNav.db.AccountScope;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;

import riskfeed.api.ContractRiskITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionDescriptors;
import riskfeed.api.RiskPositionITF;

/**
 * A pooled entry that caches position values; setValue empties it before it is used again.
 */
public class BasicRiskEntry implements PnlColumns, ValueHolder {
    /**
     * Volatile so other threads see the new key after the entry is reinitialized.
     */
    private volatile ComboPositionKey riskKey;
    private RiskMeasureValue riskValue = null;
    private RiskMeasureValue riskMeasure = null;
    private Double measureDouble = null;
    private Double lastPrice = null;
    private Double exposure = null;
    private Double previousPrice = null;
    private Double midPrice = null;
    private Double bidPrice = null;
    private Double askPrice = null;

    /**
     * When valueDouble is null and flagSet is false, the value counts as flagged, unless the flag
     * retriever is set.
     */
    protected Double valueDouble = null;
    protected BigDecimal valueDecimal = null;
    protected Double doubleMeasure = null;
    protected boolean flagSet = false;

    private BigDecimal amountOne;
    private BigDecimal amountTwo;
    private BigDecimal amountThree;
    private BigDecimal amountFour;
    private BigDecimal amountFive;
    private BigDecimal amountSix;
    private BigDecimal amountSeven;
    private BigDecimal amountEight;
    private long id = -1;

    /** PnL and realized PnL the feed reports, PnL of the day and the underlying's price. */
    protected Double pnl = null;
    protected Double pnlDay = null;
    protected Double pnlRealized = null;
    protected Double underPrice = null;
    protected Double primaryUnderPrice = null;

    protected Flag flagRetriever;

    /**
     * Constructor
     */
    protected BasicRiskEntry() {
        super();
    }

    /**
     * Init method invoked from outside the bean after creation and before public getter calls.
     *
     * @param flagRetriever  How to tell if a given value is flagged.
     * @param pos            PositionBean containing required data.
     * @param currency       Position's currency.
     * @param value          Double value of value knob.
     * @param measure        Double value of risk measure and exposure.
     * @param decimal        Decimal value.
     * @param flagged        Indicates if value has been flagged as unreliable.
     * @param reload         Indicates if bean is being reloaded and should be cleared of current values.
     * @param annualProvider Reference to current position-specific implementation of the Annual provider.
     * @return Pointer to self.
     */
    protected BasicRiskEntry initFromPosition(Flag flagRetriever, RiskPositionITF pos, String currency, Double value, Double measure, BigDecimal decimal, boolean flagged, boolean reload, CurrencyRates annualProvider) {
        return initFromKey(flagRetriever, ComboPositionKey.fromPosition(pos, currency), pos, value, measure, decimal, flagged, reload, annualProvider);
    }

    /**
     * Init method invoked from outside the bean after creation and before public getter calls with explicit key.
     *
     * @param flagRetriever  Interface to get flag status of given data element
     * @param key            Bean key.
     * @param pos            PositionBean containing required data.
     * @param value          Double value of value knob.
     * @param measure        Double value of risk measure and exposure.
     * @param decimal        Decimal value.
     * @param flagged        Indicates if value has been flagged as unreliable.
     * @param reload         Indicates if bean is being reloaded and should be cleared of current values.
     * @param annualProvider Reference to current position-specific implementation of the Annual provider.
     * @return self
     */
    protected BasicRiskEntry initFromKey(Flag flagRetriever, ComboPositionKey key, RiskPositionITF pos, Double value, Double measure, BigDecimal decimal, boolean flagged, boolean reload, CurrencyRates annualProvider) {
        this.flagRetriever = flagRetriever;
        riskKey = key;
        setValueDouble(value);
        setDoubleMeasure(measure);
        setValueDecimal(decimal);
        setFlagSet(flagged);
        // Must run before any getter, since those call flagRetriever.isSet() without a null check.
        ensureFlagRetriever();
        if (pos != null) {
            loadFromPosition(pos, annualProvider);
        }
        // Runs after loading so that a reload discards the freshly set values and sets flagSet to
        // true; prices, exposure and the later PnL amounts are kept.
        if (reload) {
            reset();
        }
        return this;
    }

    /**
     * Init method invoked from outside the bean after creation and before public getter calls with explicit key.
     *
     * @param flagRetriever  Interface to get flag status of given data element
     * @param key            Bean key.
     * @param fromMap        Values read from a DB Map.
     * @param decimal        Decimal value.
     * @param flagged        Indicates if value has been flagged as unreliable.
     * @param measure        Double value of risk measure.
     * @param iRisk          Risk value.
     * @param exposure       Exposure.
     * @param reload         Indicates if bean is being reloaded and should be cleared of current values.
     * @return self
     */
    protected BasicRiskEntry initFromValues(Flag flagRetriever, ComboPositionKey key, BigDecimal fromMap, BigDecimal decimal, boolean flagged, Double measure, RiskMeasureValue iRisk, Double exposure, boolean reload) {
        this.flagRetriever = flagRetriever;
        riskKey = key;
        setValueDoubleFromDecimal(fromMap);
        setValueDecimal(decimal);
        setFlagSet(flagged);
        setMeasureDouble(measure);
        setRiskValue(iRisk);
        setExposure(exposure);
        ensureFlagRetriever();
        if (reload) {
            reset();
        }
        return this;
    }

    /**
     * Clears fetched data values and sets the flag.
     */
    protected void reset() {
        valueDouble = null;
        valueDecimal = null;
        doubleMeasure = null;
        flagSet = true;
        amountOne = null;
        amountTwo = null;
        amountThree = null;
        amountFour = null;
    }

    /**
     * Make sure we have a non-null flag retriever. Called from the init methods so we get a proper one
     * before someone tries to use us.
     */
    private void ensureFlagRetriever() {
        if (flagRetriever == null) {
            LogWriter.Warn(BasicRiskEntry.this, new Object[]{"Null flag retriever received in BasicRiskEntryBean. Replacing it with a default value"});
            flagRetriever = new DefaultFlagRetriever(BasicRiskEntry.this);
        }
    }

    /**
     * Sets cache field values from supplied bean.
     *
     * @param pos Bean containing required field values.
     * @param annualProvider Reference to current implementation of the Annual provider.
     */
    private void loadFromPosition(RiskPositionITF pos, CurrencyRates annualProvider) {
        lastPrice = DbUtils.lastPriceOf(pos);
        previousPrice = DbUtils.previousPriceOf(pos);

        // Assumes the position has contract risk and a risk measure; a null here throws.
        RiskMeasureITF contractRisk = pos.getContractRisk().getRiskMeasure();
        midPrice = DbUtils.measureOf(contractRisk, RiskMeasureDescriptors.MID_PRICE, null);
        bidPrice = DbUtils.measureOf(contractRisk, RiskMeasureDescriptors.BID_PRICE, null);
        askPrice = DbUtils.measureOf(contractRisk, RiskMeasureDescriptors.ASK_PRICE, null);

        // Overwrites any measure given to the init method, because loading runs after the setters.
        setMeasureDouble(DbUtils.measureDoubleOf(pos));
        setRiskValue(pos.getContractRisk().getRiskMeasure().getValue());
        setExposure(DbUtils.exposureFrom(pos, annualProvider));
        PnlColumnSupport.copyPnlFromPosition(pos, this);
        loadPnlAndUnderlying(pos);
    }

    /**
     * Sets the PnL, the realized PnL and the underlying's price from the position.
     */
    protected void loadPnlAndUnderlying(RiskPositionITF pos) {
        RiskMeasureITF positionRisk = pos.getPositionRisk();
        pnl = positionRisk == null ? null : amountOf(positionRisk.getExtendedAttribute(RiskPositionDescriptors.PNL));
        pnlRealized = positionRisk == null ? null : amountOf(positionRisk.getExtendedAttribute(RiskPositionDescriptors.PNL_REALIZED));
        ContractRiskITF ultimate = pos.getContractRisk().getGenericUltimateUnderlyingRisk();
        RiskMeasureValue price = ultimate == null || ultimate.getRiskMeasure() == null ? null : ultimate.getRiskMeasure().getValue();
        underPrice = price == null ? null : Double.valueOf(price.doubleValue());
        primaryUnderPrice = underPrice;
    }

    private static Double amountOf(BigDecimal amount) {
        return amount == null ? null : Double.valueOf(amount.doubleValue());
    }

    //______________________________________________________________________
    //                     Setters
    //______________________________________________________________________
    /**
     * @param measureDouble  double.
     */
    private void setDoubleMeasure(Double measureDouble) {
        doubleMeasure = measureDouble;
    }

    /**
     * @param flag  boolean.
     */
    private void setFlagSet(boolean flag) {
        flagSet = flag;
    }

    /**
     * @param decimal The decimal data field.
     */
    private void setValueDecimal(BigDecimal decimal) {
        valueDecimal = decimal;
    }

    /**
     * Converts the supplied decimal to an equivalent Double value and stores
     * it in the double value field.
     *
     * @param decimal Decimal that will be converted to an Double value.
     */
    private void setValueDoubleFromDecimal(BigDecimal decimal) {
        valueDouble = decimal == null ? null : decimal.doubleValue();
    }

    /**
     * @param valueDouble The valueDouble double field value.
     */
    private void setValueDouble(Double valueDouble) {
        this.valueDouble = valueDouble;
    }

    /**
     * @param measureDouble The measureDouble double field value.
     */
    private void setMeasureDouble(Double measureDouble) {
        this.measureDouble = measureDouble;
    }

    /**
     * This method sets the riskMeasure.
     * @param iRiskMeasure the riskMeasure to set
     */
    public void setRiskMeasure(RiskMeasureValue iRiskMeasure) {
        this.riskMeasure = iRiskMeasure;
    }

    /**
     * This method gets the riskMeasure.
     * @return the riskMeasure
     */
    public RiskMeasureValue getRiskMeasure() {
        return riskMeasure;
    }

    /**
     * This method gets the riskMeasure as Double
     * @return the riskMeasure
     */
    public Double getMeasureDouble() {
        // Reads riskMeasure, not the measureDouble field; use getMeasureDoubleOrNaN for that
        // field.
        if (riskMeasure == null) {
            return null;
        }
        return riskMeasure.doubleValue();
    }

    /**
     * @param exposure sets the exposure value
     */
    protected void setExposure(Double exposure) {
        this.exposure = exposure;
    }

    /**
     * @param riskValue The riskValue to set.
     */
    protected void setRiskValue(RiskMeasureValue riskValue) {
        this.riskValue = riskValue;
    }

    /**
     * @return Bean key.
     */
    public ComboPositionKey getRiskKey() {
        return riskKey;
    }

    /**
     * @return The value double field.
     */
    public Double getValueDouble() {
        // Null only when the retriever is set and the value is missing with flagSet false.
        if (flagRetriever.isSet() && hasFlagSet()) {
            return null;
        }
        return valueDouble;
    }

    /**
     * @return True if the flag retriever is not set and there is neither a value nor a set flag.
     */
    public boolean isFlagged() {
        // Note the inversion: a set retriever always means not flagged, whereas getValueDouble
        // blanks the value in that state.
        final boolean flagresetset;
        flagresetset = flagRetriever.isSet();
        if (flagresetset) {
            return false;
        }
        if (hasFlagSet()) {
            return true;
        }
        return false;
    }

    /**
     * @return True if there is no value and the flag field is false.
     */
    private boolean hasFlagSet() {
        // Any stored value counts as unflagged, whatever flagSet holds.
        if (valueDouble != null) {
            return false;
        }
        return !flagSet;
    }

    /**
     * @return Boolean value indicating flag state, null if the flag retriever is not set.
     */
    public Boolean getFlaggedValue() {
        BasicRiskEntry self = this;
        // Null here means unknown, not false.
        if (!flagRetriever.isSet()) {
            return null;
        }
        return self.hasFlagSet();
    }

    /* (non-Javadoc)
     * @see com.solvirix.riskNav.db.rdbms.ValueHolder#getValue2()
     */
    @Override
    public long getValue2() {
        return id;
    }

    /**
     * @return The decimal field.
     */
    public BigDecimal getValueDecimal() {
        return valueDecimal;
    }

    /**
     * @return The flag state of the decimal field.
     */
    public Boolean getDecimalFlag() {
        return DbUtils.flaggedBoolean(valueDecimal, flagRetriever.isSet());
    }

    /**
     * @return The double value from the double measure field or null if flagged.
     */
    public Double getValueDoubleChecked() {
        return DbUtils.flaggedDouble(doubleMeasure, flagRetriever.isSet(), flagSet);
    }

    /**
     * @return True if value does not have a flag set, and if the flag retriever isn't blocking and value is non-null false otherwise.
     */
    public boolean isValueValid() {
        return DbUtils.isValidDouble(doubleMeasure, flagRetriever.isSet(), flagSet);
    }

    /**
     * @return Risk object containing computed risk value.
     */
    public RiskMeasureValue getRiskValue() {
        // A new NaN holder is returned on every call when no value is stored, so callers never get
        // null.
        return riskValue != null ? this.riskValue : new RiskMeasureValue(Double.NaN);
    }

    /**
     * @return The Risk measure.
     */
    public Double getMeasureDoubleOrNaN() {
        return measureDouble != null ? measureDouble : Double.NaN;
    }

    /**
     * @return The exposure.
     */
    public Double getExposureValue() {
        return DbUtils.flaggedDouble(exposure, flagRetriever.isSet());
    }

    /**
     * Business Method to evaluate whether exposure is valid or not
     *
     * @return true if valid, false if not
     */
    public Boolean isExposureValid() {
        return DbUtils.validityOf(exposure, flagRetriever.isSet());
    }

    /**
     * @return The last price.
     */
    public Double getLastPrice() {
        return lastPrice;
    }

    /**
     * @return The previous price.
     */
    public Double getPreviousPrice() {
        return previousPrice;
    }

    /**
     * @return The mid price.
     */
    public Double getMidPrice() {
        return midPrice;
    }

    /**
     * @return The bid price.
     */
    public Double getBidPrice() {
        return bidPrice;
    }

    /**
     * @return The ask price.
     */
    public Double getAskPrice() {
        return askPrice;
    }

    public Double getPnl() {
        return DbUtils.valueUnlessFlagged(pnl, flagRetriever.isSet());
    }

    public Boolean getPnlIsNaN() {
        return DbUtils.toNullableBoolean(pnl, flagRetriever.isSet());
    }

    public Double getPnlDay() {
        return DbUtils.valueUnlessFlagged(pnlDay, flagRetriever.isSet());
    }

    public boolean isPnlDayNaN() {
        return DbUtils.isNaN(pnlDay);
    }

    public Double getPnlRealized() {
        return DbUtils.valueUnlessFlagged(pnlRealized, flagRetriever.isSet());
    }

    public Boolean getPnlRealizedIsNaN() {
        return DbUtils.toNullableBoolean(pnlRealized, flagRetriever.isSet());
    }

    public Double getUnderPrice() {
        return underPrice;
    }

    public Double getPrimaryUnderPrice() {
        return primaryUnderPrice;
    }

    @Override
    public BigDecimal getPnlMtd() {
        return amountOne;
    }

    @Override
    public BigDecimal getPnlMtdBase() {
        return amountTwo;
    }

    @Override
    public BigDecimal getPnlYtd() {
        return amountThree;
    }

    @Override
    public BigDecimal getPnlYtdBase() {
        return amountFour;
    }

    @Override
    public BigDecimal getMtmMtd() {
        return amountFive;
    }

    @Override
    public BigDecimal getMtmMtdBase() {
        return amountSix;
    }

    @Override
    public BigDecimal getMtmYtd() {
        return amountSeven;
    }

    @Override
    public BigDecimal getMtmYtdBase() {
        return amountEight;
    }

    @Override
    public void setPnlMtd(BigDecimal pnlMtd) {
        amountOne = pnlMtd;

    }

    @Override
    public void setPnlMtdBase(BigDecimal pnlMtdBase) {
        amountTwo = pnlMtdBase;

    }

    @Override
    public void setPnlYtd(BigDecimal pnlYtd) {
        amountThree = pnlYtd;

    }

    @Override
    public void setPnlYtdBase(BigDecimal pnlYtdBase) {
        amountFour = pnlYtdBase;

    }

    @Override
    public void setMtmMtd(BigDecimal mtmMtd) {
        amountFive = mtmMtd;

    }

    @Override
    public void setMtmMtdBase(BigDecimal mtmMtdBase) {
        amountSix = mtmMtdBase;

    }

    @Override
    public void setMtmYtd(BigDecimal mtmYtd) {
        amountSeven = mtmYtd;

    }

    @Override
    public void setMtmYtdBase(BigDecimal mtmYtdBase) {
        amountEight = mtmYtdBase;

    }

    /* (non-Javadoc)
     * @see com.solvirix.riskNav.db.rdbms.ValueHolder#setValue(long)
     */
    @Override
    public void setValue(long value) {
        // Starts the cleanup that makes a pooled entry reusable; every field goes back to its
        // initial state except flagRetriever and the id just set.
        id = value; // Clear all cached values.

        riskKey = null;
        riskValue = null;
        riskMeasure = null;
        measureDouble = null;
        lastPrice = null;
        exposure = null;
        previousPrice = null;
        midPrice = null;
        bidPrice = null;
        askPrice = null;


        valueDouble = null;
        valueDecimal = null;
        doubleMeasure = null;
        // Set to false, unlike reset, which sets it to true.
        flagSet = false;

        amountOne = null;
        amountTwo = null;
        amountThree = null;
        amountFour = null;
        amountFive = null;
        amountSix = null;
        amountSeven = null;
        amountEight = null;
        pnl = null;
        pnlDay = null;
        pnlRealized = null;
        underPrice = null;
        primaryUnderPrice = null;
    }


    /**
     * Gets a pooled entry and initializes it from the position and the supplied values.
     */
    protected static BasicRiskEntry createFromPosition(RiskPositionITF inPos, String fund, Double inDouble, BigDecimal insDecimal, Flag flagChecker,
            TabCategory tabCategory, RiskMeasureValue iRisk, Double value, Double exposure, boolean decimalFlag, CurrencyRates annualProvider) {
        BasicRiskEntry doNotify = null;
        // Ensure thread safety by synchronizing
        doNotify = EntryBeanPools.getBasicEntrybean();
        // Locks the pooled instance while it is set up so that other threads holding it do not see
        // half-written fields.
        synchronized (doNotify) {
            AccountScope scope = DbUtils.scopeOf(inPos);
            // The position is passed as null so loadFromPosition is skipped. Values then go in
            // directly: inDouble as the measure, insDecimal as the decimal and decimalFlag as the
            // reload switch.
            doNotify.initFromKey(flagChecker, new ComboPositionKey(DbUtils.clearingOf(inPos),
                    fund, 0, scope), null, null, inDouble, insDecimal, false, decimalFlag, annualProvider);
            // PnL is copied after init, so a reload cannot clear it.
            PnlColumnSupport.copyPnlFromPosition(inPos, doNotify);
            doNotify.loadPnlAndUnderlying(inPos);
            doNotify.setRiskValue(iRisk);
            doNotify.setMeasureDouble(value);
            doNotify.setExposure(exposure);
            applyVolatilityRisk(doNotify, tabCategory, inPos);
        }
        return doNotify;
    }

    /**
     * Gets a pooled entry and initializes it with the given key and values.
     */
    protected static BasicRiskEntry createFromKey(ComboPositionKey key, Double inDouble, Double value, BigDecimal insDecimal,
            boolean decimalFlag, Flag flagChecker, boolean doExchange, CurrencyRates annualProvider) {
        BasicRiskEntry doNotify = null;
        // Ensure thread safety by synchronizing
        doNotify = EntryBeanPools.getBasicEntrybean();
        synchronized (doNotify) {
            // The argument order puts inDouble in valueDouble and value in doubleMeasure, and
            // doExchange is passed as reload.
            doNotify.initFromKey(flagChecker, key, null, inDouble, value, insDecimal, decimalFlag, doExchange, annualProvider);
        }
        return doNotify;
    }

    /**
     * Gets a pooled entry and initializes it from the position.
     * @param annualProvider Reference to current implementation of the Annual provider.
     */
    protected static BasicRiskEntry createFromPositionSimple(RiskPositionITF inPos, String fund, Flag flagChecker, CurrencyRates annualProvider) {
        BasicRiskEntry doNotify = null;
        // Ensure thread safety by synchronizing
        doNotify = EntryBeanPools.getBasicEntrybean();
        synchronized (doNotify) {
            doNotify.initFromKey(flagChecker, ComboPositionKey.fromPosition(inPos, fund), inPos, null, null, null, false, false, annualProvider);
        }
        return doNotify;
    }

    /**
     * Apply underlying risk measure to volatility contract risk.
     *
     * @param newEntry
     *            Entry to update.
     * @param tabBean
     *            Tab enum.
     * @param inPos
     *            Position.
     */
    public static void applyVolatilityRisk(BasicRiskEntry newEntry, TabCategory tabBean, RiskPositionITF inPos) {
        if (tabBean == TabCategory.VolatilityProducts) {
            // Only volatility products take their risk measure from the ultimate underlying; if
            // none is found, the entry is left as it is.
            ContractRiskITF underlying = DbUtils.underlyingRiskFor(inPos.getContractRisk().getGenericUltimateUnderlyingRisk(), tabBean);
            if (underlying != null) {
                newEntry.setRiskMeasure(underlying.getRiskMeasure().getValue());
            }
        }
    }
}
