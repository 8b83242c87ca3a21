/*
 * Builds a table, once per class load, that maps each RiskMeasure ordinal to a fixed case number
 * from 1 to 72. Because each entry is stored at the index given by ordinal(), the numbers stay
 * tied to their measures even if the enum constants are reordered. Any measure not listed keeps
 * the default value 0.
 */
package com.solvirix.riskNav.model.olap;

/**
 * Maps each RiskMeasure ordinal to the case number used when switching over risk measures.
 */
class RiskMeasureOrdinals
{
    /**
     * Case numbers indexed by RiskMeasure ordinal.
     */
    static final int[] measureIndexes = new int[RiskMeasure.values().length];

    /**
     * Runs once, when the class is first initialized. RiskMeasure.values() has already sized the
     * array, so every ordinal is a valid index. Writing to an ordinal that is not listed would be
     * the only way to change a 0 entry. For example, measureIndexes[RiskMeasure.Delta.ordinal()]
     * yields 11, and a measure missing from this block yields 0. Adding a new case therefore needs
     * a line here with an unused number.
     */
    static
    {
        // Trade, position, hedge, Var and the five PlotData measures take case numbers 1 to 9.
        measureIndexes[RiskMeasure.Trade.ordinal()] = 1;
        measureIndexes[RiskMeasure.EnablePosition.ordinal()] = 2;
        measureIndexes[RiskMeasure.Hedge.ordinal()] = 3;
        measureIndexes[RiskMeasure.Var.ordinal()] = 4;
        measureIndexes[RiskMeasure.PlotDataA.ordinal()] = 5;
        measureIndexes[RiskMeasure.PlotDataB.ordinal()] = 6;
        measureIndexes[RiskMeasure.PlotDataC.ordinal()] = 7;
        measureIndexes[RiskMeasure.PlotDataD.ordinal()] = 8;
        measureIndexes[RiskMeasure.PlotDataE.ordinal()] = 9;
        // Size and the basic greeks and prices start at 10. The numbers follow the order of these
        // lines, not the enum order.
        measureIndexes[RiskMeasure.Size.ordinal()] = 10;
        measureIndexes[RiskMeasure.Delta.ordinal()] = 11;
        measureIndexes[RiskMeasure.Gamma.ordinal()] = 12;
        measureIndexes[RiskMeasure.UnderlyingPrice.ordinal()] = 13;
        measureIndexes[RiskMeasure.TrackerFactor.ordinal()] = 14;
        measureIndexes[RiskMeasure.PrimaryUnderPrice.ordinal()] = 15;
        measureIndexes[RiskMeasure.Vega.ordinal()] = 16;
        // The DeltaDollars family runs from 17 to 22 in the order base, Short, Long, then Perc,
        // PercShort, PercLong.
        measureIndexes[RiskMeasure.DeltaDollars.ordinal()] = 17;
        measureIndexes[RiskMeasure.DeltaDollarsShort.ordinal()] = 18;
        measureIndexes[RiskMeasure.DeltaDollarsLong.ordinal()] = 19;
        measureIndexes[RiskMeasure.DeltaDollarsPerc.ordinal()] = 20;
        measureIndexes[RiskMeasure.DeltaDollarsPercShort.ordinal()] = 21;
        measureIndexes[RiskMeasure.DeltaDollarsPercLong.ordinal()] = 22;
        measureIndexes[RiskMeasure.FuturesDelta.ordinal()] = 23;
        measureIndexes[RiskMeasure.GammaDollars.ordinal()] = 24;
        // The PnL variants take a block of three numbers each, for base, Short and Long: PnL is
        // 25, PnLDay is 31 and PnLTotal is 37.
        measureIndexes[RiskMeasure.PnL.ordinal()] = 25;
        measureIndexes[RiskMeasure.PnLShort.ordinal()] = 26;
        measureIndexes[RiskMeasure.PnLLong.ordinal()] = 27;
        measureIndexes[RiskMeasure.PnLPerc.ordinal()] = 28;
        measureIndexes[RiskMeasure.PnLPercShort.ordinal()] = 29;
        measureIndexes[RiskMeasure.PnLPercLong.ordinal()] = 30;
        measureIndexes[RiskMeasure.PnLDay.ordinal()] = 31;
        measureIndexes[RiskMeasure.PnLDayShort.ordinal()] = 32;
        measureIndexes[RiskMeasure.PnLDayLong.ordinal()] = 33;
        measureIndexes[RiskMeasure.PnLRealized.ordinal()] = 34;
        measureIndexes[RiskMeasure.PnLRealizedShort.ordinal()] = 35;
        measureIndexes[RiskMeasure.PnLRealizedLong.ordinal()] = 36;
        measureIndexes[RiskMeasure.PnLTotal.ordinal()] = 37;
        measureIndexes[RiskMeasure.PnLTotalShort.ordinal()] = 38;
        measureIndexes[RiskMeasure.PnLTotalLong.ordinal()] = 39;
        measureIndexes[RiskMeasure.Theta.ordinal()] = 40;
        // Value measures break the three-number pattern: GrossValuePerc (46) sits between
        // ValuePerc (45) and ValuePercShort (47).
        measureIndexes[RiskMeasure.GrossValue.ordinal()] = 41;
        measureIndexes[RiskMeasure.Value.ordinal()] = 42;
        measureIndexes[RiskMeasure.ValueShort.ordinal()] = 43;
        measureIndexes[RiskMeasure.ValueLong.ordinal()] = 44;
        measureIndexes[RiskMeasure.ValuePerc.ordinal()] = 45;
        measureIndexes[RiskMeasure.GrossValuePerc.ordinal()] = 46;
        measureIndexes[RiskMeasure.ValuePercShort.ordinal()] = 47;
        measureIndexes[RiskMeasure.ValuePercLong.ordinal()] = 48;
        measureIndexes[RiskMeasure.AvgCost.ordinal()] = 49;
        // The two beta delta-dollar families take 50 to 55 and 56 to 61, each in the same six-step
        // order as DeltaDollars.
        measureIndexes[RiskMeasure.BetaWeightedDeltaDollars.ordinal()] = 50;
        measureIndexes[RiskMeasure.BetaWeightedDeltaDollarsShort.ordinal()] = 51;
        measureIndexes[RiskMeasure.BetaWeightedDeltaDollarsLong.ordinal()] = 52;
        measureIndexes[RiskMeasure.BetaWeightedDeltaDollarsPerc.ordinal()] = 53;
        measureIndexes[RiskMeasure.BetaWeightedDeltaDollarsPercShort.ordinal()] = 54;
        measureIndexes[RiskMeasure.BetaWeightedDeltaDollarsPercLong.ordinal()] = 55;
        measureIndexes[RiskMeasure.BetaDeltaDollars.ordinal()] = 56;
        measureIndexes[RiskMeasure.BetaDeltaDollarsShort.ordinal()] = 57;
        measureIndexes[RiskMeasure.BetaDeltaDollarsLong.ordinal()] = 58;
        measureIndexes[RiskMeasure.BetaDeltaDollarsPerc.ordinal()] = 59;
        measureIndexes[RiskMeasure.BetaDeltaDollarsPercShort.ordinal()] = 60;
        measureIndexes[RiskMeasure.BetaDeltaDollarsPercLong.ordinal()] = 61;
        measureIndexes[RiskMeasure.WeightedBeta.ordinal()] = 62;
        measureIndexes[RiskMeasure.BetaWeightedDelta.ordinal()] = 63;
        measureIndexes[RiskMeasure.BetaDelta.ordinal()] = 64;
        measureIndexes[RiskMeasure.PerContractBeta.ordinal()] = 65;
        measureIndexes[RiskMeasure.Correlation.ordinal()] = 66;
        measureIndexes[RiskMeasure.ImpliedVolatility.ordinal()] = 67;
        measureIndexes[RiskMeasure.HistoricalVolatility.ordinal()] = 68;
        // Price measures end the table. PriceChangePerc at 72 is the highest case number assigned.
        measureIndexes[RiskMeasure.Price.ordinal()] = 69;
        measureIndexes[RiskMeasure.ModelPrice.ordinal()] = 70;
        measureIndexes[RiskMeasure.PriceChange.ordinal()] = 71;
        measureIndexes[RiskMeasure.PriceChangePerc.ordinal()] = 72;
    }
}
