/*
 * Chart series that registers itself as the PricingCallback of a BaseAggregationModel supplied by
 * the subclass through getStateHandler, then draws the theoretical price sets and price scans it
 * receives into the charts of its GuardFlags owner. subscribe attaches the callback and starts
 * updates, and detach removes it. Each incoming callback first goes through attach, which drops
 * and unsubscribes updates from any model that is no longer the current handler. Accepted price
 * sets go through updateSeries, which routes them to the main chart or to per-scan-set charts and
 * then shows or hides the vol-coord note on every chart's axis panel.
 */
package com.solvirix.riskNav.view.theoreticalPrice;

import com.solvirix.riskNav.util.RiskNavConstants;
import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.view.HtmlStyle;
import com.solvirix.riskNav.db.OsaPortfolio;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.CategoryTabs;
import com.solvirix.riskNav.model.OsaType;
import com.solvirix.riskNav.model.Underlying;
import com.solvirix.riskNav.model.theoreticalprice.BaseAggregationModel;
import com.solvirix.riskNav.model.theoreticalprice.AggregationKey;
import com.solvirix.riskNav.model.theoreticalprice.ScanFilter;
import com.solvirix.riskNav.model.theoreticalprice.PriceScanUtil;
import com.solvirix.riskNav.model.theoreticalprice.PricingCallback;
import com.solvirix.riskNav.util.FeatureFlags;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;
import com.solvirix.riskNav.util.Messages;

import java.util.Iterator;
import java.util.Map;

import riskenv.ia.PriceScan;
import riskenv.ia.PriceScanIf;
import riskenv.ia.PriceScanIf.PriceScanType;
import riskenv.ia.TheoreticalPriceSet;

import riskfeed.api.IssuerITF;

/**
 * Subclasses supply getStateHandler and may replace the plotPrices and plotScan hooks; every
 * drawing call passes seriesId, legendName and plotType so that the chart can tell the series
 * apart.
 */
abstract class AbstractPlotSeries implements PricingCallback {
    protected final String featureId;
    protected final String debugId;
    protected final int seriesId;
    protected final Portfolio scenario;
    /**
     * Primary series record their price sets and drive the slicer; non-primary ones only nudge a
     * linked OSA portfolio's notifier.
     */
    protected final boolean primary;
    protected final boolean realTime;
    protected final String legendName;
    protected final PriceDataSet.PlotType plotType;
    /**
     * Shared chart owner; the subclasses keep their own copy of this same reference.
     */
    final GuardFlags owner;

    public AbstractPlotSeries(GuardFlags owner, String featureId, String debugId, String legendName, PriceDataSet.PlotType plotType, int seriesId, Portfolio scenario,
            boolean primary, boolean realTime) {
        this.owner = owner;
        this.featureId = featureId;
        this.debugId = debugId;
        this.legendName = legendName;
        this.plotType = plotType;
        this.seriesId = seriesId;
        this.scenario = scenario;
        this.primary = primary;
        this.realTime = realTime;
    }

    /**
     * Ignores activation from a stale model when GuardFlags.guard() yields an array; otherwise
     * marks this series dirty on each chart, passing on the connection state.
     */
    @Override
    public void setActive(BaseAggregationModel theo, boolean connValid) {
        String[] strArr = GuardFlags.guard();
        if (strArr != null && attach(theo)) {
            return;
        }
        for (ChartView chart : this.owner.getCharts()) {
            chart.markDirty(this.seriesId, connValid);
            if (strArr == null) {
                break;
            }
        }
    }

