/*
 * Computes beta-adjusted deltas for positions and risk contracts by following each item's chain of
 * related contracts up to its ultimate underlying. Positions and risk contracts are each wrapped
 * in a RelatedContract view, so one set of private routines serves both. computeDeltaChain
 * multiplies one factor per link of the chain. computeMultiplier chooses each factor, and
 * computeBetaDelta supplies the beta for statistical-variate links, reading
 * ContractSensitivityStore first. The static pendingBetaIds set is shared by every call and limits
 * missing-beta warnings to one per contract id until that beta shows up.
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.math.Doubles;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.db.DbUtils;
import com.solvirix.riskNav.model.ContractSensitivityStore;
import com.solvirix.riskNav.model.tps.ContractPosition;

import java.util.HashSet;
import java.util.Set;

import riskenv.ia.PriceVarianceRelation;

import riskfeed.api.ContractParameterDescriptors.RelatedContractType;
import riskfeed.api.ContractRiskITF;
import riskfeed.api.ProductPortfolioITF.ProductCategory;
import riskfeed.api.RiskMeasureDescriptors;
import riskfeed.api.RiskMeasureITF;

/**
 * Provides beta-adjusted delta and simple delta calculations for positions and contracts.
 */
public class BetaDeltaUtil
{
    /**
     * Holds contract ids that have already logged a missing-beta or missing-multiplier warning.
     * Set.add returns true only on first insertion, so each id warns once until a later call
     * removes it.
     */
    private static Set<ContractID> pendingBetaIds = new HashSet<ContractID>();

    /**
     * Takes the measure's DELTA attribute and the contract's chained beta, then combines them
     * through applyBetaScaling.
     */
    public static Double computeDelta( RiskMeasureITF measure, ContractRiskITF contract )
    {
        Double delta = measure.getExtendedAttribute( RiskMeasureDescriptors.DELTA );
        Double beta = computeContractDelta( contract );
        return applyBetaScaling( delta, beta );
    }

    /**
     * Treats beta as a percentage. For example, delta 50 and beta 120 give 50 * 120 * 0.01 = 60. A
     * null input yields null, while a NaN beta or a beta of exactly -1 yields Doubles.NAN.
     */
    public static Double applyBetaScaling( Double delta, Double beta )
    {
        if( delta == null || beta == null )
            return null;
        // a NaN beta or a beta of -1 gives no usable scaling
        if( Double.isNaN( beta ) || beta == -1.0 )
            return Doubles.NAN;
        return delta * beta * 0.01;
    }

    /**
     * Returns the product of the factors along the whole related-contract chain, unlike
     * computePositionDeltaSimple.
     */
    public static Double computePositionDelta( ContractPosition position )
    {
        return computeDeltaChain( new PositionView( position ) );
    }

    public static Double computeContractDelta( ContractRiskITF contract )
    {
        return computeDeltaChain( new RiskRelatedContract( contract ) );
    }

    /**
     * Returns only this item's own beta, without chaining or risk-value scaling, and returns null
     * unless the item is a statistical variate.
     */
    public static Double computePositionDeltaSimple( ContractPosition position )
    {
        return computeBetaDelta( new PositionView( position ), false );
    }

    public static Double computeContractDeltaSimple( ContractRiskITF contract )
    {
        return computeBetaDelta( new RiskRelatedContract( contract ), false );
    }

    /**
     * Returns null when the ultimate underlying has no related contract. The last link, whose
     * related contract is null, adds no factor. For a chain U -> A -> B with nothing after B, the
     * result is m(U) * m(A).
     */
    private static Double computeDeltaChain( RelatedContract item )
    {
        RelatedContract ultimate = item.getUltimateUnderlying();
        RelatedContract next = ultimate.getRelatedContract();
        if( next == null )
            return null;
        double delta = computeMultiplier( ultimate );
        while( next.getRelatedContract() != null )
        {
            delta *= computeMultiplier( next );
            next = next.getRelatedContract();
        }
        return delta;
    }

    /**
     * Uses the plain related multiplier unless the item is a statistical variate. In that case the
     * beta comes from computeBetaDelta, with the risk-value scaling turned on.
     */
    private static Double computeMultiplier( RelatedContract item )
    {
        Double result = item.getRelatedContractMultiplier();
        if( item.isStatisticalVariate() )
            result = computeBetaDelta( item, true );
        return result;
    }

