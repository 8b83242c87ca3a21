/*
 * Copies the data needed from a risk position into final fields once, at construction, so later
 * reads go through plain getters. Values come from the contract parameter and its extended
 * attributes, the risk measure and the grandparent portfolio; the multiplier falls back to an
 * indexed position when its attribute is absent.
 */
package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;

import java.math.BigDecimal;

import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;
import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskPositionITF;

/**
 * An extraction of position data taken from a {@link RiskPositionITF}
 */
class RiskPositionSnapshot implements PositionData {

    private final AssetType assetType;

    private final ContractID conid;

    private final double multiplier;

    private final boolean hasEconomicValueRule;

    private final String economicValueRuleArgs;

    private final String economicValueRuleName;

    private final Double monetaryMarketValue;

    private final double riskValue;

    private final BigDecimal priceFactor;

    private final BigDecimal positionSize;

    private final String label;

    private final String portfolioName;

    RiskPositionSnapshot( RiskPositionITF position ) {
        ContractParameterITF contractParam = position.getContractRisk().getContractParameter();

        assetType = contractParam.getAssetType();

        conid = contractParam.getConid();

        // Must follow the conid assignment because computeMultiplier reads getConid() for its
        // fallback lookup.
        multiplier = computeMultiplier( contractParam );

        // Extended attributes are cast directly, so a value of another type throws
        // ClassCastException here.
        economicValueRuleName = (String) contractParam.getExtendedAttribute( ContractParameterDescriptors.ECONOMIC_VALUE_RULE_NAME );

        economicValueRuleArgs = (String) contractParam.getExtendedAttribute( ContractParameterDescriptors.ECONOMIC_VALUE_RULE_ARGS );

        monetaryMarketValue = (Double) position.getContractRisk().getRiskMeasure()
                .getExtendedAttribute( RiskMeasureDescriptors.MONETARY_MARKET_VALUE );

        priceFactor = (BigDecimal) contractParam.getExtendedAttribute( ContractParameterDescriptors.PRICEFACTOR );

        // Throws NullPointerException if the risk measure's getValue() returns null.
        riskValue = position.getContractRisk().getRiskMeasure().getValue().doubleValue();

        positionSize = position.getPositionSize();

        label = contractParam.getLabel();

        portfolioName = position.getParentPortfolio().getParentPortfolio().getPortfolioName();

        Boolean hasER = (Boolean) contractParam.getExtendedAttribute( ContractParameterDescriptors.HAS_ECONOMIC_VALUE_RULE );

        // A missing attribute counts as false instead of failing on unboxing.
        hasEconomicValueRule = hasER != null && hasER;
    }

    @Override
    public AssetType getAssetType() { return assetType; }

    @Override
    public ContractID getConid() { return conid; }

    @Override
    public String getLabel2() { return label; }

    @Override
    public double getMultiplier() { return multiplier; }

    @Override
    public boolean hasEconomicValueRule2() { return hasEconomicValueRule; }

    /**
     * Returns the economic value rule arguments.
     */
    @Override
    public String getExchange() { return economicValueRuleArgs; }

    /**
     * Returns the economic value rule name.
     */
    @Override
    public String getCurrency() { return economicValueRuleName; }

    /**
     * Returns the monetary market value, null when that attribute was absent.
     */
    @Override
    public Double getStrike() { return monetaryMarketValue; }

    /**
     * Returns the risk measure value.
     */
    @Override
    public double getPrice() { return riskValue; }

    /**
     * Returns the price factor attribute.
     */
    @Override
    public BigDecimal getEconomicValue() { return priceFactor; }

    @Override
    public BigDecimal getPositionSize() { return positionSize; }

    /**
     * Returns the grandparent portfolio's name.
     */
    @Override
    public String getScenarioId() { return portfolioName; }

    private double computeMultiplier( ContractParameterITF contractParam ) {

        double factor;

        BigDecimal mult = (BigDecimal) contractParam.getExtendedAttribute( ContractParameterDescriptors.MULTIPLIER );

        // A missing attribute becomes NaN, which selects the fallback below.
        factor = mult == null ? Double.NaN : mult.doubleValue();

        // fall back to the known position's multiplier
        if ( Double.isNaN( factor ) ) {
            // With no indexed position the result stays NaN; for example, an indexed position with
            // multiplier 100 yields 100.0.
            ContractPosition match = Messages.getInstance().getOperatorIndex().getPosition( getConid() );
            if ( match != null ) {
                factor = match.getMultiplier();
            }
        }

        return factor;
    }
}
