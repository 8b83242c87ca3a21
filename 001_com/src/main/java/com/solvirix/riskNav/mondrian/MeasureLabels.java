/*
 * Builds one shared set of lookup tables that tie each RiskMeasure to a format key and a scale
 * key, and each format key to a pattern, plus a small caption table. All tables are filled once in
 * the private constructor, which runs when INSTANCE is created at class initialization. Steps in
 * the constructor run in order, so later puts replace earlier ones for the same measure or key.
 * Keys written as ${...} are kept apart from plain keys; the existing comments mark them as
 * runtime dependent.
 */
package com.solvirix.riskNav.mondrian;

import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.RiskMeasure.RiskMeasureTextAccessor;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Implementation for measure labels.
 */
class MeasureLabels
{
	/**
	 * Keyed and valued by strings; it is the only map here wrapped for use from several threads.
	 */
	private final Map<String, String>	stringCache;
	/**
	 * Created empty here; it is keyed by a name and holds Properties.
	 */
	private final Map<String, Properties>	propertiesByName;
	private final Map<String, Properties>	propertiesByLocale;


	/**
	 * Fills the tables in a fixed order: captions, explicit scale and format keys, group overrides
	 * for measure sets, and then patterns.
	 */
	private MeasureLabels()
	{
		// This map is accessed from more threads.
		stringCache = Collections.synchronizedMap(new HashMap<String, String>());
		propertiesByName = new HashMap<>();
		propertiesByLocale = new HashMap<>();

		// Caption values are read from the SchemaProcessor static fields at construction, so later
		// changes to those fields are not seen. Properties rejects null values, so a null caption
		// field makes construction throw.
		captions = new Properties();
		captions.put("CAPTION_PRICE_CHANGE", SchemaProcessor.priceChangeCaption);
		captions.put("CAPTION_VOLATILITY_CHANGE", SchemaProcessor.volatilityChangeCaption);


		// An EnumMap keyed by RiskMeasure. A measure with no entry, such as DeltaDollarsPerc,
		// ValuePerc or Correlation, returns null from get.
		scaleKeys = new EnumMap<>(RiskMeasure.class);
		scaleKeys.put(RiskMeasure.Var, "RISK_SCALE_VAR");
		scaleKeys.put(RiskMeasure.DeltaDollars, "RISK_SCALE_EXPOSURE");
		scaleKeys.put(RiskMeasure.WeightedBeta, "RISK_SCALE_BETA");
		scaleKeys.put(RiskMeasure.AverageBeta, "RISK_SCALE_AVERAGE_BETA");
		scaleKeys.put(RiskMeasure.BetaDelta, "${RISK_SCALE_B_DELTA}"); // runtime dependent
		scaleKeys.put(RiskMeasure.BetaWeightedDelta, "RISK_SCALE_BW_DELTA");
		scaleKeys.put(RiskMeasure.BetaWeightedDeltaDollars, "RISK_SCALE_DOLLARBETA");
		scaleKeys.put(RiskMeasure.BetaDeltaDollars, "${RISK_SCALE_B_DELTADOLLARS}"); // runtime dependent
		// Greeks
		scaleKeys.put(RiskMeasure.Delta, "RISK_SCALE_DELTA");
		scaleKeys.put(RiskMeasure.FuturesDelta, "RISK_SCALE_FUTDELTA");
		scaleKeys.put(RiskMeasure.Gamma, "RISK_SCALE_GAMMA");
		scaleKeys.put(RiskMeasure.GammaDollars, "RISK_SCALE_DOLLARGAMMA");
		scaleKeys.put(RiskMeasure.Vega, "RISK_SCALE_VEGA");
		scaleKeys.put(RiskMeasure.Theta, "RISK_SCALE_THETA");
		// Position size
		scaleKeys.put(RiskMeasure.Value, "RISK_SCALE_VALUE");
		scaleKeys.put(RiskMeasure.PerContractBeta, "RISK_SCALE_PERCONTRACT_BETA");
		// Correlation has a format key in formatKeys and no scale key.
		// Per-contract
		scaleKeys.put(RiskMeasure.PerContractDelta, "RISK_SCALE_PERCONTRACT_DELTA");
		scaleKeys.put(RiskMeasure.PerContractGamma, "RISK_SCALE_PERCONTRACT_GAMMA");
		scaleKeys.put(RiskMeasure.PerContractVega, "RISK_SCALE_PERCONTRACT_VEGA");
		scaleKeys.put(RiskMeasure.PerContractTheta, "RISK_SCALE_PERCONTRACT_THETA");
		// Duration and convexity
		scaleKeys.put(RiskMeasure.Duration, "RISK_SCALE_DURATION");
		scaleKeys.put(RiskMeasure.Convexity, "RISK_SCALE_CONVEXITY");
		// DV01 (Sensitivity to change in interest rates)
		scaleKeys.put(RiskMeasure.Dv01, "RISK_SCALE_DV01");
		scaleKeys.put(RiskMeasure.Hedge10yr, "RISK_SCALE_HEDGE10YR");
		// Implied vol and Historical vol
		scaleKeys.put(RiskMeasure.ImpliedVolatility, "RISK_SCALE_IMPLVOL");
		scaleKeys.put(RiskMeasure.HistoricalVolatility, "RISK_SCALE_HISTVOL");
		scaleKeys.put(RiskMeasure.Weight, "RISK_SCALE_WEIGHT");

		// Margin params
		scaleKeys.put(RiskMeasure.MarginSensValueChangeBuy, "${RISK_SCALE_CHANGE_VALUE}");
		scaleKeys.put(RiskMeasure.MarginSensValueChangeSell, "${RISK_SCALE_CHANGE_VALUE}");
		scaleKeys.put(RiskMeasure.AvgCost, "RISK_SCALE_AVG_COST");


		// Covers some measures that have no scale key, such as the percentage measures,
		// Correlation, TrackerFactor and MarginRate. Hedge10yr has a scale key but no entry here;
		// its pattern is registered directly under RISK_FRMT_HEDGE10YR further down.
		formatKeys = new EnumMap<>(RiskMeasure.class);
		formatKeys.put(RiskMeasure.Var, "RISK_FRMT_VAR");
		formatKeys.put(RiskMeasure.DeltaDollars, "RISK_FRMT_EXPOSURE");
		formatKeys.put(RiskMeasure.DeltaDollarsPerc, "RISK_FRMT_PERC_EXPOSURE");
		formatKeys.put(RiskMeasure.WeightedBeta, "RISK_FRMT_BETA");
		formatKeys.put(RiskMeasure.AverageBeta, "RISK_FRMT_AVERAGE_BETA");
		formatKeys.put(RiskMeasure.BetaWeightedDelta, "RISK_FRMT_BW_DELTA");
		formatKeys.put(RiskMeasure.BetaDelta, "${RISK_FRMT_B_DELTA}"); // runtime dependent
		formatKeys.put(RiskMeasure.BetaWeightedDeltaDollars, "RISK_FRMT_DOLLARBETA");
		formatKeys.put(RiskMeasure.BetaWeightedDeltaDollarsPerc, "RISK_FRMT_PERC_DOLLARBETA");
		formatKeys.put(RiskMeasure.BetaDeltaDollars, "${RISK_FRMT_B_DELTADOLLARS}"); // runtime dependent
		formatKeys.put(RiskMeasure.BetaDeltaDollarsPerc, "${RISK_FRMT_B_DELTADOLLARS_PERC}"); // runtime dependent
		// Greeks
		formatKeys.put(RiskMeasure.Delta, "RISK_FRMT_DELTA");
		formatKeys.put(RiskMeasure.FuturesDelta, "RISK_FRMT_FUTDELTA");
		formatKeys.put(RiskMeasure.Gamma, "RISK_FRMT_GAMMA");
		formatKeys.put(RiskMeasure.GammaDollars, "RISK_FRMT_DOLLARGAMMA");
		formatKeys.put(RiskMeasure.Vega, "RISK_FRMT_VEGA");
		formatKeys.put(RiskMeasure.Theta, "RISK_FRMT_THETA");
		// Position size
		formatKeys.put(RiskMeasure.Value, "RISK_FRMT_VALUE");
		formatKeys.put(RiskMeasure.ValuePerc, "RISK_FRMT_RELATIVE_POSITION_SIZE");
		formatKeys.put(RiskMeasure.PerContractBeta, "RISK_FRMT_PERCONTRACT_BETA");
		formatKeys.put(RiskMeasure.Correlation, "RISK_FRMT_CORRELATION");
		// Per-contract
		formatKeys.put(RiskMeasure.PerContractDelta, "RISK_FRMT_PERCONTRACT_DELTA");
		formatKeys.put(RiskMeasure.PerContractGamma, "RISK_FRMT_PERCONTRACT_GAMMA");
		formatKeys.put(RiskMeasure.PerContractVega, "RISK_FRMT_PERCONTRACT_VEGA");
		formatKeys.put(RiskMeasure.PerContractTheta, "RISK_FRMT_PERCONTRACT_THETA");
		formatKeys.put(RiskMeasure.PerContractTimeValue, "RISK_FRMT_PERCONTRACT_TIME_VALUE");
		// Duration and convexity
		formatKeys.put(RiskMeasure.Duration, "RISK_FRMT_DURATION");
		formatKeys.put(RiskMeasure.Convexity, "RISK_FRMT_CONVEXITY");
		// DV01 (Sensitivity to change in interest rates)
		formatKeys.put(RiskMeasure.Dv01, "RISK_FRMT_DV01");
		// Percentual changes of VaR parameters.
		formatKeys.put(RiskMeasure.VarPriceChangePerc,      "RISK_FRMT_CHANGE_PERC_PRICE");
		formatKeys.put(RiskMeasure.VarExchRateChangePerc,   "RISK_FRMT_CHANGE_PERC_RATE");
		formatKeys.put(RiskMeasure.VarValueChangePerc,      "RISK_FRMT_CHANGE_PERC_VALUE");

		formatKeys.put(RiskMeasure.ImpliedVolatility,				"RISK_FRMT_IMPLVOL");
		formatKeys.put(RiskMeasure.ImpliedVolatilityChangePerc,		"RISK_FRMT_CHG_PERC_IMPLVOL");
		formatKeys.put(RiskMeasure.HistoricalVolatility,			"RISK_FRMT_HISTVOL");
		formatKeys.put(RiskMeasure.HistoricalVolatilityChangePerc,	"RISK_FRMT_CHG_PERC_HISTVOL");

		// Margin params
		formatKeys.put(RiskMeasure.MarginSensValueChangeBuy, "${RISK_FRMT_CHANGE_VALUE}");
		formatKeys.put(RiskMeasure.MarginSensValueChangeSell, "${RISK_FRMT_CHANGE_VALUE}");
		
		formatKeys.put(RiskMeasure.TrackerFactor, "RISK_FRMT_TRACKER_FACTOR");
		
		formatKeys.put(RiskMeasure.AvgCost, "RISK_FRMT_AVG_COST");
		formatKeys.put(RiskMeasure.MarginRate, "RISK_FRMT_MARGIN_RATE");

		// These loops run after the explicit puts, so any measure in a group ends up with the
		// group's keys. If a measure sat in both the plot-data and absolute-P&L sets, the later
		// loop would win.
		for (RiskMeasure measure : RiskMeasure.PLOT_DATA_MEASURES) {
			formatKeys.put(measure, "${RISK_FRMT_PLOTDATA}"); // runtime dependent
			scaleKeys.put(measure, "${RISK_SCALE_PLOTDATA}");
		}
		for (RiskMeasure measure : RiskMeasure.ABSOLUTE_PNL_MEASURES) {
			formatKeys.put(measure, "RISK_FRMT_PNL");
			scaleKeys.put(measure, "RISK_SCALE_PNL");
		}
		// Only the format key is set here, so any scale entry put earlier for such a measure stays
		// in place.
		for (RiskMeasure measure : RiskMeasure.PERCENTAGE_PNL_MEASURES)
		{
			formatKeys.put(measure, "RISK_FRMT_PERC_PNL");
			// Percentage P&L does not depend on scale.
		}

		// Starts with capacity 2 and load factor 1. It grows as the registry patterns are added.
		formatPatterns = new HashMap<>(2, 1f);
		// Put before the registry loop, so a registry measure whose format key is also
		// RISK_FRMT_HEDGE10YR would replace this pattern.
		formatPatterns.put("RISK_FRMT_HEDGE10YR", SchemaProcessor.hedgeFormatter.getPattern());
		
		// add the patterns from the measure catalog
		for (Map.Entry<RiskMeasure, String> e: 
			MeasureRegistry.getPatterns(null , PortfolioTotalValueType.NET_VALUE, null, RiskMeasureTextAccessor.HEADER).entrySet() ) {
			// Each registry pattern is stored under the format key SchemaProcessor derives for its
			// measure, after translatePattern. When two measures map to the same key, the one
			// iterated last wins.
			formatPatterns.put(SchemaProcessor.getFormatKey(e.getKey()),  SchemaProcessor.translatePattern(e.getValue()));
		}
	}
	/**
	 * Map from {@link RiskMeasure} to the key specifying the format for the measure.
	 */
	private final Map<RiskMeasure, String> formatKeys;
	/**
	 * Map from {@link RiskMeasure} to the key specifying the scale for the measure.
	 */
	private final Map<RiskMeasure, String> scaleKeys;

	/**
	 * Format patterns by format key.
	 */
	private final Map<String, String>	formatPatterns;

	/**
	 * Captions by caption key.
	 */
	private final Properties		captions;

	/**
	 * Created eagerly during class initialization. If the constructor throws, the class fails to
	 * initialize and every later use of MeasureLabels fails.
	 */
	@SuppressWarnings("synthetic-access")
	static final	MeasureLabels	INSTANCE	= new MeasureLabels();
}
