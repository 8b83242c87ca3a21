/*
 * Maps each slicer measure of a profile report to a caption and to an MDX measure name. Captions
 * are fixed when the enum constants are built: PnL translates its own key, and the others reuse
 * the caption of a RiskMeasure constant. getMeasure picks one of two parallel lookups by its
 * useMultipliers flag. Each lookup picks a name by constant and, for Delta, Gamma and Vega, also
 * by a GreekAggregationMethod.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import ji18n.RiskNavLanguage;

/**
 * The slicer of a profile report.
 */
public final class ProfileSlicer {

    /**
     * Private so no instance is made; only the nested enum is used.
     */
    private ProfileSlicer() {
    }

    public enum SlicerMeasure {

        PnL (RiskNavLanguage.getInstance().translate("RiskNav.ProfitAndLoss")),

        /**
         * Exposure has no caption of its own and shows the caption of RiskMeasure.DeltaDollars.
         */
        Exposure (RiskMeasure.DeltaDollars.getCaption()),
    
        Delta (RiskMeasure.Delta.getCaption()), 
    
        Gamma (RiskMeasure.Gamma.getCaption()), 

        Vega (RiskMeasure.Vega.getCaption()), 
    
        Theta (RiskMeasure.Theta.getCaption());

        private final String caption_;

        private SlicerMeasure(String caption) {
            caption_ = caption;
        }

        public String getCaption() {
            return caption_;
        }

        /**
         * Returns the caption, so string conversion of a constant shows the caption and not the
         * constant name.
         */
        @Override
        public String toString() {
            return caption_;
        }

        /**
         * useMultipliers alone chooses between the names ending in "Handling NaN" and the plain
         * names. For example, Theta with useMultipliers true gives [Measures].[Colored Theta Conv
         * Handling NaN]. PnL, Exposure and Theta never read deltaMeth or vegaMeth, so those may be
         * null for them. Delta and Gamma switch on deltaMeth, and Vega switches on vegaMeth, so a
         * null there throws NullPointerException.
         */
        public String getMeasure(GreekAggregationMethod deltaMeth, GreekAggregationMethod vegaMeth,
                boolean useMultipliers) {
            boolean handleNaN = useMultipliers;
        
            // grab the moniker
            String moniker = null;

                if(handleNaN) {
                    moniker = getMeasureHandlingNaN(deltaMeth, vegaMeth);
                }
                else
                    moniker = getMeasureNotHandlingNaN(deltaMeth, vegaMeth);

            return moniker;
        }

        /**
         * Every case of this switch sets a name, so the result is non-null for all six constants.
         * This method and getMeasureNotHandlingNaN have the same shape, so a new constant or
         * aggregation method needs a case in both.
         */
        private String getMeasureHandlingNaN(GreekAggregationMethod deltaMeth,
                GreekAggregationMethod vegaMeth) {
            String moniker = null;
                switch (this) {
                case PnL:
                    moniker = "[Measures].[Colored PnL Conv Handling NaN]";
                    break;
                case Exposure:
                    moniker = "[Measures].[Colored Exposure Conv Handling NaN]";
                    break;
                // DELTA_PC, DELTA_SA and DELTA_SPM each get their own suffix; any other method
                // falls to the default name without a suffix.
                case Delta:
                    // grab moniker based on aggregation method
                    switch (deltaMeth) {
                    case DELTA_PC:
                        moniker = "[Measures].[Colored Delta Pc Handling NaN]";
                        break;
                    case DELTA_SA:
                        moniker = "[Measures].[Colored Delta Sa Handling NaN]";
                        break;
                    case DELTA_SPM:
                        moniker = "[Measures].[Colored Delta Spm Handling NaN]";
                        break;
                    default:
                        moniker =  "[Measures].[Colored Delta Handling NaN]";
                    }

                    break;
                // Gamma is chosen by deltaMeth, not vegaMeth, with the same three suffixes as
                // Delta. For example, Gamma with DELTA_SA gives [Measures].[Colored Gamma Sa
                // Handling NaN].
                case Gamma:
                    // grab moniker based on aggregation method
                    switch (deltaMeth) {
                    case DELTA_PC:
                        moniker = "[Measures].[Colored Gamma Pc Handling NaN]";
                        break;
                    case DELTA_SA:
                        moniker = "[Measures].[Colored Gamma Sa Handling NaN]";
                        break;
                    case DELTA_SPM:
                        moniker = "[Measures].[Colored Gamma Spm Handling NaN]";
                        break;
                    default:
                        moniker = "[Measures].[Colored Gamma Handling NaN]";
                    }

                    break;
                // This switch has no DELTA_PC case, so DELTA_PC, like any method other than
                // DELTA_SA and DELTA_SPM, gives [Measures].[Colored Vega Handling NaN].
                case Vega:
                    // grab moniker based on aggregation method
                    switch (vegaMeth) {
                    case DELTA_SA:
                        moniker = "[Measures].[Colored Vega Sa Handling NaN]";
                        break;
                    case DELTA_SPM:
                        moniker = "[Measures].[Colored Vega Spm Handling NaN]";
                        break;
                    default:
                        moniker = "[Measures].[Colored Vega Handling NaN]";
                    }
                    break;
                
                case Theta:
                    moniker = "[Measures].[Colored Theta Conv Handling NaN]";
                    break;
                }
        
            return moniker;
        }

        /**
         * Same choices as getMeasureHandlingNaN, with the names lacking the "Handling NaN" ending.
         * For example, Delta with DELTA_SPM gives [Measures].[Colored Delta Spm].
         */
        private String getMeasureNotHandlingNaN(GreekAggregationMethod deltaMeth,
                GreekAggregationMethod vegaMeth) {
            String moniker = null;
                switch (this) {
                case PnL:
                    moniker = "[Measures].[Colored PnL Conv]";
                    break;
                case Exposure:
                    moniker = "[Measures].[Colored Exposure Conv]";
                    break;
                case Delta:
                    // grab moniker based on aggregation method
                    switch (deltaMeth) {
                    case DELTA_PC:
                        moniker = "[Measures].[Colored Delta Pc]";
                        break;
                    case DELTA_SA:
                        moniker = "[Measures].[Colored Delta Sa]";
                        break;
                    case DELTA_SPM:
                        moniker = "[Measures].[Colored Delta Spm]";
                        break;
                    default:
                        moniker =  "[Measures].[Colored Delta]";
                    }

                    break;
                // As in the other lookup, Gamma is chosen by deltaMeth.
                case Gamma:
                    // grab moniker based on aggregation method
                    switch (deltaMeth) {
                    case DELTA_PC:
                        moniker = "[Measures].[Colored Gamma Pc]";
                        break;
                    case DELTA_SA:
                        moniker = "[Measures].[Colored Gamma Sa]";
                        break;
                    case DELTA_SPM:
                        moniker = "[Measures].[Colored Gamma Spm]";
                        break;
                    default:
                        moniker = "[Measures].[Colored Gamma]";
                    }

                    break;
                // DELTA_PC again falls to the default here, giving [Measures].[Colored Vega].
                case Vega:
                    // grab moniker based on aggregation method
                    switch (vegaMeth) {
                    case DELTA_SA:
                        moniker = "[Measures].[Colored Vega Sa]";
                        break;
                    case DELTA_SPM:
                        moniker = "[Measures].[Colored Vega Spm]";
                        break;
                    default:
                        moniker = "[Measures].[Colored Vega]";
                    }
                    break;
                case Theta:
                    moniker = "[Measures].[Colored Theta Conv]";
                    break;
                }
        
            return moniker;
        }

    }
}
