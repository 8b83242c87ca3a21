package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.TabDataSource;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.Messages;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import psagg.PositionHierarchy;
import psagg.PricescanTools.RangeReference;
import psagg.TPSAggregation;
import psagg.TPSAggregation.InvalidTPSException;
import psagg.TPSAggregation.MissingConversionRateException;
import psagg.TPSAggregation.NotOverlappingException;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSet.UnderDomainType;

/**
 * Model for the theoretical price portfolio aggregation of volatility products.
 * The portfolio aggregation builds on the price scans of the contracts and uses
 * percentage changes as underlying domain.
 */
public class VolatilityProductsModel extends FilteredAggregationModel {

    /**
     * Construct the model for the given portfolio and executor.
     * @param source The portfolio this model works on.
     * @param executor The executor passed to the parent model.
     */
    public VolatilityProductsModel(Portfolio source, AggregatorExecutor executor) {
        super(source, executor);
    }


    /**
     * Check if the given position belongs to this tab.
     * @param position A position candidate
     */
    @Override
    protected boolean matchesPosition(ScenarioPosition position) {

        // Without a scan filter nothing is selected; a filter without product type selects every position.
        return getScanFilter() != null &&
                (getScanFilter().getProductType() == null ||
                getScanFilter().getProductType().equals(position.getContract().getProductType()));
    }


    /**
     * Positions are checked against the filter.
     */
    @Override
    protected boolean usesAllPositions() {
        return false;
    }


    @Override
    public TabCategory getTabCategory() {
        return TabCategory.VolatilityProducts;
    }

    @Override
    protected TabDataSource getPriceCache() {
        return portfolio.getDataStore().getVolatilityLookup();
    }

    /**
     * With a parent portfolio the root positions are read from the parent's tab; without one this
     * falls back to the parent class lookup.
     */
    @Override
    protected TabDataSource getRootPriceCache() {
        if (portfolio.hasParent()) {
            return portfolio.getParent().getDataStore().getVolatilityLookup();

        }else{
            return super.getPriceCache();

        }
    }


    /**
     * Returns a newly created total portfolio TPS aggregated from several other
     * TPS, or null if none can be built.
     * @param key The aggregation key whose scan set selects the aggregation.
     * @param refContract The TPS reference range
     * @return A new portfolio level TPS.
     * @throws NotOverlappingException If the result TPS does not overlap with
     * 			both requested corner TPS reference contracts.
     * @throws MissingConversionRateException If a conversion rate is not known.
     * @throws InvalidTPSException If a TPS has a state that prevents scaling.
     */
    @Override
    protected TheoreticalPriceSet buildPortfolioTPS(AggregationKey key, RangeReference refContract)
    throws NotOverlappingException, MissingConversionRateException, InvalidTPSException {

        // Dynamic aggregations get no total TPS here; otherwise one is only built if the feature flag is set.
        if (isDynamic() || !FeatureFlags.isStaticTpsEnabled())
            return null;

        // Stays null when the scan set has no aggregation or no TPS registry is available, so
        // callers must accept a null total.
        TheoreticalPriceSet tps = null;

        // Get the aggregation related to the scan set of the key.
        TPSAggregation filterNode = getAggregationSource().lookupAggregation(key.getScanSet());
        PositionHierarchy hierarchy = (filterNode == null)?(null):(filterNode.hierarchy());

        TpsRegistry tpsReg = Messages.getTpsRegistry();
        if ((hierarchy != null) && (tpsReg != null)) {
            // The portfolio total uses percentage changes as underlying domain, unlike the
            // subportfolio TPS which uses absolute prices.
            tps = VolCoord2TPSAggregationTools.getPortfolioTPS(
                    hierarchy,
                    this,
                    createScanProvider(hierarchy.getAllHierachyConids().size()),
                    refContract,
                    UnderDomainType.PercentageChange);

            // The underlying axis is reversed on every built TPS, portfolio and subportfolio
            // alike, so both come out in the same order.
            tps.reverseUnderlyingOrder();
        }

        return tps;
    }