    /**
     * With a guard array, steps run in order: drop stale models, drop updates the owner rejects
     * for this tab, filter or scanner, record sets (primary only), compute visibility against
     * legendValue, update the slicer or the linked OSA notifier, then plot and notify the owner.
     */
    @Override
    public void onTheoreticalPrices(BaseAggregationModel theo, ScanFilter filter, Underlying underlying, IssuerITF issuer, Map<AggregationKey, TheoreticalPriceSet> priceSetMap) {
        String[] strArr = GuardFlags.guard();
        boolean isStale = attach(theo);
        if (strArr != null) {
            if (isStale) {
                return;
            }
            // From here the flag holds "owner accepts this update"; when it is false the callback
            // ends without drawing.
            isStale = GuardFlags.acceptsUpdate(this.owner, theo.getTabCategory(), filter, underlying, issuer);
        }
        if (strArr != null) {
            if (!isStale) {
                return;
            }
            isStale = this.primary;
        }
        if (strArr != null) {
            if (isStale) {
                GuardFlags.recordPriceSets(this.owner, priceSetMap, this.debugId, this.scenario);
            }
            // The flag now holds whether any price set is visible at the legend's reference value.
            isStale = GuardFlags.hasVisibleSets(this.owner, priceSetMap.values(), legendValue(), true);
        }
        boolean visible = isStale;
        boolean refresh = this.primary;
        if (strArr != null) {
            if (refresh) {
                GuardFlags.updateSlicer(this.owner, visible, theo, this.seriesId, this.scenario);
            } else if (visible) {
                // A non-primary visible series only refreshes the OSA portfolio's notifier, and
                // only when its scenario is linked and an OSA portfolio exists for this tab.
                if (this.scenario.getLinked() != null) {
                    OsaPortfolio osaPf = getOsaPortfolio();
                    if (osaPf != null) {
                        osaPf.getNotifier().refresh();
                    }
                }
            }
            // The earlier refresh flag was used only to pick the primary branch; it is now reused
            // for whether any price set asks for a refresh.
            refresh = PriceScanUtil.needsRefresh(priceSetMap.values());
        }
        if (refresh) {
            // notifyOwnerRefresh acts only for primary real-time series, so other series just skip
            // this step.
            notifyOwnerRefresh();
        }
        updateSeries(priceSetMap);
        GuardFlags.notifyOwner(this.owner);
    }

    /**
     * Same filtering as onTheoreticalPrices, but without an issuer and without recording; scans
     * are drawn with the underlying's contract ID as context.
     */
    @Override
    public void onPriceScans(BaseAggregationModel theo, ScanFilter filter, Underlying underlying, Map<AggregationKey, PriceScan> scanMap) {
        String[] strArr = GuardFlags.guard();
        boolean isStale = attach(theo);
        if (strArr != null) {
            if (isStale) {
                return;
            }
            isStale = GuardFlags.acceptsUpdate(this.owner, theo.getTabCategory(), filter, underlying, null);
        }
        if (strArr != null) {
            if (!isStale) {
                return;
            }
            isStale = GuardFlags.hasVisiblePriceScans(this.owner, scanMap.values(), legendValue(), true);
        }
        GuardFlags.updateSlicer(this.owner, isStale, theo, this.seriesId, this.scenario);
        if (strArr != null) {
            if (PriceScanUtil.needsScanRefresh(scanMap.values())) {
                notifyOwnerRefresh();
            }
            plotScans(scanMap, underlying.getContractId());
            GuardFlags.notifyOwner(this.owner);
        }
    }

    /**
     * Hook for drawing one scan; UnlabeledPlotSeries replaces it with a no-op.
     */
    protected void plotScan(ChartView chart, PriceScan scan, ContractID ctrId) {
        chart.plotScan(this.seriesId, this.legendName, this.plotType, scan, ctrId);
    }

    /**
     * Hook for drawing one price set; a null set together with graphical=false is what resetSeries
     * uses to blank the series.
     */
    protected void plotPrices(ChartView chart, TheoreticalPriceSet priceSet, boolean graphical) {
        chart.plotPriceSet(this.seriesId, this.legendName, this.plotType, priceSet, graphical);
    }

    /**
     * Blanks this series on every chart and marks it dirty as disconnected, so charts treat it as
     * empty until new data arrives.
     */
    public void resetSeries() {
        String[] strArr = GuardFlags.guard();
        for (ChartView chart : this.owner.getCharts()) {
            plotPrices(chart, null, false);
            chart.markDirty(this.seriesId, false);
            if (strArr == null) {
                break;
            }
        }
    }

    /**
     * Returns the model this series should listen to; a null result makes subscribe and detach
     * return without effect.
     */
    public abstract BaseAggregationModel getStateHandler();

