/*
 * Maps each RiskMeasure constant to a fixed code from 1 to 59, held in an array indexed by the
 * constant's ordinal. The table is filled once, in the static initializer, and the codes follow
 * the order written here rather than the enum's own declaration order. A constant that is not
 * listed, or whose name is missing from the enum at run time, keeps the default 0. Because the
 * codes are all distinct, 0 is the only value that can mean no code.
 */
package com.solvirix.riskNav.model.olap;

/**
 * Holds only static state: it has no methods and is read by indexing measureIndex with ordinal().
 */
class RiskMeasureIndex {

    /**
     * Sized from values().length, so indexing by any ordinal stays in bounds even when the enum
     * has more constants than the 59 listed; those extra slots stay 0.
     */
    static final int[] measureIndex = new int[RiskMeasure.values().length];
    static {
        // Every assignment is wrapped on its own so that a NoSuchFieldError for one missing
        // constant skips just that code. Catching it also keeps the static initializer from
        // completing abruptly, which would leave the class unusable and make every later use of it
        // fail.
        try {
            measureIndex[RiskMeasure.EnablePosition.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Size sits at 2 after EnablePosition at 1, and Trade at 3 closes the leading group
            // ahead of the gross value codes 4 and 5.
            measureIndex[RiskMeasure.Size.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.Trade.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.GrossValue.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.GrossValuePerc.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The value group spans 6 to 14. Value and ValueInBase come first as 6 and 7, their
            // short and long variants follow as 8 to 11, then ValuePerc and its two variants take
            // 12 to 14.
            measureIndex[RiskMeasure.Value.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValueInBase.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValueShort.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValueLong.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValueInBaseShort.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValueInBaseLong.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValuePerc.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValuePercShort.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ValuePercLong.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The PnL measures take 15 to 29 in triples of plain, short and long, for example
            // PnLDay 21, PnLDayShort 22 and PnLDayLong 23.
            measureIndex[RiskMeasure.PnL.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLShort.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLLong.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLPerc.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLPercShort.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLPercLong.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLDay.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLDayShort.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLDayLong.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLRealized.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLRealizedShort.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLRealizedLong.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLTotal.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLTotalShort.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnLTotalLong.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Cost and price measures follow as 30 to 39, with AvgCost first and PriceChangePerc
            // last, then Conversion and Currency take 40 and 41.
            measureIndex[RiskMeasure.AvgCost.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.Price.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ClosePrice.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.LastPrice.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.MidPrice.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.BidPrice.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.AskPrice.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.ModelPrice.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PriceChange.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PriceChangePerc.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.Conversion.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.Currency.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The five plot data measures take consecutive codes 42 to 46, A through E in order.
            measureIndex[RiskMeasure.PlotDataA.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PlotDataB.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PlotDataC.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PlotDataD.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PlotDataE.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The Mtd and Ytd measures take 47 to 58 in pairs, each value code followed by its
            // Perc code, for example PnlTotalYtd 53 and PnlTotalYtdPerc 54.
            measureIndex[RiskMeasure.PnlMtd.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlMtdPerc.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlYtd.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlYtdPerc.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlTotalMtd.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlTotalMtdPerc.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlTotalYtd.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlTotalYtdPerc.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlUnrealizedMtd.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlUnrealizedMtdPerc.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlUnrealizedYtd.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            measureIndex[RiskMeasure.PnlUnrealizedYtdPerc.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            // LongName holds the highest code, 59, so every lookup result lies between 0 and 59.
            measureIndex[RiskMeasure.LongName.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
    }

}
