/*
 * Turns slicer settings and the current filter's theoretical price sets into top and bottom range
 * bounds for each slicer, collects them in a SlicerDataStore and hands them to the context's
 * slicer listener. Slicer snapshots arrive either lazily from the tab model through loadSlicers,
 * or through setSlicers, which schedules a RefreshTask2 tagged with a new sequence number.
 * setPriceSets marks the cache loaded and recalculates at once. recalculate keeps only the visible
 * slicers and builds one aggregation key per selected expiry. For each contract it then creates a
 * price set and interpolates its price scan at plus and minus each slicer value.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.PlotAggregationType;
import com.solvirix.riskNav.model.tps.FilterBean.ScanPlotType;
import com.solvirix.riskNav.util.AppServices;
import com.solvirix.riskNav.view.plotslicer.AllContracts;
import com.solvirix.riskNav.view.plotslicer.ContractSeriesKey;
import com.solvirix.riskNav.view.plotslicer.RangeBounds;
import com.solvirix.riskNav.view.plotslicer.SlicerDataStore;
import com.solvirix.riskNav.view.plotslicer.SlicerId;
import com.solvirix.riskNav.view.plotslicer.SlicerListener;
import com.solvirix.riskNav.view.plotslicer.SlicerSetting;
import com.solvirix.riskNav.view.plotslicer.SlicerSnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psagg.PricescanTools.RangeReference;
import psagg.TPSAggregation.NotOverlappingException;

import riskenv.ia.PriceScan;
import riskenv.ia.TheoreticalPriceSet;

/**
 * Computes the slicer range bounds from the price sets of the current filter
 * and hands them to the slicer listener.
 */
class PlotSliceCache
{
    final PortfolioContext context;
    /**
     * Set only by setPriceSets; RefreshTask2 reads it to choose between recalculating and only
     * recording its sequence through setTime.
     */
    boolean loaded;
    /**
     * Starts as an empty map, so before setPriceSets runs, fillSeries finds no set for any key and
     * stores empty scan values.
     */
    private Map<AggregationKey, TheoreticalPriceSet> priceSets;
    /**
     * Null until loadSlicers or setSlicers assigns it; volatile so a list assigned on one thread
     * is seen by any other thread that later reads it.
     */
    private volatile List<SlicerSnapshot> slicers;


    PlotSliceCache(PortfolioContext context)
    {
        this.context = context;
        this.priceSets = Collections.emptyMap();
    }


    /**
     * Loads at most once: any non-null list, including an empty one from setSlicers, stops a
     * reload, while a missing RiskNav context leaves it null so a later call tries again.
     */
    public void loadSlicers()
    {
        if (slicers == null)
        {
            RiskNavContext riskNav = PortfolioContext.riskNavOf(context);

            if (riskNav != null)
            {
                this.slicers = SlicerSetting.snapshotAll(riskNav.getTabModel().getSlicers());
            }
        }
    }

    public void setSlicers(List<SlicerSnapshot> snapshots)
    {
        // Null and empty input both become the shared immutable empty list; a non-empty list is
        // copied so later changes to the caller's list do not reach this cache.
        this.slicers = snapshots == null
            ? Collections.emptyList()
            : !snapshots.isEmpty() ? new ArrayList<>(snapshots) : Collections.emptyList();

        scheduleRefresh();
    }

    public void scheduleRefresh()
    {
        // Each request takes a fresh number from the context's shared counter, so the task carries
        // which refresh request it belongs to.
        long seq = context.sequence.incrementAndGet();

        RefreshTask2 task = new RefreshTask2(this, seq);

        context.execute(task);
    }

    public void setPriceSets(Map<AggregationKey, TheoreticalPriceSet> priceSets)
    {
        // Setting loaded first means refresh tasks that run from now on recalculate instead of
        // only recording their sequence.
        this.loaded = true;
        this.priceSets = priceSets;

        recalculate();
    }


    void recalculate()
    {
        // Each guard below returns without notifying the listener: no listener, no filter, no
        // underlying, or no visible slicer.
        SlicerListener listener = context.getSlicerListener();

        if (listener == null)
        {
            return;
        }

        if (PortfolioContext.getFilter(context) == null)
        {
            return;
        }

        if (PortfolioContext.getUnderlyingOf(context) == null)
        {
            return;
        }

        List<SlicerSnapshot> slicerSnapshots = filterSlicers(slicers, context.getSlicerIds());

        if (slicerSnapshots.isEmpty())
        {
            return;
        }

        ScanPlotType plotType = PortfolioContext.getFilter(context).getPlotType();

        // Delta-position plots skip all scanning, and the listener is notified with an empty data
        // store.
        if (plotType == ScanPlotType.DeltaPosition)
        {
            context.notifySlicerChange(PortfolioContext.getFilter(context),
                new SlicerDataStore(), listener);

            return;
        }

        RangeReference rangeReference = plotType.getRangeReference();
        // One key per selected expiry, all built from the same aggregation type and reference
        // contract.
        Set<AggregationKey> groupKeys = toGroupKeys(PortfolioContext.getExpiries(context));

        SlicerDataStore dataStore = new SlicerDataStore();

        Underlying underlying = PortfolioContext.getUnderlyingOf(context);

        // For the all-underlyings case, each generic underlying conid gets its own series, and
        // fillSeries adds an ALL series read from the stored priceSets; a single underlying builds
        // only its own series and never reads priceSets.
        if (underlying.isAll())
        {
            for (ContractID conId : PortfolioContext.getCache(context)
                .getTotalHierarchy().getGenericUnderlyingConids())
            {
                aggregateContract(conId, groupKeys, slicerSnapshots, rangeReference, dataStore);
            }

            fillSeries(groupKeys, slicerSnapshots, dataStore);

            context.notifySlicerChange(PortfolioContext.getFilter(context), dataStore, listener);

            return;
        }

        ContractID conId = PortfolioContext.getUnderlyingOf(context).getContractId();

        aggregateContract(conId, groupKeys, slicerSnapshots, rangeReference, dataStore);

        context.notifySlicerChange(PortfolioContext.getFilter(context), dataStore, listener);
    }

