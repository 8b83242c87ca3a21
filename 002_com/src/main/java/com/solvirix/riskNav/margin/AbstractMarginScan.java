/*
 * Turns the price scans of a position hierarchy into one theoretical price set for a single
 * contract, plus the value that set gives at the current base price. The first isTheoretical call
 * marks the scan loaded and runs the subclass's buildScans. ClassMarginScan's version fills
 * priceSet through buildTpsWithSettings and buildTps, then calls reset to refresh evalPrice.
 * Exposure, base price, snapshot and hierarchy all come from the wrapped PositionSource, so each
 * build reads the context's values at that moment.
 */
package com.solvirix.riskNav.margin;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Iterables;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.driver.PscanEnvAdapter;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanTypes;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.model.theoreticalprice.TpsRegistry;
import com.solvirix.riskNav.util.Messages;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import psagg.PositionHierarchy;
import psagg.PositionIf;
import psagg.PricescanTools;
import psagg.TPSAggregation;
import psagg.TPSManagerIf;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.StudySnapshot;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

/**
 * Base for the margin scan of a single contract, built from the price scans of a position hierarchy.
 */
public abstract class AbstractMarginScan implements PricingContext, PositionSource {

    /**
     * Null until a subclass build assigns it. reset treats null as having no price and leaves
     * evalPrice at NaN.
     */
    protected TheoreticalPriceSet priceSet;
    protected final ContractID contractId;
    protected final TPSManagerIf<PositionIf> tpsManager;
    protected final PositionSource context;
    /**
     * Value of the main price scan at the base price. Only reset recomputes it, and it stays NaN
     * until a build has produced a price set.
     */
    protected transient double evalPrice = Double.NaN;

    protected transient boolean loaded = false; // set once building has been started
    protected transient boolean pending = false; // positions lack valid price scans and no snapshot is available


    public AbstractMarginScan(
            ContractID contractId,
            PositionSource context,
            TPSManagerIf<PositionIf> tpsManager) {

        this.contractId = contractId;
        this.context = context;
        this.tpsManager = tpsManager;
    }


    ///////////////// PricingContext Methods

    @Override
    public boolean isTheoretical() {

        // Once a build has been started and did not end pending, later calls return false without
        // rebuilding. While pending is set, each call retries the build.
        if (loaded && !pending) {
            return false;
        }

        // Set before buildScans runs, because a subclass build may refuse to do anything while
        // loaded is false.
        loaded = true;
        return buildScans();
    }

    @Override
    public boolean isStressed() {

        // True only when the context is active, a build was started and the last build left
        // pending set.
        if (!isActive()) {
            return false;
        }

        if (!loaded) {
            return false;
        }

        if (pending) {
            return true;
        }

        return false;
    }

    @Override
    public TheoreticalPriceSet getTheoreticalPriceSet() {
        return priceSet;
    }

    @Override
    public double getShift() {
        return evalPrice;
    }

    @Override
    public ContractID getContractId() {
        return contractId;
    }

    @Override
    public void reset() {
        // With no price set yet there is nothing to evaluate, so getShift reports NaN.
        if (priceSet == null) {
            evalPrice = Double.NaN;

        } else {
            // Evaluates the main price scan at the context's current base price; getShift returns
            // this value until the next reset.
            evalPrice = PriceScan.eval(priceSet.getPriceScan(), getBasePrice());
        }
    }

    ///////////////// PositionSource delegate methods

    @Override
    public boolean isActive() {
        return context.isActive();
    }

    @Override
    public double getExposure() {
        return context.getExposure();
    }

    @Override
    public double getBasePrice() {
        return context.getBasePrice();
    }

    @Override
    public StudySnapshot getSnapshot() {
        return context.getSnapshot();
    }

    @Override
    public PositionHierarchy<PositionIf> getPositionHierarchy() {
        return context.getPositionHierarchy();
    }


    ///////////////// Abstract Methods

    protected abstract boolean buildScans();


    /////////////////  Protected Methods

    protected TheoreticalPriceSet buildTps(
            TPSManagerIf<PositionIf> tpsmi,
            PscanEnvAdapter.ScanType scanType) {

        // The default settings only mark futures to market. ClassMarginScan passes its own
        // settings for the CLS scan but uses this default for the vol-coordinated one.
        EnumSet<PricescanTools.AggregationSetting> aggSettings = EnumSet.of(PricescanTools.AggregationSetting.MarkToMarketFuts);

        return buildTpsWithSettings(tpsmi, scanType, aggSettings);
    }