    private static Double computeBetaDelta( RelatedContract item, boolean isVariate )
    {
        if( !item.isStatisticalVariate() )
            return null;

        // Starts at NaN, so the result stays NaN if neither the cache nor a multiplier supplies a
        // value.
        Double result = Doubles.NAN;
        // A cached sensitivity takes priority and skips all the multiplier and price logic below.
        // It still goes through the scaling step when isVariate is true.
        Double cached = ContractSensitivityStore.lookup( item.getKey() );
        if( cached != null )
            result = cached;
        else
        {
            Double multiplier = item.getRelatedContractMultiplier();
            if( FeatureFlags.isEnabled() )
            {
                // with the flag on, a valid price replaces the related multiplier
                Double price = item.getPrice();
                if( price != null && !price.isNaN() )
                {
                    multiplier = price;
                    if( pendingBetaIds.remove( item.getConid() ) )
                        LogWriter.Info( BetaDeltaUtil.class, "beta arrived", item.getConid(), item.getRelatedContractType(), item.getRelatedConid(),
                                multiplier );
                }
                else if( pendingBetaIds.add( item.getConid() ) )
                    LogWriter.Warn( BetaDeltaUtil.class, "missing beta", item.getConid(), item.getRelatedContractType(), item.getRelatedConid(),
                            multiplier );
            }

            // With the flag off, a found multiplier clears the pending id without logging. With
            // the flag on, clearing happens only in the price branch above.
            if( multiplier != null )
            {
                result = multiplier;
                if( !FeatureFlags.isEnabled() )
                    pendingBetaIds.remove( item.getConid() );
            }
            else if( pendingBetaIds.add( item.getConid() ) )
                LogWriter.Warn( BetaDeltaUtil.class, "Missing related multiplier!", item.getConid(), item.getRelatedContractType(),
                        item.getRelatedConid() );
        }

        if( !isVariate )
            return result;

        // Rescales by item risk value over related risk value. For example, 1.2 * 30 / 60 = 0.6. A
        // missing related contract makes the divisor NaN, so the result is NaN.
        if( FeatureFlags.isEnabled() )
        {
            double measureDelta = item.getRiskValue();

            RelatedContract rel = item.getRelatedContract();
            double price1 = rel == null ? Double.NaN : rel.getRiskValue();
            if( rel == null )
                LogWriter.Warn( DbUtils.class, "Missing related contract", item.getConid(), item.getRelatedContractType(),
                        item.getRelatedConid() );
            result *= measureDelta / price1;
        }
        return result;
    }

    /**
     * Returns the position's own price relation unless the position belongs to the volatility tab
     * category, or is a volatility product while volatilityTab is set. In that case, when it is
     * tied to a statistical-variate related contract, a new relation is built carrying the related
     * conid and the simple beta. A null position yields null.
     */
    public static PriceVarianceRelation buildVarianceRelation( ContractPosition position, boolean volatilityTab )
    {
        PriceVarianceRelation priceRelation = position == null ? null : position.getPriceRelation();
        if( null != priceRelation && ((position.getTabCategory() == RiskNavConstants.TabCategory.VolatilityProducts) || (volatilityTab && position
                .getProductCategory() == ProductCategory.Volatility)) )
        {
            ContractID relatedContractId = position.getRelatedConid();
            if( relatedContractId != null && RelatedContractType.StatisticalVariate == position.getRelatedContractType() )
            {
                Double priceDelta = computePositionDeltaSimple( position );
                priceRelation = new PriceVarianceRelation( priceRelation.undConid(), relatedContractId.getConid(), priceDelta );
            }
        }
        return priceRelation;
    }

    /**
     * Yields null when the position has no related position. Otherwise it returns whatever
     * ContractSensitivityStore holds for the position's key, which may be null.
     */
    public static Double computeRelatedContractDelta( ContractPosition position )
    {
        ContractPosition relatedPosition = position.getRelatedPosition();
        if( relatedPosition == null )
            return null;
        return ContractSensitivityStore.lookup( ContractSensitivityStore.keyOf( position ) );
    }

    /**
     * Tests the top underlying of the position rather than the position itself.
     */
    public static boolean hasStatisticalVariate( ContractPosition position )
    {
        if( position == null )
            return false;
        position = position.getTopUnderlying();
        RelatedContractType relatedContractType = position.getRelatedContractType();
        return position.getRelatedPosition() != null && RelatedContractType.StatisticalVariate == relatedContractType;
    }
}
