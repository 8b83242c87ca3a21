/*
 * Holds one bond position's risk measures, extended attributes and P&L figures for the risk
 * database. Instances are built only through the static create factory from a RiskPositionITF.
 * create fills the fields through private setters in a fixed order; updatePositionSize may then
 * wipe many of them, and only after that are the conversion rate and the P&L binder applied. Most
 * getters hand the stored value, together with the shared flagRetriever's isNull answer, to
 * DbUtils instead of returning the field directly. Behaviour in several places depends on the
 * RiskDatabase skip-checks and checking flags, which are read at call time.
 */
package com.solvirix.riskNav.db.rdbms;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.db.EmptyCheck;
import com.solvirix.riskNav.util.CurrencyRates;

import java.math.BigDecimal;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.PositionSizeIf;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;
import riskfeed.api.RiskMeasureValue;
import riskfeed.api.RiskPositionITF;

/**
 * Implements RiskPnlValues so RiskPnlBinder can write P&L through the interface setters, and
 * PositionSizeIf for getPositionSize.
 */
public class BondRiskEntry implements RiskPnlValues, PositionSizeIf {

   private final RiskKey owner;

   private String       portfolioKey = null;

   private String currencyCode      = null;

   private BigDecimal positionSize       = null;
   /**
    * Taken from the contract risk's measure value, while riskValue comes from the position risk
    * measure.
    */
   private RiskMeasureValue positionRisk      = null;

   private Double     conversionRate    = null;
   private Double     riskValue         = null;
   private Double     gamma             = null;
   private Double     delta             = null;
   private Double     vega              = null;
   private Double     duration          = null;
   private Double     convexity         = null;
   private Double     dv01              = null;
   private Double     yr10HedgeRatio    = null;
   private Double     accruedInterest   = null;

   // extended attributes
   private Double cashAmount       = null;
   private Double faceValue       = null;
   private Double settlementAmount = null;
   private Double theta            = null;

   // pnl values
   private BigDecimal notional;
   private BigDecimal exposure;
   private BigDecimal cashFlow;
   private BigDecimal principal;
   private BigDecimal accrual;
   private BigDecimal carryCost;
   private BigDecimal hedgeCost;
   private BigDecimal netValue;

   /**
    * Never null after construction; its isNull() result is passed as the flag to each
    * DbUtils-backed getter, so it is queried again on every such call.
    */
   private EmptyCheck   flagRetriever;

   private BondRiskEntry( EmptyCheck flagRetriever , String portfolioKey , RiskKey owner ) {
      super();
      boolean skip = RiskDatabase.isSkipChecks();

      // With skip checks any supplied retriever, even a non-null one, is replaced by the default;
      // the warning is logged only for a null retriever when checks are on.
      if( skip || flagRetriever == null ) {
         if( !skip ) {
            LogWriter.Warn( this , "Null flag retriever received in BondRiskEntryBean. Replacing it with a default value" );
         }
         flagRetriever = new DefaultFlagRetriever2( this );
      }

      this.flagRetriever = flagRetriever;
      this.owner = owner;
      this.portfolioKey = portfolioKey;
   }

   public String getPortfolioKey() {
      return portfolioKey;
   }

   public RiskKey getOwner() {
      return owner;
   }

   @Override
   public BigDecimal getPositionSize() {
      return positionSize;
   }

   /**
    * NaN when no position risk is set.
    */
   public Double getPositionRiskValue() {
      // The NaN fallback applies only when skip checks are off; with skip checks
      // positionRisk.doubleValue() is called whatever the field holds.
      return RiskDatabase.isSkipChecks() || positionRisk != null ? positionRisk.doubleValue() : Double.NaN;
   }

   public Double getRiskValue() {
      return DbUtils.nullableDouble( riskValue , flagRetriever.isNull() );
   }

   public Boolean isRiskValueSet() {
      return DbUtils.valueSetFlag( riskValue , flagRetriever.isNull() );
   }

   /**
    * Returned raw, without the DbUtils wrapping; create fills it from the contract parameter's
    * FACE_VALUE attribute, not from a risk measure.
    */
   public Double getVega() {
      return vega;
   }

   public Double getDuration() {
      return DbUtils.nullableDouble( duration , flagRetriever.isNull() );
   }

   public Boolean isDurationSet() {
      return DbUtils.valueSetFlag( duration , flagRetriever.isNull() );
   }

   public Double getConvexity() {
      return DbUtils.nullableDouble( convexity , flagRetriever.isNull() );
   }

   public Boolean isConvexitySet() {
      return DbUtils.valueSetFlag( convexity , flagRetriever.isNull() );
   }

