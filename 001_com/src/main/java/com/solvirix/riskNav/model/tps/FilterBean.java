/*
 * Defines the plot types a price-scan view can show. Each type pairs a localized caption, a flag
 * for whether its scenario value counts toward VaR, and the range reference its prices are
 * measured from. Prebuilt enum sets leave out the delta-position or P&L plots, and all() and
 * noDelta() choose between them by a P&L switch that returns true. Each type lazily builds and
 * keeps one filter over every account and industry.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.time.Expiry;
import com.solvirix.riskNav.db.AccountKey;
import java.util.Collections;
import java.util.EnumSet;
import ji18n.RiskNavLanguage;
import psagg.PricescanTools;
import psagg.PricescanTools.RangeReference;
import riskfeed.api.IndustryGroup;

public class FilterBean
{
  public enum ScanPlotType {
    /**
     * A leading space goes before every localized caption, and toString returns the caption
     * unchanged.
     */
    PfValueChange  (" "+ RiskNavLanguage.d().a ("RiskNav.PlotType.PortfolioValueChange"), false, PricescanTools.RangeReference.MODEL),
    PfValue        (" "+ RiskNavLanguage.d().a ("RiskNav.PlotType.PortfolioValue"),
                                                                          true,  PricescanTools.RangeReference.ZERO),
    Pnl            (" "+ RiskNavLanguage.d().a ("RiskNav.RiskMeasure.UnrealizedPnlCaption"),
                                                                          false, PricescanTools.RangeReference.COST),
    DeltaPosition  (" "+ RiskNavLanguage.d().a ("RiskNav.PlotType.DeltaPosition"), false,
                    PricescanTools.RangeReference.NOT_APPLICABLE),
    ;

    public static final EnumSet<ScanPlotType> ALL = EnumSet.allOf(ScanPlotType.class);
    /**
     * These three sets are built as ALL minus the named types, so a new constant joins them unless
     * it is excluded by name.
     */
    public static final EnumSet<ScanPlotType> NO_DELTA = EnumSet.complementOf(EnumSet.of(DeltaPosition));
    public static final EnumSet<ScanPlotType> NO_PNL = EnumSet.complementOf(EnumSet.of(Pnl));
    public static final EnumSet<ScanPlotType> NO_DELTA_AND_PNL = EnumSet.complementOf(EnumSet.of(DeltaPosition, Pnl));

    /** Ordered set of all {@link ScanPlotType}s that are for bond underlyings */
    public static final EnumSet<ScanPlotType>  BONDS           = EnumSet.of(PfValueChange, PfValue);

    private final String description;

    /**
     * Enum constants are singletons, so there is one cached filter per plot type, shared by every
     * caller.
     */
    private PositionFilter emptyFilter = null;
    private final boolean scenarioValueInVar;
    private final PricescanTools.RangeReference rangeReference;

    /**
     * Synchronized so that concurrent first calls build only one filter. The filter gets a single
     * null expiry, AccountKey.ALL, IndustryGroup.ALL_INDUSTRIES and nulls for its remaining
     * arguments.
     */
    public synchronized PositionFilter getEmptyFilter() {
      if( this.emptyFilter == null)
        this.emptyFilter = new PositionFilter(this,
            Collections.singletonList((Expiry) null),
            AccountKey.ALL,
            IndustryGroup.ALL_INDUSTRIES, null, null, null, null, null );

      return this.emptyFilter;
    }

    ScanPlotType (String description, boolean scenarioValueInVar, PricescanTools.RangeReference rangeReference) {
      this.description = description;
      this.scenarioValueInVar = scenarioValueInVar;
      this.rangeReference = rangeReference;
    }

    @Override
    public String toString () {
      return this.description;
    }

    public boolean isScenarioValueInVAR () {
      return this.scenarioValueInVar;
    }

    public PricescanTools.RangeReference getRangeReference () {
      return rangeReference;
    }

    public static EnumSet<ScanPlotType> all(){

      // Returns the shared static set itself, not a copy.
      return isPnLEnabled() ? ALL : NO_PNL;
    }

    public static EnumSet<ScanPlotType> noDelta(){

      return isPnLEnabled() ? NO_DELTA : NO_DELTA_AND_PNL;
    }

    private static boolean isPnLEnabled(){
      return true;
    }
  }
}