    /**
     * Registers the callback and sets the menu state for this feature; start asks for live updates
     * and force asks for a one-off update, e.g. subscribe(true, false) only calls updateLive.
     */
    protected void subscribe(boolean start, boolean force) {
        String[] strArr = GuardFlags.guard();
        BaseAggregationModel theo = getStateHandler();
        if (strArr != null) {
            if (theo == null) {
                return;
            }
        }
        theo.setCallback(this);
        Messages.applyMenu(GuardFlags.isWhatIf(this.owner), this.featureId, true);
        boolean refresh = start;
        if (strArr != null) {
            if (start) {
                theo.updateLive();
            }
            refresh = force;
        }
        if (refresh) {
            theo.update();
        }
    }

    /**
     * Undoes subscribe by releasing the callback from the current handler; a model that the
     * handler no longer returns is released through attach instead.
     */
    protected void detach() {
        String[] strArr = GuardFlags.guard();
        BaseAggregationModel theo = getStateHandler();
        if (strArr != null) {
            if (theo == null) {
                return;
            }
        }
        theo.releaseCallback(this);
    }

    // Returns true and unsubscribes when the update comes from a manager other than the current one.
    protected boolean attach(BaseAggregationModel theo) {
        // The comparison is by identity, so an equal but different model instance still counts as
        // foreign and gets released.
        String[] strArr = GuardFlags.guard();
        if (strArr != null) {
            if (theo == getStateHandler()) {
                return false;
            }
        }
        theo.releaseCallback(this);
        return true;
    }

    /**
     * Plots the map and then sets the vol-coord note: it is shown when any set holds a non-empty
     * VOLCOORD price scan, and otherwise resetOsa decides.
     */
    protected void updateSeries(Map<AggregationKey, TheoreticalPriceSet> priceSetMap) {
        String[] strArr = GuardFlags.guard();
        boolean realTime2 = GuardFlags.isRealTime(this.owner);
        boolean isStale = false;
        // with a scenario only the main chart is drawn, otherwise each key goes to its own chart
        boolean mainOnly = true;
        if (strArr != null) {
            // When isEachExpiry is true, only the set stored under primaryKey reaches the main
            // chart; otherwise every series key is sent to the chart found for its scan set.
            mainOnly = GuardFlags.isEachExpiry(this.owner);
        }
        if (mainOnly) {
            plotPrices(GuardFlags.getMainChart(this.owner), priceSetMap.get(GuardFlags.primaryKey(this.owner)), realTime2);
        }
        if (strArr == null || !mainOnly) {
            for (Map.Entry<AggregationKey, TheoreticalPriceSet> entry : priceSetMap.entrySet()) {
                GuardFlags obj = this.owner;
                AggregationKey key = entry.getKey();
                if (strArr != null) {
                    if (!GuardFlags.isSeriesKey(obj, key)) {
                        continue;
                    }
                }
                // A key whose scan set has no chart is skipped without error.
                ChartView chart = GuardFlags.findChart(obj, key.getScanSet());
                if (chart != null) {
                    plotPrices(chart, entry.getValue(), realTime2);
                }
                if (strArr == null) {
                    break;
                }
            }
        }
        // Stops at the first set that has a non-empty VOLCOORD scan; sets that lack one return
        // null and are passed over.
        Iterator<TheoreticalPriceSet> it2 = priceSetMap.values().iterator();
        while (it2.hasNext()) {
            PriceScan volScan = it2.next().getPriceScan(PriceScanIf.PriceScanType.PS_TYPE_VOLCOORD);
            if (strArr == null) {
                break;
            }
            if (volScan != null && !volScan.isEmpty()) {
                isStale = true;
                break;
            }
        }
        if (isStale) {
            setVolCoordNote(true);
            return;
        }
        // Passing null excludes no portfolio, so the note stays visible if any OSA portfolio on
        // this tab is ready.
        resetOsa(null);
    }

