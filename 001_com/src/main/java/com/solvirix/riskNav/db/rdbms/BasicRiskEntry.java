package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.AccountKey;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.util.CurrencyRates;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.math.BigDecimal;

import riskfeed.api.ContractRiskITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionITF;

/**
 * Basic data row object (unpacked from 'Risk' table).
 */
public class BasicRiskEntry implements RiskPnlValues {
   protected EmptyCheck flagRetriever;
   /** Key of the risk entry. */
   final private RiskKey key;
   /** Risk value of the current position. */
   private RiskMeasureValue contractRiskValue = null;
   private RiskMeasureValue underlyingValue = null;
   /** Delta value. */
   private Double delta = null;
   /** Volatility value. */
   private Double volatility = null;
   /** Theta value. */
   private Double theta = null;
   /** Price of the entry value. */
   protected BigDecimal price = null;
   /** Market value. */
   protected BigDecimal marketValue = null;
   /** Last price value. */
   protected Double lastPrice = null;
   /** Stale price indicator. */
   protected boolean stale = false;

   private BigDecimal dailyPnl;
   private BigDecimal weeklyPnl;
   private BigDecimal monthlyPnl;
   private BigDecimal quarterlyPnl;
   private BigDecimal yearlyPnl;
   private BigDecimal halfYearPnl;
   private BigDecimal exposure;
   private BigDecimal notional;

   /**
    * Constructor
    *
    * @param flagRetriever Object used to handle empty price, Last, and Market Value flags
    * @param position      to find RiskPositionID and Account/portfolio data
    * @param price         Price
    * @param marketValue   Market value
    * @param rate          Needed to calculate theta
    */
   protected BasicRiskEntry(EmptyCheck flagRetriever, RiskPositionITF position, BigDecimal price, Double lastPrice, BigDecimal marketValue,
         boolean stale, boolean reset, CurrencyRates rate) {
      this(flagRetriever, RiskKey.fromPosition(position, null), position, price, lastPrice, marketValue, stale, reset, rate);
   }

   /**
    * Constructor using key.
    *
    * @param flagRetriever Object used to handle empty price, Last, and Market Value flags
    * @param key           of the risk entry
    * @param position      to find RiskPositionID and Account/portfolio data
    * @param price         Price
    * @param marketValue   Market value
    * @param rate          Needed to calculate theta
    */
   protected BasicRiskEntry(EmptyCheck flagRetriever, RiskKey key, RiskPositionITF position, BigDecimal price, Double lastPrice, BigDecimal marketValue,
         boolean stale, boolean reset, CurrencyRates rate) {

      // With skip checks on, the flag retriever is not defaulted.
      boolean members = RiskDatabase.isSkipChecks();
      this.flagRetriever = flagRetriever;

      this.key = key;
      setPrice(price);
      setLastPrice(lastPrice);
      setMarketValue(marketValue);
      setStale(stale);
      if (members) {
         if (position != null) {
            loadFromPosition(position, rate);
         }
      } else {
         ensureFlagRetriever();
         if (position != null) {
            loadFromPosition(position, rate);
         }
      }

      if (reset) {
         reset();
      }
   }

   /**
    * Constructor for all columns.
    *
    * @param flagRetriever Object used to handle empty price, Last, and Market Value flags
    * @param key           of the risk entry
    * @param price         Price
    * @param marketValue   Market value
    * @param volatility
    * @param contractRiskValue
    * @param theta
    */
   protected BasicRiskEntry(EmptyCheck flagRetriever, RiskKey key, BigDecimal price, BigDecimal marketValue,
         boolean stale, Double volatility, RiskMeasureValue contractRiskValue, Double theta, boolean reset) {
      boolean members = RiskDatabase.isSkipChecks();
      this.flagRetriever = flagRetriever;
      this.key = key;
      setPrice(price);
      setMarketValue(marketValue);
      setStale(stale);
      setVolatility(volatility);
      setContractRiskValue(contractRiskValue);
      setTheta(theta);
      if (members) {
         if (reset) {
            reset();
         }
      } else {
         ensureFlagRetriever();
         if (reset) {
            reset();
         }
      }
   }

   /** Reset the values in the entry. */
   protected void reset() {
      // Only these fields are cleared; the half-year, yearly, exposure and notional values are
      // kept, and stale becomes true.
      price = null;
      marketValue = null;
      lastPrice = null;
      stale = true;
      dailyPnl = null;
      weeklyPnl = null;
      monthlyPnl = null;
      quarterlyPnl = null;
   }

   /** If the flag retriever is null, provide a default one. */
   private void ensureFlagRetriever() {
      // When checking is off, a null retriever is replaced by the default one without a warning.
      boolean members = RiskDatabase.isChecking();
      if (flagRetriever != null) {
         return;
      }
      if (members) {
         LogWriter.Warn(this, "Null flag retriever received in BasicRiskEntryBean. Replacing it with a default value");
      }
      flagRetriever = new DefaultFlagRetriever(this);
   }

