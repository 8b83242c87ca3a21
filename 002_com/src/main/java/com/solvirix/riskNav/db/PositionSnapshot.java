package com.solvirix.riskNav.db;

import com.ib.jolt.ref.contract.Contract.AssetType;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.Messages;

import java.math.BigDecimal;

import riskfeed.api.ContractParameterDescriptors;
import riskfeed.api.ContractParameterITF;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskPositionITF;

/**
 * Immutable snapshot of the position data of a {@link RiskPositionITF}.
 *
 */
class PositionSnapshot implements PositionData {
    /**
     * The getters below do not return the fields their names suggest. For example, getExchange
     * returns the label and getPrice returns the multiplier. Check the mapping here before
     * changing either side.
     */
    private final AssetType assetType;
    private final ContractID conid;
    private final double multiplier;
    private final boolean hasEconomicValueRule;
    private final String economicValueRuleArgs;
    private final String economicValueRuleName;
    private final Double marketValue;
    private final double riskValue;
    private final BigDecimal priceFactor;
    private final BigDecimal positionSize;
    private final String label;
    private final String portfolioName;

    /**
     * Builds a snapshot of the given position by copying out all of the
     * position-data values it needs at construction time.
     *
     * @param position the position to snapshot
     */
    PositionSnapshot( RiskPositionITF position ) {
        // Every value is read once here, so later changes to the position are not reflected in the
        // snapshot.
        ContractParameterITF contractParameter = position.getContractRisk().getContractParameter(); 
        this.assetType = contractParameter.getAssetType();
        // conid must be assigned before computeMultiplier runs, because its cache fallback reads
        // getConid().
        this.conid = contractParameter.getConid();
        this.multiplier = computeMultiplier(contractParameter);
        this.economicValueRuleName = contractParameter.getExtendedAttribute(ContractParameterDescriptors.ECONOMIC_VALUE_RULE_NAME);
        this.economicValueRuleArgs = contractParameter.getExtendedAttribute(ContractParameterDescriptors.ECONOMIC_VALUE_RULE_ARGS);
        // Stays null when the risk measure carries no monetary market value. It is not converted
        // to 0.
        this.marketValue = position.getContractRisk().getRiskMeasure().getExtendedAttribute(RiskMeasureDescriptors.MONETARY_MARKET_VALUE);
        this.priceFactor = contractParameter.getExtendedAttribute(ContractParameterDescriptors.PRICEFACTOR);
        this.riskValue = position.getContractRisk().getRiskMeasure().getValue().doubleValue();
        this.positionSize = position.getPositionSize();
        this.label = contractParameter.getLabel();
        // Takes the name from the grandparent portfolio, two levels up from the position.
        this.portfolioName = position.getParentPortfolio().getParentPortfolio().getPortfolioName();
        // A missing flag counts as false, so the boolean unboxing never meets null.
        Boolean hasEcValRule = contractParameter.getExtendedAttribute(ContractParameterDescriptors.HAS_ECONOMIC_VALUE_RULE);
        this.hasEconomicValueRule = hasEcValRule != null && hasEcValRule;
    }
    
    /** @return the asset type of the contract */
    @Override
    public AssetType getAssetType() {
        return assetType;
    }

    /** @return the contract identifier */
    @Override
    public ContractID getConid() {
        return conid;
    }

    /** @return the contract label */
    @Override
    public String getExchange() {
        return label;
    }

    /** @return the contract multiplier */
    @Override
    public double getPrice() {
        return multiplier;
    }

    /** @return whether the contract has an economic value rule */
    @Override
    public boolean isCash() {
        return hasEconomicValueRule;
    }

    /** @return the economic value rule arguments */
    @Override
    public String getCurrencyCode() {
        return economicValueRuleArgs;
    }

    /** @return the economic value rule name */
    @Override
    public String getSymbol() {
        return economicValueRuleName;
    }

    /** @return the monetary market value */
    @Override
    public Double getSettlementPrice() {
        return marketValue;
    }

    /** @return the value of the risk measure */
    @Override
    public double getPositionSize() {
        return riskValue;
    }

    /** @return the price factor */
    @Override
    public BigDecimal getAvgCost() {
        return priceFactor;
    }

    /** @return the position size */
    @Override
    public BigDecimal getMultiplier() {
        return positionSize;
    }

    /** @return the name of the portfolio that holds the position */
    @Override
    public String getLocalSymbol() {
        return portfolioName;
    }


    /**
     * Computes the multiplier for the given contract, falling back to the
     * cached TPS contract's multiplier when no multiplier is present.
     *
     * @param contractParameter the contract parameters
     * @return the multiplier (NaN if none is known)
     */
    private double computeMultiplier(ContractParameterITF contractParameter) {
        // A missing attribute becomes NaN so that one check triggers the cache fallback.
        BigDecimal multiplierAttr = contractParameter.getExtendedAttribute(ContractParameterDescriptors.MULTIPLIER);
        double multiplier = multiplierAttr == null ? Double.NaN : multiplierAttr.doubleValue();

        if ( Double.isNaN( multiplier ) ) {
            // The cache is only consulted when the attribute is absent. If the contract is not
            // cached, NaN is kept.
            TpsContract mc = Messages.getInstance().getTpsCache().getContract( getConid() );
            if (mc != null)
                multiplier = mc.getMultiplier();
        }

        return multiplier;
    }
}