    /**
     * Does nothing while the vol-coord feature is off; with visible=false the note text stays null
     * and is cleared on every chart's axis panel.
     */
    protected void setVolCoordNote(boolean visible) {
        String[] strArr = GuardFlags.guard();
        boolean show = FeatureFlags.isVolCoordEnabled();
        if (strArr != null) {
            if (!show) {
                return;
            }
            show = visible;
        }
        String note = null;
        if (show) {
            // The message depends on whether the owner's tab is the volatility-products tab or a
            // price-based tab.
            note = GuardFlags.getTabCategory(this.owner) == RiskNavConstants.TabCategory.VolatilityProducts ? Messages.get("PlotInfo.VolCoordScenOnVolatilityTab") : Messages.get("PlotInfo.VolCoordScenOnPriceBasedTabs");
        }
        if (strArr != null) {
            if (note != null) {
                // The text is wrapped as a full HTML document so the axis panel shows it with the
                // shared HtmlStyle header.
                note = HtmlStyle.getHtmlHeader() + note + "</body></html>";
            }
        }
        for (ChartView chart : this.owner.getCharts()) {
            chart.getAxisPanel().setCommentText(visible, note);
            if (strArr == null) {
                break;
            }
        }
    }

    /**
     * Hides the vol-coord note unless some OSA portfolio for the current tab, other than data, is
     * ready; for example, one ready ClsVolCoordinated model keeps the note visible.
     */
    protected void resetOsa(Portfolio data) {
        String[] strArr = GuardFlags.guard();
        RiskNavConstants.TabCategory tabType = GuardFlags.getTabCategory(this.owner);
        CategoryTabs riskDataSource = GuardFlags.getDataSource(this.owner).getTabbedData();
        for (OsaType osaType : OsaType.values()) {
            Portfolio scen = riskDataSource.getOsaModel(tabType, osaType);
            if (strArr == null) {
                return;
            }
            // A ready portfolio found here leaves the note as it is and returns.
            if (scen != null && scen != data && scen.isReady()) {
                return;
            }
        }
        setVolCoordNote(false);
    }

    /**
     * Same routing as updateSeries, but on the isEachExpiry path it returns after the main chart,
     * so per-key charts get no scans.
     */
    protected void plotScans(Map<AggregationKey, PriceScan> scanMap, ContractID context) {
        String[] strArr = GuardFlags.guard();
        boolean mainOnly = true;
        if (strArr != null) {
            mainOnly = GuardFlags.isEachExpiry(this.owner);
        }
        if (mainOnly) {
            plotScan(GuardFlags.getMainChart(this.owner), scanMap.get(GuardFlags.primaryKey(this.owner)), context);
            if (strArr != null) {
                return;
            }
        }
        for (Map.Entry<AggregationKey, PriceScan> entry : scanMap.entrySet()) {
            GuardFlags obj = this.owner;
            AggregationKey key = entry.getKey();
            if (strArr != null) {
                if (!GuardFlags.isSeriesKey(obj, key)) {
                    continue;
                }
            }
            ChartView chart = GuardFlags.findChart(obj, key.getScanSet());
            if (chart != null) {
                plotScan(chart, entry.getValue(), context);
            }
            if (strArr == null) {
                break;
            }
        }
    }

    /**
     * Series ids in ChartView.SCALE_SET are checked against the owner's minimum value and all
     * others against its maximum; the result feeds the visibility checks.
     */
    private double legendValue() {
        return ChartView.SCALE_SET.contains(Integer.valueOf(this.seriesId)) ? GuardFlags.getMinValue(this.owner) : GuardFlags.getMaxValue(this.owner);
    }

    /**
     * Only a series that is both primary and real-time reaches the root owner; it then turns the
     * vol-coord note on there.
     */
    private void notifyOwnerRefresh() {
        String[] strArr = GuardFlags.guard();
        boolean notify = this.primary;
        if (strArr != null) {
            if (!notify) {
                return;
            }
            notify = this.realTime;
        }
        if (!notify) {
            return;
        }
        GuardFlags.getRootOf(this.owner).setVolCoordNote(true);
    }

    /**
     * May return null when no OSA portfolio exists for this scenario and tab; callers check for
     * that.
     */
    protected OsaPortfolio getOsaPortfolio() {
        return CategoryTabs.getContractSetFor(this.scenario, GuardFlags.getTabCategory(this.owner));
    }
}