    protected TheoreticalPriceSet buildTpsWithSettings(
            TPSManagerIf<PositionIf> tpsmi,
            PscanEnvAdapter.ScanType scanType,
            Set<PricescanTools.AggregationSetting> aggSettings) {

        // A new aggregation is created on every call from the current hierarchy and snapshot.
        TPSAggregation<PositionIf> tpsaRB = createAggregation(getPositionHierarchy(), tpsmi, scanType, getSnapshot());

        TheoreticalPriceSet tps;
        try {

            // Null unless the hierarchy has exactly one generic underlying. With null, the equals
            // test below is false and the portfolio branch runs.
            ContractID genericConid = getGenericUnderlyingConid();
            TpsContract probeContract = TpsRegistry.find(contractId);

            // The exposure is the default scale. Either branch below may replace it with an
            // underlying mid price, and the result, divided by 100, becomes the mid price of the
            // percentage rebuild.
            double scaleFactor = getExposure();
            double deltaF = 1.0;
            if (contractId.equals(genericConid)) {
                tps = tpsaRB.getSubPortfolioTPS(genericConid, aggSettings);
                scaleFactor = tps.getUnderlyingMidPrice();

                // An absolute-price set is percentized on a clone, using its own mid price, rather
                // than on the aggregation's set.
                if (tps.undDomainType() == TheoreticalPriceSet.UnderDomainType.AbsolutePrice) {
                    tps = tps.clone();
                    tps.percentize(scaleFactor);
                }
            } else {
                // For scan types other than DYNAMIC, a live price scan of this contract, when
                // present, supplies the scale; otherwise the exposure stays.
                if (scanType != PscanEnvAdapter.ScanType.DYNAMIC) {
                    TheoreticalPriceSetIf live = tpsaRB.getPscanEnvironment().getPriceScanHandle(contractId, null, false);
                    if (live != null) {
                        scaleFactor = live.getUnderlyingMidPrice();
                    }
                }

                tps = tpsaRB.getPortfolioTPS(null, aggSettings);
                // Beta stays 1.0 when the contract is not registered or has no price-variance
                // relation.
                if (probeContract != null) {
                    PriceVarianceRelation relation = probeContract.getPriceVarianceRelation();
                    if (relation != null) {
                        deltaF = relation.beta();
                    }
                }
            }

            // rebuild every scan on absolute prices; percentage changes are scaled by beta around the mid price
            double midPrice = scaleFactor / 100.0;
            boolean percentage = tps.undDomainType() == TheoreticalPriceSet.UnderDomainType.PercentageChange;

            // The rebuilt set always uses absolute prices with Close as base price type, whatever
            // the source set used.
            TheoreticalPriceSet absolute = new TheoreticalPriceSet(TheoreticalPriceSet.UnderDomainType.AbsolutePrice,
                    TheoreticalPriceSet.BasePriceType.Close);
            for (PriceScanIf.PriceScanType scanKind : PriceScanTypes.TYPES) {
                PriceScan source = tps.getPriceScan(scanKind);
                // Missing or empty scan kinds are skipped, so the rebuilt set holds only the kinds
                // that had data.
                if (source == null || source.isEmpty()) {
                    continue;
                }
                // The copy keeps the source's size and mid index; only x values are transformed,
                // and y values are copied unchanged.
                PriceScan target = new PriceScan(source.size(), source.getMidIndex(), scanKind);
                int size = source.size();
                for (int i = 0; i < size; i++) {
                    // Example: a percentage point at -5 with beta 1.2 and scale 200 gives midPrice
                    // 2, so x = (-5*1.2 + 100)*2 = 188. Absolute points keep their x.
                    double x = percentage ? (source.getX(i) * deltaF + 100.0) * midPrice : source.getX(i);
                    target.add(x, source.getY(i));
                }
                // A negative beta or scale would reverse the x order, so each scan passes through
                // fixUnderlyingOrder before it is stored.
                absolute.addScan(target.fixUnderlyingOrder());
            }
            tps = absolute;

        } catch (TPSAggregation.NotOverlappingException |
                 TPSAggregation.MissingConversionRateException |
                 TPSAggregation.InvalidTPSException e) {
            // An aggregation failure is logged and yields the invalid set for this contract
            // instead of propagating.
            LogWriter.Error(this, e);
            tps = TheoreticalPriceSet.INVALID_TPS(contractId);
        }

        // Only the main scan is checked. If its first x exceeds its last, the whole set is
        // reversed; a null set or empty scan is returned as it is.
        PriceScan scan = tps != null ? tps.getPriceScan() : null;
        // keep the underlying in ascending order
        if (PriceScanIf.isEmpty(scan)) {
            // nothing to order
        } else if (scan.getX(0) > scan.getX(scan.size() - 1)) {
            tps.reverseUnderlyingOrder();
        }

        return tps;
    }


    protected ContractID getGenericUnderlyingConid() {
        Set<ContractID> fu = getPositionHierarchy().getGenericUnderlyingConids();
        // Zero or several generic underlyings both give null.
        return fu.size() != 1 ? null : Iterables.first(fu);
    }


    /////////////////  Private Methods


    private static TPSAggregation<PositionIf> createAggregation(
            PositionHierarchy<PositionIf> tha, TPSManagerIf<PositionIf> tpsmi, PscanEnvAdapter.ScanType scanType, StudySnapshot snapshot) {

        // A new, empty calculation map is created for each aggregation, so no map is shared
        // between builds.
        HashMap calcs = new HashMap<>();

        TPSAggregation<PositionIf> tpsa = new TPSAggregation<>(tha, tpsmi,
                new PriceScanResolver(Messages.instance(), scanType, snapshot, tha, calcs, scanType));

        return tpsa;
    }


}
