/*
 * Builds a lookup table that turns a RiskMeasure ordinal into a fixed case number, filled once
 * when the class is first initialised. Each listed measure receives a distinct number from 1 to
 * 84, in the order written, and any measure left out keeps the int default of 0. Code in the same
 * package reads ordinalIndex[measure.ordinal()] and branches on the number it gets back, so a
 * reader must treat 0 as "no number assigned".
 */
package com.solvirix.riskNav.model.olap;

/**
 * Package-private with only a static table and no methods, so it is reachable only from this
 * package.
 */
class RiskMeasureIndexMap
{
   // Maps each measure's ordinal to a case number starting at 1; each entry is
   // guarded on its own so a missing constant does not skip the others.
   static final int[] ordinalIndex = new int[RiskMeasure.values().length]; 
   /**
    * Runs once, on first use of ordinalIndex; calling RiskMeasure.values() to size the array makes
    * RiskMeasure initialise first, so every ordinal is within bounds.
    */
   static
   {
      // Without the per-line catch, a NoSuchFieldError here would abort the initialiser, and the
      // class would then fail to load for every later access.
      try { ordinalIndex[RiskMeasure.Trade.ordinal()]                             = 1; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.EnablePosition.ordinal()]                    = 2; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.Hedge.ordinal()]                             = 3; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.Var.ordinal()]                               = 4; } catch (NoSuchFieldError ex) { }
      // The five plot-data measures take consecutive numbers 5 to 9, one per letter A to E.
      try { ordinalIndex[RiskMeasure.PlotDataA.ordinal()]                         = 5; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PlotDataB.ordinal()]                         = 6; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PlotDataC.ordinal()]                         = 7; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PlotDataD.ordinal()]                         = 8; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PlotDataE.ordinal()]                         = 9; } catch (NoSuchFieldError ex) { }
      // Worked lookup: ordinalIndex[RiskMeasure.Size.ordinal()] returns 10, whatever position Size
      // holds in the enum.
      try { ordinalIndex[RiskMeasure.Size.ordinal()]                              = 10; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.Delta.ordinal()]                             = 11; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.Gamma.ordinal()]                             = 12; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.UnderlyingPrice.ordinal()]                   = 13; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.TrackerFactor.ordinal()]                     = 14; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PrimaryUnderPrice.ordinal()]                 = 15; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.Vega.ordinal()]                              = 16; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.VegaAdj1.ordinal()]                          = 17; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.VegaAdj2.ordinal()]                          = 18; } catch (NoSuchFieldError ex) { }
      // Dollar delta and its short, long and percentage variants take 19 to 24, following the
      // pattern plain, short, long, perc, perc short, perc long.
      try { ordinalIndex[RiskMeasure.DeltaDollars.ordinal()]                      = 19; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.DeltaDollarsShort.ordinal()]                 = 20; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.DeltaDollarsLong.ordinal()]                  = 21; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.DeltaDollarsPerc.ordinal()]                  = 22; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.DeltaDollarsPercShort.ordinal()]             = 23; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.DeltaDollarsPercLong.ordinal()]              = 24; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.FuturesDelta.ordinal()]                      = 25; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.GammaDollars.ordinal()]                      = 26; } catch (NoSuchFieldError ex) { }
      // The PnL family runs from 27 to 41 in five blocks of three (plain, short, long), for base,
      // perc, day, realized and total.
      try { ordinalIndex[RiskMeasure.PnL.ordinal()]                               = 27; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLShort.ordinal()]                          = 28; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLLong.ordinal()]                           = 29; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLPerc.ordinal()]                           = 30; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLPercShort.ordinal()]                      = 31; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLPercLong.ordinal()]                       = 32; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLDay.ordinal()]                            = 33; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLDayShort.ordinal()]                       = 34; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLDayLong.ordinal()]                        = 35; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLRealized.ordinal()]                       = 36; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLRealizedShort.ordinal()]                  = 37; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLRealizedLong.ordinal()]                   = 38; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLTotal.ordinal()]                          = 39; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLTotalShort.ordinal()]                     = 40; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PnLTotalLong.ordinal()]                      = 41; } catch (NoSuchFieldError ex) { }
      // Theta comes after the PnL block even though the other greeks sit near the top, because the
      // numbers follow the order of these lines and not any grouping by measure type.
      try { ordinalIndex[RiskMeasure.Theta.ordinal()]                             = 42; } catch (NoSuchFieldError ex) { }
      // Value measures take 43 to 53; gross value and value in base are mixed with the short and
      // long variants rather than kept as separate blocks.
      try { ordinalIndex[RiskMeasure.GrossValue.ordinal()]                        = 43; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.Value.ordinal()]                             = 44; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValueInBase.ordinal()]                       = 45; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValueShort.ordinal()]                        = 46; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValueLong.ordinal()]                         = 47; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValueInBaseShort.ordinal()]                  = 48; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValueInBaseLong.ordinal()]                   = 49; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValuePerc.ordinal()]                         = 50; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.GrossValuePerc.ordinal()]                    = 51; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValuePercShort.ordinal()]                    = 52; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ValuePercLong.ordinal()]                     = 53; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.AvgCost.ordinal()]                           = 54; } catch (NoSuchFieldError ex) { }
      // The two beta dollar-delta families each use six consecutive numbers (55 to 60 and 61 to
      // 66), in the same order as the plain dollar-delta block.
      try { ordinalIndex[RiskMeasure.BetaWeightedDeltaDollars.ordinal()]          = 55; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaWeightedDeltaDollarsShort.ordinal()]     = 56; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaWeightedDeltaDollarsLong.ordinal()]      = 57; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaWeightedDeltaDollarsPerc.ordinal()]      = 58; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaWeightedDeltaDollarsPercShort.ordinal()] = 59; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaWeightedDeltaDollarsPercLong.ordinal()]  = 60; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaDeltaDollars.ordinal()]                  = 61; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaDeltaDollarsShort.ordinal()]             = 62; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaDeltaDollarsLong.ordinal()]              = 63; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaDeltaDollarsPerc.ordinal()]              = 64; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaDeltaDollarsPercShort.ordinal()]         = 65; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaDeltaDollarsPercLong.ordinal()]          = 66; } catch (NoSuchFieldError ex) { }
      // The beta and delta measures that have no short or long split follow as single entries,
      // numbered 67 to 70.
      try { ordinalIndex[RiskMeasure.WeightedBeta.ordinal()]                      = 67; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaWeightedDelta.ordinal()]                 = 68; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BetaDelta.ordinal()]                         = 69; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PerContractBeta.ordinal()]                   = 70; } catch (NoSuchFieldError ex) { }
      // Correlation and the four volatility measures take 71 to 75, ahead of the price block.
      try { ordinalIndex[RiskMeasure.Correlation.ordinal()]                       = 71; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ImpliedVolatility.ordinal()]                 = 72; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.MarkPriceIV.ordinal()]                       = 73; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.RiskIV.ordinal()]                            = 74; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.HistoricalVolatility.ordinal()]              = 75; } catch (NoSuchFieldError ex) { }
      // Price measures fill 76 to 84; changing or adding a number anywhere means checking every
      // place that branches on these values.
      try { ordinalIndex[RiskMeasure.Price.ordinal()]                             = 76; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ClosePrice.ordinal()]                        = 77; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.LastPrice.ordinal()]                         = 78; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.MidPrice.ordinal()]                          = 79; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.BidPrice.ordinal()]                          = 80; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.AskPrice.ordinal()]                          = 81; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.ModelPrice.ordinal()]                        = 82; } catch (NoSuchFieldError ex) { }
      try { ordinalIndex[RiskMeasure.PriceChange.ordinal()]                       = 83; } catch (NoSuchFieldError ex) { }
      // Highest number assigned; any RiskMeasure constant not listed above reads back as 0.
      try { ordinalIndex[RiskMeasure.PriceChangePerc.ordinal()]                   = 84; } catch (NoSuchFieldError ex) { }
   }
}
