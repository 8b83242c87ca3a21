/*
 * Holds two kinds of constants for risk measures: package-private MDX names of calculated measures
 * under [Measures], and public group labels looked up through Messages. The labels are static
 * finals, so Messages.getString runs once per key when the class is initialized. Later changes to
 * what Messages returns are therefore not picked up by these fields.
 */
package com.solvirix.riskNav.model.olap;

import com.solvirix.riskNav.util.Messages;

class RiskMeasureLabels {

    /**
     * Results NaNs representation in various calculated measures.
     */
    static final String VALUE_IS_NAN = "[Measures].[Value Is NaN]";
    /**
     * Each name is a complete, bracketed member reference in the Measures dimension, so it can be
     * placed directly inside an MDX expression without further quoting.
     */
    static final String RELATIVE_VALUE_IS_NAN = "[Measures].[RelativeValue Is NaN]";
    static final String EXPOSURE_RAW_IS_NAN = "[Measures].[Exposure RAW Is NaN]";
    static final String EXPOSURE_CONV_SHORT = "[Measures].[Exposure Conv Short]";
    static final String EXPOSURE_CONV_SHORT_HANDLING_NAN = "[Measures].[Exposure Conv Short Handling NaN]";
    static final String EXPOSURE_CONV_LONG = "[Measures].[Exposure Conv Long]";
    static final String EXPOSURE_CONV_LONG_HANDLING_NAN = "[Measures].[Exposure Conv Long Handling NaN]";
    static final String EXPOSURE_PERC_RAW_IS_NAN = "[Measures].[Exposure Perc RAW Is NaN]";
    static final String BETA_DOLLAR_RAW_IS_NAN = "[Measures].[BetaDollar RAW Is NaN]";
    static final String BETA_DOLLAR_PERC_RAW_IS_NAN = "[Measures].[BetaDollar Perc RAW Is NaN]";
    static final String BETA_DELTA_DOLLARS_RAW_IS_NAN = "[Measures].[BetaDeltaDollars RAW Is NaN]";
    static final String BETA_DELTA_DOLLARS_CONV_RAW_IS_NAN = "[Measures].[BetaDeltaDollars Conv RAW Is NaN]";
    static final String VALUE_CHANGE_IS_NAN = "[Measures].[ValueChange IsNaN]";

    /**
     * Risk Measure's Groups' labels
     */
    public static final String BASIC_LABEL = Messages.getString("Basic");
    /**
     * Each label is the text Messages returns for the key, and these keys are looked up only here.
     */
    public static final String VALUE_COLUMNS_LABEL = Messages.getString("ValueColumnsLabel");
    public static final String POSITION_RISK_LABEL = Messages.getString("PositionRiskLabel");
    public static final String CONTRACT_RISK_LABEL = Messages.getString("ContractRiskLabel");
    public static final String BOND_RISKS_LABEL = Messages.getString("BondRisksLabel");
    public static final String PLOT_DATA_COLUMNS_LABEL = Messages.getString("PlotDataColumnsLabel");
    public static final String BETA_RISK_LABEL = Messages.getString("BetaRiskLabel");

}
