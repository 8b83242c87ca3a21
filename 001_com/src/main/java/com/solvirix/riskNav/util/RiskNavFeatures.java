/*
 * Defines the string keys used to name application features and reports feature usage through the
 * IaAdapter that Directory supplies. A single shared instance remembers which keys it has
 * reported, so each key is sent once unless a caller forces it. Values are cleaned before sending:
 * commas become spaces and null becomes "?". When no adapter is available nothing is sent or
 * recorded, so a later call for the same key tries again.
 */
package com.solvirix.riskNav.util;

import java.util.HashMap;
import java.util.Map;

import riskenv.Directory;
import riskenv.IaAdapterIf;

public class RiskNavFeatures {

    /**
     * The leading segments shared by many keys below, such as "RN.Trade" and "CR.OrderDetails".
     */
    public static final String PREFIX_RN = "RN";
    public static final String PREFIX_CR = "CR";

    /**
     * Sub-features are separated by '/', e.g. "Alarm/OptPf", whereas most other keys in this class
     * use '.'.
     */
    public static final String ALARM = "Alarm";
    public static final String ALARM_OPT_PF = "Alarm/OptPf";
    public static final String ALARM_SINGLE_ORDER = "Alarm/SnglOrder";
    public static final String MARGIN_SENSITIVITY = "MarginSensitivity";


    public static final String PLOT_EXPIRY_SELECT = "Plot.Expiry.Select";
    public static final String PLOT_EXPIRY_RESET = "Plot.Expiry.Reset";
    /**
     * Ends with a dot, unlike complete keys such as PLOT_CURRENCY; PLOT_PRODUCT_TYPE, PLOT_TYPE,
     * CLEARING_PREFIX, TAB_PREFIX and RN_LANG_PREFIX are also dot-terminated stems.
     */
    public static final String PLOT_AGGREGATION_TYPE = "Plot.AggregationType.";
    public static final String BETA_WEIGHTED_PORTFOLIO_PLOT_EQUAL_PERCENTAGE_ONLY = "BetaWeightedPortfolio.Plot.EqualPercentageOnly";

    public static final String PLOT_CURRENCY = "Plot.Currency";
    public static final String PLOT_INDUSTRY_CHANGE = "Plot.Industry.Change";
    public static final String PLOT_ISSUER = "Plot.Issuer";
    public static final String PLOT_POSITION = "Plot.Position";
    public static final String PLOT_PRIMARY_UNDERLYING = "Plot.PrimaryUnderlying";
    public static final String PLOT_PRODUCT_TYPE = "Plot.ProductType.";
    public static final String PLOT_TYPE = "Plot.Type.";
    public static final String PLOT_UNDERLYING = "Plot.Underlying";

    public static final String CLEARING_PREFIX = "Clearing.";
    public static final String TAB_PREFIX = "tab.";



    /**
     * These custom scenario keys have no "RN." prefix, so they differ from the RN.CustomScenario
     * keys further down.
     */
    public static final String CUSTOM_SCENARIO_MOST_RECENT = "CustomScenario.MostRecent";
    public static final String CUSTOM_SCENARIO_CUSTOM_DATE = "CustomScenario.CustomDate";
    public static final String CUSTOM_SCENARIO_EXPIRY = "CustomScenario.Expiry";
    public static final String CUSTOM_SCENARIO_VOL_COORD = "CustomScenario.VolCoord";
    public static final String CUSTOM_SCENARIO_VOL_COORD_CLS = "CustomScenario.VolCoordCls";


    public static final String PLOT_WHATIF = "Plot.Whatif";
    public static final String PLOT_REAL = "Plot.Real";
    public static final String PLOT_BASE = "Plot.Base";
    public static final String PLOT_VOL_UP = "Plot.VolUp";
    public static final String PLOT_CLS_VOLATILITY_SCENARIO = "Plot.ClsVolatilityScenario";
    public static final String PLOT_VOL_DOWN = "Plot.VolDown";
    public static final String PLOT_T_DOWN = "Plot.TDown";
    public static final String PLOT_VOLATILITY_SCENARIO = "Plot.VolatilityScenario";
    public static final String PLOT_MISSING_VC_SCAN = "Plot.MissingVCScan";