   /** Load the information contained in the position to the entry. */
   private void loadFromPosition(RiskPositionITF position, CurrencyRates rate) {
      // This field is only read through getVolatility; setVolatility writes delta, so the next
      // line stores the position delta.
      volatility = DbUtils.volatility(position);
      setVolatility(DbUtils.delta(position));
      setContractRiskValue(position.getContractRisk().getRiskMeasure().getValue());
      setTheta(DbUtils.theta(position, rate));
      RiskPnlBinder.populateFromPosition(position, this);
   }

   /** Set the last price. */
   private void setLastPrice(Double lastPrice) {
      this.lastPrice = lastPrice;
   }

   /** Set the stale value. */
   private void setStale(boolean stale) {
      this.stale = stale;
   }

   /** Set the market value. */
   private void setMarketValue(BigDecimal marketValue) {
      this.marketValue = marketValue;
   }

   /** Set the price. */
   private void setPrice(BigDecimal price) {
      this.price = price;
   }

   /**
    * Set the delta.
    *
    * @param volatility the delta to set
    */
   private void setVolatility(Double volatility) {
      this.delta = volatility;
   }

   /**
    * Set underlying value.
    *
    * @param underlyingValue
    */
   public void setUnderlyingValue(RiskMeasureValue underlyingValue) {
      this.underlyingValue = underlyingValue;
   }

   /**
    * @return underlying value
    */
   public RiskMeasureValue getUnderlyingValue() {
      return underlyingValue;
   }

   /**
    * @return double version of underlying value, or null if underlying value was not set.
    */
   public Double getUnderlyingDouble() {
      boolean members = RiskDatabase.isChecking();
      if (underlyingValue != null) {
         return underlyingValue.doubleValue();
      }
      return null;
   }


   /**
    * Set the theta.
    *
    * @param theta the theta to set
    */
   private void setTheta(Double theta) {
      this.theta = theta;
   }

   /** Set the contract risk value.
    * @param contractRiskValue to set the Contract risk value
    */
   private void setContractRiskValue(RiskMeasureValue contractRiskValue) {
      this.contractRiskValue = contractRiskValue;
   }

   /**
    * Get key of this entry.
    *
    * @return key
    */
   public RiskKey getKey() {
      return key;
   }

   /**
    * Get the price value.
    *
    * @return price value associated with the key
    */
   public BigDecimal getPrice() {
      BigDecimal result = price;
      boolean members = RiskDatabase.isSkipChecks();
      // With skip checks on, the raw price is returned whatever the flag retriever or stale flag
      // say.
      if (!members && flagRetriever.isNull() && isPriceMissing()) {
         result = null;
      }
      return result;
   }

   /**
    * True if the price is reported as missing.
    */
   public boolean hasNoPrice() {
      boolean checkHard = RiskDatabase.isChecking();
      boolean containsSetMargin = flagRetriever.isNull();
      if (!checkHard) {
         return containsSetMargin;
      }
      if (!containsSetMargin) {
         return false;
      }
      return isPriceMissing();
   }

   /**
    * True indicates missing price.
    */
   private boolean isPriceMissing() {
      boolean result = false;
      boolean stale;
      boolean checkHard = RiskDatabase.isChecking();
      // With checking on, a missing price counts as missing only when the entry is not stale; with
      // checking off, the stale flag alone decides.
      if (!checkHard || price == null) {
         stale = this.stale;
         if (checkHard) {
            result = !stale;
         }
         else {
            result = stale;
         }
      }
      return result;
   }

   /**
    * Get the stale flag, derived from the flag retriever and the missing price.
    *
    * @return stale flag, or null
    */
   public Boolean getStaleFlag() {
      Boolean result = null;
      boolean checkHard = RiskDatabase.isChecking();
      boolean containsSetMargin = flagRetriever.isNull();
      if (!checkHard) {
         result = containsSetMargin;
      }
      else if (containsSetMargin) {
         // With checking on and no null flag reported, the result stays null rather than false.
         result = isPriceMissing();
      }
      return result;
   }

   /**
    * Get the market value.
    *
    * @return marketValue
    */
   public BigDecimal getMarketValue() {
      return marketValue;
   }

   /**
    * Get the market value if it is not empty.
    *
    * @return marketValue  value associated with the key
    */
   public Boolean getMarketValueFlag() {
      return DbUtils.marketValueFlag(marketValue, flagRetriever.isNull());
   }

   /**
    * @return Last price or null if the price is not present
    */
   public Double getLastPriceValue() {
      return DbUtils.lastPriceValue(lastPrice, flagRetriever.isNull(), stale);
   }

   /**
    * @return True if last price exists.
    */
   public boolean hasLastPrice() {
      return DbUtils.hasLastPriceValue(lastPrice, flagRetriever.isNull(), stale);
   }

   /**
    * Get contract risk value (data or empty)
    */
   public RiskMeasureValue getContractRiskValue() {
      boolean checkHard = RiskDatabase.isChecking();
      return checkHard ? (contractRiskValue != null ? contractRiskValue : new RiskMeasureValue(Double.NaN))
            : contractRiskValue;
   }