    /**
     * Same guards as the portfolio TPS: dynamic aggregations or a disabled static TPS flag return
     * null.
     */
    @Override
    protected TheoreticalPriceSet buildSubportfolioTPS(ContractID lppLeafOrRootConid, AggregationKey key, RangeReference refContract) {

        if (isDynamic() || !FeatureFlags.isStaticTpsEnabled())
            return null;

        TheoreticalPriceSet tps = null;

        // Fetch the aggregation related to this key.
        ExpirySelector filter = key.getScanSet();
        TPSAggregation filterNode = getAggregationSource().lookupAggregation(filter);
        PositionHierarchy LppRootHierarchyOrNull = (filterNode == null)?(null):(filterNode.hierarchy());

        TpsRegistry tpsReg = Messages.getTpsRegistry();
        if ((LppRootHierarchyOrNull != null) && (tpsReg != null)) {
            // Subportfolios are built on absolute prices, so their axis is not comparable with the
            // percentage-change portfolio TPS.
            tps = VolCoord2TPSAggregationTools.getSubportfolioTPS(
                    lppLeafOrRootConid,
                    LppRootHierarchyOrNull,
                    this,
                    createScanProvider(LppRootHierarchyOrNull.getAllHierachyConids().size()),
                    refContract,
                    UnderDomainType.AbsolutePrice);

            tps.reverseUnderlyingOrder();
        }

        return tps;
    }


    /**
     * Create a function that provides the scaled PriceScan of a contract, using its own caches.
     * @param size The number of contracts a PriceScan has to be provided for.
     * @return The PriceScan provider.
     */
    private static Function<ContractID, PriceScan> createScanProvider(int size) {
        // Both caches live only as long as the returned function, so each build gets fresh scans
        // and underlying prices; sized to the hierarchy's contract count.
        Map<ContractID, PriceScan> scans = new HashMap<>(size);
        Map<ContractID, Double> ungme = new HashMap<>(size);
        return c -> scaledPriceScan(scans, ungme, c);
    }

    /**
     * Return a version of the PriceScan for the given contract that is scaled to the
     * underlying price of the contract.
     * @param map Cache of the already provided scans.
     * @param mmap Cache of the underlying prices.
     * @param c The contract to provide the scan for.
     * @return The stored PriceScan, or null if the contract has none.
     */
    private static PriceScan scaledPriceScan(Map<ContractID,PriceScan> map, Map<ContractID,Double> mmap, ContractID c) {
        // Contracts without a scan are never cached, so every later request repeats the registry
        // lookup and returns null again.
        PriceScan stored = map.get(c);

        if (stored == null) {
            TpsContract contract = TpsRegistry.find(c);

            TheoreticalPriceSet tps = contract == null ? null : contract.getTheoreticalPriceSet();
            PriceScan scan = tps == null ? null : tps.getPriceScan();
            if (scan != null) {
                // The asset type must have a value and be derivative; a missing asset type takes
                // the scaling branch.
                if (contract.getAssetType().hasValue() && contract.getAssetType().isDerivative()) {
                    // For a derivative, the scan is kept as it is.
                    stored = scan;
                } else {
                    // For other contracts, the underlying price is saved on first occurrence for this contract.
                    mmap.putIfAbsent(c, contract.getUnderlyingPrice());
                    // The first underlying price seen for a contract is kept for later requests;
                    // an absent price unboxes here and throws.
                    double scaleFactor = (mmap.get(c));

                    // Add the scaled value to a copy of the TPS scan.
                    stored = scan.clone();
                    // Shifts the copy so its middle Y equals the underlying price, e.g. mid Y 10
                    // and price 25 adds 15 to every Y; the registry scan itself stays unchanged.
                    stored.addToY(scaleFactor - scan.getMidY());
                }
                // Store the result.
                map.put(c, stored);
            }
        }
        return stored;
    }
}
