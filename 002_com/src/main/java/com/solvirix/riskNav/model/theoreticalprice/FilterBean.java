/*
 * Holds two enums for the theoretical price scan plots. ScanPlotType pairs each plot with a
 * translated caption, the flag read by isScenarioValueInVAR and a PricescanTools range reference.
 * It also offers preset sets of plot types and a lazily built empty ScanFilter.
 * PlotAggregationType lists two aggregation kinds, with a one-element list of each.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.AccountScope;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import ji18n.RiskNavLanguage;
import psagg.PricescanTools;
import psagg.PricescanTools.RangeReference;
import riskfeed.api.IndustryGroup;

public class FilterBean
{
  public enum ScanPlotType {
    PfValueChange(" " + RiskNavLanguage.getInstance().translate("RiskNav.PlotType.PortfolioValueChange"), false, PricescanTools.RangeReference.MODEL),
    PfValue(" " + RiskNavLanguage.getInstance().translate("RiskNav.PlotType.PortfolioValue"), true, PricescanTools.RangeReference.ZERO),
    Pnl(" " + RiskNavLanguage.getInstance().translate("RiskNav.RiskMeasure.UnrealizedPnlCaption"), false, PricescanTools.RangeReference.COST),
    DeltaPosition(" " + RiskNavLanguage.getInstance().translate("RiskNav.PlotType.DeltaPosition"), false, PricescanTools.RangeReference.NOT_APPLICABLE);


    /**
     * Filled in the static block, which runs only after all four constants are built. ALL holds
     * four types, NO_DELTA and NO_PNL three each, and NO_DELTA_AND_PNL and BONDS two each.
     */
    public static final EnumSet<ScanPlotType> ALL;
    public static final EnumSet<ScanPlotType> NO_DELTA;
    public static final EnumSet<ScanPlotType> NO_PNL;
    public static final EnumSet<ScanPlotType> NO_DELTA_AND_PNL;
    public static final EnumSet<ScanPlotType> BONDS;
    private final String desc_;
    /**
     * Built by getEmptyFilter and kept once built; it is read and written only while holding this
     * constant's monitor.
     */
    private ScanFilter empty_ = null;
    private final boolean scenarioValueInVAR_;
    private final PricescanTools.RangeReference rangeReference_;

    static {
      ALL = EnumSet.allOf(ScanPlotType.class);
      NO_DELTA = EnumSet.complementOf(EnumSet.of(DeltaPosition));
      NO_PNL = EnumSet.complementOf(EnumSet.of(Pnl));
      NO_DELTA_AND_PNL = EnumSet.complementOf(EnumSet.of(DeltaPosition, Pnl));
      BONDS = EnumSet.of(PfValueChange, PfValue);
    }

    /**
     * Returns null while TpsFlags.get() is null. The first call after flags exist builds a filter
     * for this plot type with one null expiry, all accounts and all industries, and later calls
     * return that same instance. Being synchronized keeps concurrent first calls from building two
     * filters.
     */
    public synchronized ScanFilter getEmptyFilter() {
      if (TpsFlags.get() != null && this.empty_ == null) {
        this.empty_ = new ScanFilter(this, Collections.singletonList((Expiry) null), AccountScope.ALL, IndustryGroup.ALL_INDUSTRIES, null, null, null, null, null);
      }

      return this.empty_;
    }

    private ScanPlotType(String descripton, boolean scenarioValueInVAR, PricescanTools.RangeReference rangeReference) {
        this.desc_ = descripton;
        this.scenarioValueInVAR_ = scenarioValueInVAR;
        this.rangeReference_ = rangeReference;
    }

    public String toString() {
        return this.desc_;
    }

    public boolean isScenarioValueInVAR() {
        return this.scenarioValueInVAR_;
    }

    public PricescanTools.RangeReference getRangeReference() {
        return this.rangeReference_;
    }

    /**
     * Gives NO_PNL instead of ALL only when isPnLEnabled is false.
     */
    public static EnumSet<ScanPlotType> all() {
        return isPnLEnabled() ? ALL : NO_PNL;
    }

    /**
     * Gives NO_DELTA_AND_PNL instead of NO_DELTA only when isPnLEnabled is false.
     */
    public static EnumSet<ScanPlotType> noDelta() {
        return isPnLEnabled() ? NO_DELTA : NO_DELTA_AND_PNL;
    }

    private static boolean isPnLEnabled() {
        boolean hasPnL = true;

        return hasPnL;
    }
  }

  public enum PlotAggregationType {
    EQUAL_PERCENTAGE,
    BETA_WEIGHTED;

    /**
     * Immutable one-element lists from Collections.singletonList, set in the static block after
     * both constants exist.
     */
    public static final List<PlotAggregationType> EQUAL_PERCENTAGE_ONLY;
    public static final List<PlotAggregationType> BETA_WEIGHTED_ONLY;

    static {
      EQUAL_PERCENTAGE_ONLY = Collections.singletonList(EQUAL_PERCENTAGE);
      BETA_WEIGHTED_ONLY = Collections.singletonList(BETA_WEIGHTED);
    }
  }
}