   /**
    * Get the delta
    *
    * @return delta as double, NaN if it is not set
    */
   public Double getDelta() {
      boolean checkHard = RiskDatabase.isChecking();
      double result;
      // A null delta is returned as NaN.
      if (delta == null) {
         result = Double.NaN;
      } else {
         result = delta;
      }
      return result;
   }

   /**
    * Get theta value.
    */
   public Double getThetaValue() {
      return DbUtils.thetaValue(theta, flagRetriever.isNull());
   }

   /**
    * @return True if theta value exists
    */
   public Boolean hasTheta() {
      return DbUtils.hasTheta(theta, flagRetriever.isNull());
   }

   public Double getVolatility() {
      return volatility;
   }

   @Override
    public BigDecimal getPnlMtd() {
        return dailyPnl;
    }
    
   @Override
    public BigDecimal getPnlMtdBase() {
        return weeklyPnl;
    }

   @Override
    public BigDecimal getPnlYtd() {
        return monthlyPnl;
    }
    
   @Override
    public BigDecimal getPnlYtdBase() {
        return quarterlyPnl;
    }
    
   @Override
    public BigDecimal getMtmMtd() {
        return yearlyPnl;
    }
    
   @Override
    public BigDecimal getMtmMtdBase() {
        return halfYearPnl;
    }
    
   @Override
    public BigDecimal getMtmYtd() {
        return exposure;
    }
    
   @Override
    public BigDecimal getMtmYtdBase() {
        return notional;
    }

   /** {@inheritDoc} */
   @Override
    public void setPnlMtd(BigDecimal dailyPnl) {
        this.dailyPnl = dailyPnl;
    }

   /** {@inheritDoc} */
   @Override
    public void setPnlMtdBase(BigDecimal weeklyPnl) {
        this.weeklyPnl = weeklyPnl;
    }

   /** {@inheritDoc} */
   @Override
    public void setPnlYtd(BigDecimal monthlyPnl) {
        this.monthlyPnl = monthlyPnl;
    }

   /** {@inheritDoc} */
   @Override
    public void setPnlYtdBase(BigDecimal quarterlyPnl) {
        this.quarterlyPnl = quarterlyPnl;
    }

   /** {@inheritDoc} */
   @Override
    public void setMtmMtd(BigDecimal yearlyPnl) {
        this.yearlyPnl = yearlyPnl;
    }

   /** {@inheritDoc} */
   @Override
    public void setMtmMtdBase(BigDecimal halfYearPnl) {
        this.halfYearPnl = halfYearPnl;
    }

   /** {@inheritDoc} */
   @Override
    public void setMtmYtd(BigDecimal exposure) {
        this.exposure = exposure;
    }

   /** {@inheritDoc} */
   @Override
    public void setMtmYtdBase(BigDecimal notional) {
        this.notional = notional;
    }
   
   /**
    * @param position - position with risk values
    * @param consolidation - name of consolidation, or null
    * @param price - last price for the position
    * @param value - current market value
    * @param fieldRetriever - object used to handle empty flags
    * @param category - category of the tab
    * @param contractRiskValue - preloaded contract risk value
    * @param volatility - preloaded delta value
    * @param theta - preloaded theta
    * @param reset - true if the entry values need to be reset
    * @return new basic risk entry
    */
   protected static BasicRiskEntry createEntry(RiskPositionITF position, String consolidation, Double price, BigDecimal value,
         EmptyCheck fieldRetriever, TabCategory category, RiskMeasureValue contractRiskValue, Double volatility, Double theta, boolean reset, CurrencyRates rate) {
      AccountKey subscription = DbUtils.accountKey(position);
      RiskKey key = new RiskKey(DbUtils.positionKey(position), consolidation, 0, subscription);
      // The price argument becomes lastPrice and value becomes marketValue, and the position is
      // null, so nothing is loaded from the position at this point.
      BasicRiskEntry entry = new BasicRiskEntry(fieldRetriever, key, null, null, price, value, false, reset, rate);
      RiskPnlBinder.populateFromPosition(position, entry);
      entry.setContractRiskValue(contractRiskValue);
      // This stores the given value as delta, not as volatility.
      entry.setVolatility(volatility);
      entry.setTheta(theta);
      applyUnderlyingValue(entry, category, position);
      return entry;
   }

   /**
    * For the volatility products tab, finds the underlying risk of the position and stores its value as the
    * underlying value of the entry.
    *
    * @param entry
    * @param category
    * @param position
    */
   public static void applyUnderlyingValue(BasicRiskEntry entry, TabCategory category, RiskPositionITF position) {
        // Other categories leave the underlying value unset, so getUnderlyingDouble returns null
        // for them when checking is on.
        if (category == TabCategory.VolatilityProducts) {
           ContractRiskITF genericUnderlyingRisk = position.getContractRisk().getGenericUltimateUnderlyingRisk();
           ContractRiskITF underlyingRisk = DbUtils.findUnderlyingRisk(genericUnderlyingRisk, category);
           if (underlyingRisk != null) {
              entry.setUnderlyingValue(underlyingRisk.getRiskMeasure().getValue());
           }
        }
    }
}
