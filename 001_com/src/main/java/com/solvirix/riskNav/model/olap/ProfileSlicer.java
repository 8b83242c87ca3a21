/*
 * Maps each profile slicer choice to a caption and to the name of a colored OLAP measure.
 * getMeasure picks one of two parallel switch tables that differ only by the " Handling NaN"
 * suffix, which is the suffix RiskMeasure uses for its NaN-showing measures. Delta and Gamma vary
 * by the primary Greek aggregation method, Vega by the secondary one, and the other choices read
 * neither method. The branches key on values looked up in the EnumOrdinalMaps arrays by ordinal,
 * so the case numbers are those array values and not the ordinals themselves.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import ji18n.RiskNavLanguage;

/**
 * The slicer of a profile report.
 */
public final class ProfileSlicer {

    private ProfileSlicer() {
    }

    /**
     * Enum for the measures available to the slicer.
     */
    public enum SlicerMeasure
    {
        /**
         * Each caption is computed once, when the enum is first loaded. PnL takes its caption from
         * its language key, and the others take the RiskMeasure captions, with Exposure borrowing
         * the DeltaDollars caption. RiskMeasure.getCaption translates on every call, but these
         * stored captions do not follow a later language change.
         */
        PnL(RiskNavLanguage.getInstance().getText("RiskNav.ProfitAndLoss")), Exposure(RiskMeasure.DeltaDollars.getCaption()),
        Delta(RiskMeasure.Delta.getCaption()), Gamma(RiskMeasure.Gamma.getCaption()), Vega(RiskMeasure.Vega.getCaption()),
        Theta(RiskMeasure.Theta.getCaption());
        private final String caption_;

        SlicerMeasure(String caption)
        {
            caption_ = caption;
        }

        public String getCaption()
        {
            return caption_;
        }

        /**
         * Returning the caption means any list that renders the constants through toString shows
         * the captions.
         */
        @Override
        public String toString()
        {
            return caption_;
        }

        /**
         * Only the aggregation argument that the chosen measure needs is read. For example, Delta
         * with a primary method that the map sends to 2 and isNaNHandling true gives
         * "[Measures].[Colored Delta Sa Handling NaN]". PnL gives "[Measures].[Colored PnL Conv
         * Handling NaN]" whatever the methods are.
         */
        public String getMeasure(GreekAggregationMethod greekAggregationMethod,
                GreekAggregationMethod secondaryAggregationMethod, boolean isNaNHandling)
        {
            return isNaNHandling ? getMeasureHandlingNaN(greekAggregationMethod, secondaryAggregationMethod)
                    : getMeasureNotHandlingNaN(greekAggregationMethod, secondaryAggregationMethod);
        }

        private String getMeasureHandlingNaN(GreekAggregationMethod greekAggregationMethod,
                GreekAggregationMethod secondaryAggregationMethod)
        {
            // A map value outside 1 to 6 falls to the default and yields null, so callers must
            // handle a null measure name.
            switch (EnumOrdinalMaps.slicerMeasureOrdinals[ordinal()])
            {
            case 1:
                return "[Measures].[Colored PnL Conv Handling NaN]";
            case 2:
                return "[Measures].[Colored Exposure Conv Handling NaN]";
            case 3:
                // Only the Delta, Gamma and Vega branches call ordinal() on a method, so a null
                // method throws a NullPointerException only for those three.
                switch (EnumOrdinalMaps.greekMethodOrdinals[greekAggregationMethod.ordinal()])
                {
                case 1:
                    return "[Measures].[Colored Delta Pc Handling NaN]";
                case 2:
                    return "[Measures].[Colored Delta Sa Handling NaN]";
                case 3:
                    return "[Measures].[Colored Delta Spm Handling NaN]";
                default:
                    return "[Measures].[Colored Delta Handling NaN]";
                }
            case 4:
                switch (EnumOrdinalMaps.greekMethodOrdinals[greekAggregationMethod.ordinal()])
                {
                case 1:
                    return "[Measures].[Colored Gamma Pc Handling NaN]";
                case 2:
                    return "[Measures].[Colored Gamma Sa Handling NaN]";
                case 3:
                    return "[Measures].[Colored Gamma Spm Handling NaN]";
                default:
                    return "[Measures].[Colored Gamma Handling NaN]";
                }
            case 5:
                // Vega reads the secondary method and has no Pc variant. A map value of 1, like
                // any value other than 2 or 3, gives the plain Vega measure.
                switch (EnumOrdinalMaps.greekMethodOrdinals[secondaryAggregationMethod.ordinal()])
                {
                case 2:
                    return "[Measures].[Colored Vega Sa Handling NaN]";
                case 3:
                    return "[Measures].[Colored Vega Spm Handling NaN]";
                default:
                    return "[Measures].[Colored Vega Handling NaN]";
                }
            case 6:
                return "[Measures].[Colored Theta Conv Handling NaN]";
            default:
                return null;
            }
        }

        /**
         * This mirrors the NaN-handling table without the suffix. A change to one switch must be
         * repeated in the other, or the two modes name different measures.
         */
        private String getMeasureNotHandlingNaN(GreekAggregationMethod greekAggregationMethod,
                GreekAggregationMethod secondaryAggregationMethod)
        {
            switch (EnumOrdinalMaps.slicerMeasureOrdinals[ordinal()])
            {
            case 1:
                return "[Measures].[Colored PnL Conv]";
            case 2:
                return "[Measures].[Colored Exposure Conv]";
            case 3:
                switch (EnumOrdinalMaps.greekMethodOrdinals[greekAggregationMethod.ordinal()])
                {
                case 1:
                    return "[Measures].[Colored Delta Pc]";
                case 2:
                    return "[Measures].[Colored Delta Sa]";
                case 3:
                    return "[Measures].[Colored Delta Spm]";
                default:
                    return "[Measures].[Colored Delta]";
                }
            case 4:
                switch (EnumOrdinalMaps.greekMethodOrdinals[greekAggregationMethod.ordinal()])
                {
                case 1:
                    return "[Measures].[Colored Gamma Pc]";
                case 2:
                    return "[Measures].[Colored Gamma Sa]";
                case 3:
                    return "[Measures].[Colored Gamma Spm]";
                default:
                    return "[Measures].[Colored Gamma]";
                }
            case 5:
                switch (EnumOrdinalMaps.greekMethodOrdinals[secondaryAggregationMethod.ordinal()])
                {
                case 2:
                    return "[Measures].[Colored Vega Sa]";
                case 3:
                    return "[Measures].[Colored Vega Spm]";
                default:
                    return "[Measures].[Colored Vega]";
                }
            case 6:
                return "[Measures].[Colored Theta Conv]";
            default:
                return null;
            }
        }
    }
}