    private Set<AggregationKey> toGroupKeys(Set<ExpirySelection> expiries)
    {
        // Only the first aggregation type from the context takes part in the keys.
        PlotAggregationType aggregation = context.getAggregationTypes().get(0);

        ContractID contractId = PortfolioContext.getReferenceContractId(context);
        Set<AggregationKey> results = new HashSet<>(expiries.size());

        for (ExpirySelection expiry : expiries) {
            results.add(AggregationKey.create(aggregation, expiry, contractId));
        }

        return results;
    }

    private List<SlicerSnapshot> filterSlicers(List<SlicerSnapshot> slicers, Set<SlicerId> slicerIds)
    {
        // A missing or empty list on either side gives an empty result, which makes recalculate
        // return early.
        if (slicers == null || slicers.isEmpty() || slicerIds == null || slicerIds.isEmpty())
        {
            return Collections.emptyList();
        }

        List<SlicerSnapshot> result = new ArrayList<>(slicerIds.size());

        for (SlicerSnapshot s : slicers)
        {
            // The result keeps the order of the snapshot list; an id that matches no snapshot adds
            // nothing.
            boolean visible = slicerIds.contains(s.getSlicerId());

            if (visible)
            {
                result.add(s);
            }
        }

        return result;
    }

    private void fillSeries(Set<AggregationKey> groups,
        List<SlicerSnapshot> slicers, SlicerDataStore dataStore)
    {
        for (AggregationKey expiry : groups)
        {
            // A key with no stored set gives null here, which computeScanValues turns into an
            // empty map for that group.
            TheoreticalPriceSet tps = priceSets.get(expiry);
            // A reference price of 0 is passed for the ALL series, whereas contract series pass
            // the contract's own value.
            Map<SlicerSnapshot, RangeBounds> scanValues = computeScanValues(tps, slicers, 0);

            dataStore.putAll2(slicers, expiry.getGroup(), AllContracts.ALL, scanValues);
        }
    }

    private void aggregateContract(ContractID conId,
        Set<AggregationKey> groupKeys, List<SlicerSnapshot> slicerSnapshots,
        RangeReference rangeReference, SlicerDataStore dataStore)
    {
        // Without a contract lookup service this contract contributes no series at all.
        ContractLookup contractLookup = AppServices.getContractLookup();

        if (contractLookup == null)
        {
            return;
        }

        // The contract's current value serves as the reference price for every expiry group of
        // this contract.
        double price = contractLookup.getContractValue(conId);

        // One series key per contract, shared by all of its expiry groups.
        ContractSeriesKey series = new ContractSeriesKey(conId);

        for (AggregationKey expiry : groupKeys)
        {
            addContractSeries(conId, slicerSnapshots, rangeReference,
                price, expiry, series, dataStore);
        }
    }

    private void addContractSeries(ContractID conId, List<SlicerSnapshot> slicers,
        RangeReference rangeReference, double price, AggregationKey expiry, ContractSeriesKey series,
        SlicerDataStore dataStore)
    {
        // The try covers one expiry only, so a non-overlapping range drops that expiry for this
        // contract while the loop in aggregateContract goes on with the rest.
        try
        {
            TheoreticalPriceSet set = PortfolioContext.createPriceSet(this.context, conId, expiry, rangeReference);

            Map<SlicerSnapshot, RangeBounds> scanValues = computeScanValues(set, slicers, price);

            dataStore.putAll2(slicers, expiry.getGroup(), series, scanValues);
        }
        catch (NotOverlappingException ignore)
        {
            // contracts whose ranges do not overlap get no series
        }
    }


    /**
     * A null set, a null scan or an empty scan each give an empty map; otherwise every slicer gets
     * one RangeBounds entry.
     */
    private Map<SlicerSnapshot, RangeBounds> computeScanValues(TheoreticalPriceSet tps,
        List<SlicerSnapshot> slicers, double referencePrice)
    {
        if (tps == null)
        {
            return Collections.emptyMap();
        }

        PriceScan priceScan = tps.getPriceScan();

        if (priceScan == null)
        {
            return Collections.emptyMap();
        }

        if (!priceScan.isEmpty())
        {
            Map<SlicerSnapshot, RangeBounds> out = new HashMap<>(slicers.size());

            // The reference point is worked out once and reused for every slicer.
            double currentRef = tps.getReferenceValue(referencePrice);

            for (SlicerSnapshot slicer : slicers)
            {
                double var = slicer.getValue();

                // The slicer value is applied symmetrically: a value of 0.1 asks for the domain
                // points at +0.1 and at -0.1 from the same reference, and interp reads the scan at
                // each.
                double topRef = tps.getDomainValue(currentRef,  var);
                double btmRef = tps.getDomainValue(currentRef, -var);

                double top = PriceScan.interp(priceScan, topRef);
                double btm = PriceScan.interp(priceScan, btmRef);

                // top always comes from the positive offset and btm from the negative one, in that
                // argument order.
                out.put(slicer, new RangeBounds(top, btm));
            }

            return out;
        }

        return Collections.emptyMap();
    }
}