    // rn features
    public static final String BETA_WEIGHTED_PORTFOLIO_GENERAL = "BetaWeightedPortfolioGeneral";
    public static final String ON_DEMAND_VAR = "OnDemandVAR";
    /**
     * Here "RN" is the trailing segment, not the leading one.
     */
    public static final String OD_VAR_RN = "ODVar.RN";
    public static final String RN_RESET_REPORT = "RN.ResetReport";
    public static final String RN_RESET_SETTINGS = "RN.ResetSettings";
    public static final String RN_CONFIGURE_ALL_PORTFOLIOS = "RN.ConfigureAllPortfolios";
    public static final String RN_EXPORT_PORTFOLIO = "RN.ExportPortfolio";
    public static final String RN_MARGIN_REPORT = "RN.MarginReport";
    public static final String RN_STOCK_YIELD_ENHANCEMENT = "RN.StockYieldEnhancement";
    public static final String RN_ALARM_SUMMARY = "RN.Alarm.Summary";
    public static final String RN_DASHBOARD_VISIBLE = "RN.DashboardVisible";
    public static final String RN_BETA_WEIGHTED_PORTFOLIO = "RN.BetaWeightedPortfolio";
    public static final String RN_CUSTOM_SCENARIO_GENERAL = "RN.CustomScenario.General";
    public static final String RN_REFERENCE_CONTRACT_CHANGE = "RN.ReferenceContractChange";
    public static final String RN_REFERENCE_CURRENCY_CHANGE = "RN.ReferenceCurrencyChange";
    public static final String RN_BETA_MANUAL_EDIT = "RN.Beta.Manualedit";
    public static final String RN_BETA_CALCULATION_PARAMS_CHANGE = "RN.Beta.CalculationParams.Change";
    public static final String RN_NAN_AS_ZERO = "RN.NanAsZero";
    public static final String RN_PAUSE_MARKET_DATA = "RN.PauseMarketData";
    public static final String RN_TRADE = "RN.Trade";
    public static final String RN_REMOVE_WHATIF_POSITION = "RN.RemoveWhatIfPosition";
    public static final String RN_HEDGE = "RN.Hedge";
    public static final String RN_CUSTOM_PSCAN_RANGE = "RN.CustomPscanRange";
    public static final String RN_PLOT_SLICER = "RN.PlotSlicer";
    public static final String RN_LANG_PREFIX = "RN.Lang.";
    public static final String RN_DUAL_PLOTS = "RN.DualPlots";
    public static final String RN_REPORT_DESIGNER = "RN.ReportDesigner";
    public static final String RN_PERSONALITY_INITIAL_SELECT = "RN.PersonalityInitialSelect";
    public static final String RN_PERSONALITY_CHANGE = "RN.PersonalityChange";
    public static final String RN_PERSONALITY = "RN.Personality";
    public static final String RN_PF_ANALYTICS_RPNL = "RN.PfAnalytics.RPnL";
    public static final String RN_EQUITY_COUNTRY_CUSTOMIZED = "RN.EquityCountry.Customized";
    public static final String RN_EQUITY_COUNTRY_EDIT = "RN.EquityCountry.Edit";
    public static final String RN_COMBO_POSITION_WHATIF = "RN.ComboPosition.Whatif";
    public static final String RN_COMBO_POSITION_REAL = "RN.ComboPosition.Real";



    /**
     * Keys for position resolution outcomes, all under "PositionResolve.".
     */
    public static final String POSITION_RESOLVE_FAILED = "PositionResolve.Failed";
    public static final String POSITION_RESOLVE_NOT_SUPPORTED = "PositionResolve.NotSupported";
    public static final String POSITION_RESOLVE_ENLARGE_STK_TPS = "PositionResolve.EnlargeStkTPS";

    //custom scenario specific
    private static final String CUSTOM_SCENARIO_PREFIX = "RN.CustomScenario";
    /**
     * Resolves to "RN.CustomScenario.Open"; RN_CUSTOM_SCENARIO_GENERAL shares this stem but is
     * written out literally.
     */
    public static final String RN_CUSTOM_SCENARIO_OPEN = CUSTOM_SCENARIO_PREFIX + ".Open";
    public static final String RN_CUSTOM_SCENARIO_MODEL_DATE = CUSTOM_SCENARIO_PREFIX + ".ModelDate";
    public static final String RN_CUSTOM_SCENARIO_UNDERLYING_RESTRICT = CUSTOM_SCENARIO_PREFIX + ".Underlying.Restrict";
    public static final String RN_CUSTOM_SCENARIO_UNDERLYING_PRICE_CHANGE = CUSTOM_SCENARIO_PREFIX + ".Underlying.PriceChange";
    public static final String RN_CUSTOM_SCENARIO_EXERCISE_PRICE_CHANGE = CUSTOM_SCENARIO_PREFIX + ".ExercisePriceChange";
    public static final String RN_CUSTOM_SCENARIO_VOLATILITY_CHANGE = CUSTOM_SCENARIO_PREFIX + ".VolatilityChange";

    // cr features
    public static final String CR_ORDER_DETAILS = "CR.OrderDetails";
    /**
     * Like CR_ORDER_DETAILS, uses the "CR." prefix.
     */
    public static final String CR_INCLUDE_PORTFOLIO = "CR.IncludePortfolio";

    /**
     * An "RN." key placed after the CR group.
     */
    public static final String RN_EXPOSURE_FEE_CHARGED = "RN.ExposureFeeCharged";


    /**
     * Created when the class loads and returned by getInstance; the constructor is
     * package-private, so other instances, each with its own map, can only be created in this
     * package.
     */
    private static RiskNavFeatures INSTANCE = new RiskNavFeatures();

    public static RiskNavFeatures getInstance() {
        return INSTANCE;
    }

    RiskNavFeatures() {
    }

    /**
     * Holds only keys whose report reached an adapter; the value is always true, and only the
     * key's presence is checked.
     */
    private final Map<String, Boolean> reportedFeatures = new HashMap<>();

    public void reportFeature(String key, String value) {
        // Unforced, so a key already in the map is skipped.
        reportFeatureIfNew(key, value, false);
    }

    public void reportFeatureIfNew(String key,  String value, boolean force) {

        // report unless already reported, or always when forced
        if (force || !reportedFeatures.containsKey(key)) {

            // Looked up on every report that passes the check, so an adapter that appears later is
            // picked up.
            IaAdapterIf iaAdapter = Directory.getInstance().getIaAdapter();

            if (iaAdapter != null) {
                // Example: "a,b" is sent as "a b", and a null value is sent as "?".
                String message = value == null ? "?" : value.replace(",", " ");
                iaAdapter.reportFeature(key,  message);
                // Recorded only after the adapter call returns; if that call throws, the key stays
                // unrecorded.
                reportedFeatures.put(key, true);
            }
        }
    }

    /**
     * Returns whether the local map records the feature as reported.
     */
    public boolean isFeatureReported(String key) {
        // True only once a report reached an adapter; a forced repeat does not change the answer.
        return reportedFeatures.containsKey(key);
    }
}
