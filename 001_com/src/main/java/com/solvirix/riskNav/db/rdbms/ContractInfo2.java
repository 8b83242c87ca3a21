/*
 * Holds contract attributes read from a ContractParameterITF and offers two separate ways to build
 * one. create fills the main contract fields: futures data, option right and exercise style, an
 * ordering identifier, the settlement currency, and an exchange and multiplier taken from the
 * country entry. Under RiskDatabase skip checks the futures and option fields are dropped. from
 * builds a snapshot that holds only the conid plus marketing name, rebate flag, knockout price and
 * issuer, leaving the other fields null, zero or false. No setters exist; values are fixed at
 * construction.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.DbUtils;

import java.math.BigDecimal;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.IssuerITF;

public class ContractInfo2 {

   /**
    * Set by both constructors; it is the only main-contract field the snapshot constructor fills.
    */
   private final ContractID conid;
   private final ContractID underlyingConid;

   private final int positionId;

   private final String name;

   /**
    * Filled only when checks are on and either the underlying or the contract itself is a future.
    */
   private ContractID futuresConid       = null;
   private Expiry     futuresExpiry      = null;
   private final String             label;
   private final AssetType          assetType;
   private final Expiry             lastTradingDate;
   private final BigDecimal         strike;
   private Character        right          = null;
   private String           exerciseStyle  = null;
   /**
    * Ordering value from DbUtils.assetOrderOf; 0 in a snapshot.
    */
   private final long               identifier;
   private final String             settlementCurrency;
   private final String             exchange;
   private final Integer            multiplier;

   private boolean dividendProtected = false;

   // attributes written to the extra contract table (see from)
   private String marketingName;
   private boolean rebate;
   private BigDecimal knockoutPrice;
   private IssuerITF issuer;

   private ContractInfo2( ContractParameterITF cp , int positionId , ContractID underlyingConid , String name , CountryEntry country ) {
      super();
      boolean skip = RiskDatabase.isSkipChecks();
      conid = cp.getConid();

      this.positionId = positionId;
      this.underlyingConid = underlyingConid;
      // A null name stays null; otherwise the name is trimmed.
      this.name = name == null ? null : name.trim();

      ContractParameterITF underlying = cp.getUnderlying();

      // The underlying takes precedence. If it is a future, its conid and last trading date are
      // used even when cp is also a future; cp's own values are used only when the underlying is
      // not a future.
      if( !skip && underlying != null && underlying.getAssetType() == AssetType.FUT ) {
         futuresConid = underlying.getConid();
         futuresExpiry = underlying.getExtendedAttribute( ContractParameterDescriptors.LAST_TRADING_DATE );
      } else if( !skip && cp.getAssetType() == AssetType.FUT ) {
         // with skip checks no type is tested
         futuresConid = cp.getConid();
         futuresExpiry = cp.getExtendedAttribute( ContractParameterDescriptors.LAST_TRADING_DATE );
      }
      
      if( skip ) {
         // no futures data is kept with skip checks
         futuresConid = null;
         futuresExpiry = null;
      }

      Boolean dp = cp.getExtendedAttribute( ContractParameterDescriptors.DIVIDEND_PROTECTED );      
      // Missing dividend protection means false.
      dividendProtected = dp == null ? false : dp.booleanValue();

      label = cp.getLabel();
      assetType = cp.getAssetType();
      lastTradingDate = cp.getExtendedAttribute( ContractParameterDescriptors.LAST_TRADING_DATE );
      strike = cp.getExtendedAttribute( ContractParameterDescriptors.STRIKE );

      if( skip ) {
         right = null;
         exerciseStyle = null;
      } else {
         right = cp.getExtendedAttribute( ContractParameterDescriptors.RIGHT );
         // Only option-like asset types get an exercise style, and cp.getAssetType() must be
         // non-null here.
         if( cp.getAssetType().isLikeOption() ) {
            exerciseStyle = cp.getExtendedAttribute( ContractParameterDescriptors.EX_STYLE );
         } else {
            exerciseStyle = null;
         }
      }

      identifier = DbUtils.assetOrderOf( cp );

      // The settlement currency attribute must be present, since toString is called on it.
      settlementCurrency = cp.getExtendedAttribute( ContractParameterDescriptors.SETTLEMENT_CURRENCY ).toString();
      // Exchange and multiplier both come from the country entry and are null when it is absent
      // in every mode.
      exchange = ( country == null ) ? null : country.getCustom();
      multiplier = ( country == null ) ? null : country.lookupCode();
   }

   /**
    * Snapshot of the contract attributes written to the extra contract table.
    */
   private ContractInfo2( final ContractParameterITF contractParameters ) {
      this.conid = contractParameters.getConid();
      this.underlyingConid = null;
      this.positionId = 0;
      this.name = null;
      this.label = null;
      this.assetType = null;
      this.lastTradingDate = null;
      this.strike = null;
      this.identifier = 0;
      this.settlementCurrency = null;
      this.exchange = null;
      this.multiplier = null;
      this.marketingName = contractParameters.getExtendedAttribute(ContractParameterDescriptors.MARKETING_NAME);
      final Boolean isRebate = contractParameters.getExtendedAttribute(ContractParameterDescriptors.REBATE_PRESENT);
      // Boolean.TRUE.equals maps both null and FALSE to false.
      this.rebate = Boolean.TRUE.equals(isRebate);
      this.knockoutPrice = contractParameters.getExtendedAttribute(ContractParameterDescriptors.KNOCKOUT_PRICE);
      this.issuer = contractParameters.getExtendedAttribute(ContractParameterDescriptors.ISSUER);
   }

   /**
    * Builds only the extra-table snapshot; use create for the full contract record.
    */
   public static ContractInfo2 from( final ContractParameterITF contractParameters ) {
      return new ContractInfo2( contractParameters );
   }

   public String getMarketingName() {
      return marketingName;
   }

   public boolean isRebate() {
      return rebate;
   }

   public BigDecimal getKnockoutPrice() {
      return knockoutPrice;
   }

   public IssuerITF getIssuer() {
      return issuer;
   }

   public static ContractInfo2 create( ContractParameterITF cp , int positionId , ContractID underlyingConid , String name ,
            CountryEntry country ) {
      return new ContractInfo2( cp , positionId , underlyingConid , name , country );
   }

   public ContractID getConid() {
      return conid;
   }

   public ContractID getUnderlyingConid() {
      return underlyingConid;
   }

   public int getPositionId() {
      return positionId;
   }

   public String getName() {
      return name;
   }

   public ContractID getFuturesConid() {
      return futuresConid;
   }

   public Expiry getFuturesExpiry() {
      return futuresExpiry;
   }

   public String getLabel() {
      return label;
   }

   public AssetType getAssetType() {
      return assetType;
   }

   public Expiry getLastTradingDate() {
      return lastTradingDate;
   }

   public BigDecimal getStrike() {
      return strike;
   }

   public Character getRight() {
      return right;
   }

   public String getExerciseStyle() {
      return exerciseStyle;
   }

   public long getIdentifier() {
      return identifier;
   }

   public String getSettlementCurrency() {
      return settlementCurrency;
   }

   public String getExchange() {
      return exchange;
   }

   public Integer getMultiplier() {
      return multiplier;
   }

   public boolean isDividendProtected() {
      return dividendProtected;
   }

}