   /**
    * Also returned raw; create reads it from the contract risk measure's ACCRUED_INTEREST
    * attribute.
    */
   public Double getAccruedInterest() {
      return accruedInterest;
   }

   public Double getDv01() {
      return DbUtils.nullableDouble( dv01 , flagRetriever.isNull() );
   }

   public Boolean isDv01Set() {
      return DbUtils.valueSetFlag( dv01 , flagRetriever.isNull() );
   }

   public Double getYr10HedgeRatio() {
      return DbUtils.nullableDouble( yr10HedgeRatio , flagRetriever.isNull() );
   }

   public Boolean isYr10HedgeRatioSet() {
      return DbUtils.valueSetFlag( yr10HedgeRatio , flagRetriever.isNull() );
   }

   public Double getDelta() {
      return DbUtils.nullableDouble( delta , flagRetriever.isNull() );
   }

   public Boolean isDeltaSet() {
      return DbUtils.valueSetFlag( delta , flagRetriever.isNull() );
   }

   public Double getGamma() {
      return DbUtils.nullableDouble( gamma , flagRetriever.isNull() );
   }

   public Boolean isGammaSet() {
      return DbUtils.valueSetFlag( gamma , flagRetriever.isNull() );
   }

   public Double getCashAmount() {
      // Cash amount and face value pass false as the extra argument, unlike the risk measures, so
      // they are handled by the other DbUtils mode.
      return DbUtils.nullableDouble( cashAmount , flagRetriever.isNull() , false );
   }

   public Boolean isCashAmountSet() {
      return DbUtils.valueSetFlag( cashAmount , flagRetriever.isNull() , false );
   }

   public Double getFaceValue() {
      return DbUtils.nullableDouble( faceValue , flagRetriever.isNull() , false );
   }

   public Boolean isFaceValueSet() {
      return DbUtils.valueSetFlag( faceValue , flagRetriever.isNull() , false );
   }

   public String getCurrencyCode() {
      return currencyCode;
   }

   public Double getTheta() {
      return DbUtils.nullableDouble( theta , flagRetriever.isNull() );
   }

   public Boolean isThetaSet() {
      return DbUtils.valueSetFlag( theta , flagRetriever.isNull() );
   }

   /**
    * Returned raw; create assigns it after updatePositionSize, so the clearing step never touches
    * it.
    */
   public Double getConversionRate() {
      return conversionRate;
   }

   public Double getSettlementAmount() {
      return DbUtils.nullableDouble( settlementAmount , flagRetriever.isNull() );
   }

   public Boolean isSettlementAmountSet() {
      return DbUtils.valueSetFlag( settlementAmount , flagRetriever.isNull() );
   }

   @Override
   public BigDecimal getPnlMtd() {
      return notional;
   }

   @Override
   public BigDecimal getPnlMtdBase() {
      return exposure;
   }

   @Override
   public BigDecimal getPnlYtd() {
      return cashFlow;
   }

   @Override
   public BigDecimal getPnlYtdBase() {
      return principal;
   }

   @Override
   public BigDecimal getMtmMtd() {
      return accrual;
   }

   @Override
   public BigDecimal getMtmMtdBase() {
      return carryCost;
   }

   @Override
   public BigDecimal getMtmYtd() {
      return hedgeCost;
   }

   @Override
   public BigDecimal getMtmYtdBase() {
      return netValue;
   }

   private void setPositionRisk( RiskMeasureValue value ) {
      this.positionRisk = value;
   }

   private void setDelta( Double delta ) {
      this.delta = delta;
   }

   private void setVega( Double vega ) {
      this.vega = vega;
   }

   private void setGamma( Double gamma ) {
      this.gamma = gamma;
   }

   /**
    * With checks on, a null amount stays null; with skip checks doubleValue is called
    * unconditionally, so v must be non-null in that mode.
    */
   private void setCashAmount( BigDecimal v ) {
      cashAmount = RiskDatabase.isSkipChecks() || v != null ? v.doubleValue() : null;
   }

   private void setSettlementAmount( BigDecimal v ) {
      settlementAmount = RiskDatabase.isSkipChecks() || v != null ? v.doubleValue() : null;
   }

   private void setFaceValue( Double faceValue ) {
      this.faceValue = faceValue;
   }

   private void setCurrencyCode( Currency currency ) {

      // In checking mode a null currency gives a null code; otherwise toString is called directly,
      // so currency must be non-null.
      currencyCode = RiskDatabase.isChecking() ? ( currency == null ? null : currency.toString() ) : currency.toString();
   }

   private void setAccruedInterest( Double accruedInterest ) {
      this.accruedInterest = accruedInterest;
   }

   private void setTheta( Double theta ) {
      this.theta = theta;
   }

   @Override
   public void setPnlMtd( BigDecimal value ) {
      notional = value;
   }

   @Override
   public void setPnlMtdBase( BigDecimal value ) {
      exposure = value;
   }

   @Override
   public void setPnlYtd( BigDecimal value ) {
      cashFlow = value;
   }

   @Override
   public void setPnlYtdBase( BigDecimal value ) {
      principal = value;
   }

   @Override
   public void setMtmMtd( BigDecimal value ) {
      accrual = value;
   }

   @Override
   public void setMtmMtdBase( BigDecimal value ) {
      carryCost = value;
   }

   @Override
   public void setMtmYtd( BigDecimal value ) {
      hedgeCost = value;
   }

   @Override
   public void setMtmYtdBase( BigDecimal value ) {
      netValue = value;
   }

   /**
    * rm and rm.getValue() must be non-null. Each extended attribute is cast to Double, so a
    * missing one yields null and a value of another type throws ClassCastException.
    */
   private void loadRiskMeasure( RiskMeasureITF rm ) {
      riskValue = rm.getValue().doubleValue();
      duration       = ( Double ) rm.getExtendedAttribute( RiskMeasureDescriptors.DURATION );
      convexity      = ( Double ) rm.getExtendedAttribute( RiskMeasureDescriptors.CONVEXITY );
      dv01           = ( Double ) rm.getExtendedAttribute( RiskMeasureDescriptors.DV01 );
      yr10HedgeRatio = ( Double ) rm.getExtendedAttribute( RiskMeasureDescriptors.YR10_HEDGE_RATIO );
   }

   /**
    * The size is stored first, so it is kept in every case. With checking on and skipChecks true
    * it returns without clearing; with checking on and skipChecks false it clears only when
    * isEmptyPosition() is true; with checking off it clears exactly when skipChecks is true.
    * Example: checking off and skipChecks true null out the risk, extended-attribute and first
    * four P&L fields.
    */
   private void updatePositionSize( BigDecimal positionSize , boolean skipChecks ) {
      this.positionSize = positionSize;

      boolean clear = skipChecks;
      if( RiskDatabase.isChecking() ) {
         if( skipChecks ) {
            return;
         }
         clear = this.isEmptyPosition();
      }
      if( !clear ) {
         return;
      }

      //clear risk
      riskValue = null;
      duration = null;
      convexity = null;
      dv01 = null;
      yr10HedgeRatio = null;

      //clear ext.attr.
      cashAmount = null;
      faceValue = null;
      settlementAmount = null;
      theta = null;

      //clear pnl
      notional = null;
      exposure = null;
      cashFlow = null;
      principal = null;

   }

   /**
    * The risk measure is loaded from rp.getPositionRisk(), while positionRisk, vega, currency and
    * accrued interest come from rp.getContractRisk(); the order of the steps below matters for
    * what survives clearing.
    */
   public static BondRiskEntry create( EmptyCheck flagRetriever , String portfolioKey , RiskKey owner ,
            RiskPositionITF rp , boolean skipChecks , CurrencyRates rates ) {

      BondRiskEntry result = new BondRiskEntry( flagRetriever , portfolioKey , owner );

      result.loadRiskMeasure( rp.getPositionRisk() );

      result.setCashAmount( DbUtils.cashAmountFrom( rp , skipChecks ) );
      result.setTheta( DbUtils.thetaFrom( rp , skipChecks ) );
      result.setSettlementAmount( DbUtils.settlementAmountFrom( rp ) );
      result.setFaceValue( DbUtils.faceValueFrom( rp ) );
      result.setPositionRisk( rp.getContractRisk().getRiskMeasure().getValue() );
      result.setGamma( DbUtils.gammaFrom( rp , skipChecks ) );
      result.setDelta( DbUtils.deltaFrom( rp , rates ) );
      result.setVega( ( Double ) rp.getContractRisk().getContractParameter().getExtendedAttribute( ContractParameterDescriptors.FACE_VALUE ) );
      result.setCurrencyCode( ( Currency ) rp.getContractRisk().getContractParameter().getExtendedAttribute( ContractParameterDescriptors.SETTLEMENT_CURRENCY ) );
      result.setAccruedInterest( ( Double ) rp.getContractRisk().getRiskMeasure().getExtendedAttribute( RiskMeasureDescriptors.ACCRUED_INTEREST ) );

      // Must follow the loaders and setters so its clearing acts on the values just loaded.
      result.updatePositionSize( rp.getPositionSize() , skipChecks );
      
      result.conversionRate = DbUtils.conversionRateFrom( rp );

      // Runs last with the entry as its RiskPnlValues target, so anything it writes through the
      // P&L setters comes after the clearing and survives it.
      RiskPnlBinder.populateFromPosition( rp , result );

      return result;
   }

}
