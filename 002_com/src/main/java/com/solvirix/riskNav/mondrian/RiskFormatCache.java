/*
 * Holds per-measure format keys, captions and header patterns for risk output, plus caches that
 * start empty and are reached through the static accessors. The constructor fills captions,
 * scaleFormats, valueFormats and measureHeaders from constants, RiskMeasure groupings,
 * MeasureRegistry header texts and global configuration. stringCache, templateCache,
 * propertiesByName and secondaryProperties start empty. Each static getter returns the live map
 * itself, so writes through it change this instance's state. destroy empties every map, and
 * nothing in this class refills them afterwards.
 */
package com.solvirix.riskNav.mondrian;

import com.ib.jolt.util.Destroyable;
import com.solvirix.riskNav.db.PortfolioTotalValueType;
import com.solvirix.riskNav.model.olap.MeasureRegistry;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.RiskMeasure.RiskMeasureTextAccessor;
import com.solvirix.riskNav.mondrian.mdx.VolatilityMdxBuilder;
import com.solvirix.riskNav.util.ConfigManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

class RiskFormatCache implements Destroyable {
    /**
     * Wrapped with Collections.synchronizedMap, so single get and put calls are synchronized;
     * iterating over it still needs a manual lock on the map.
     */
    private final Map<String, String> stringCache = Collections.synchronizedMap(new HashMap());
    /**
     * Keyed by TemplateKey, whose equality compares only the packed hash; this is also a
     * synchronized wrapper.
     */
    private final Map<TemplateKey, String> templateCache = Collections.synchronizedMap(new HashMap());
    /**
     * Unlike the two caches above, this map and secondaryProperties are plain HashMaps with no
     * synchronization of their own.
     */
    private final Map<String, Properties> propertiesByName = new HashMap();
    private final Map<String, Properties> secondaryProperties = new HashMap();
    /**
     * Properties extends Hashtable, so its single operations are synchronized; it holds the
     * CAPTION_PRICE_CHANGE and CAPTION_VOLATILITY_CHANGE entries.
     */
    private final Properties captions;
    /**
     * Maps a measure to the key of its scale format; a value is either a bare key or a key wrapped
     * in ${...}, and both shapes are stored exactly as written.
     */
    private final Map<RiskMeasure, String> scaleFormats;
    /**
     * Same layout as scaleFormats, but for value formats; it covers more measures, for example
     * DeltaDollarsPerc and Correlation have a value format but no scale format.
     */
    private final Map<RiskMeasure, String> valueFormats;
    /**
     * Maps format keys to header patterns; it is created with capacity 2 and load factor 1.0, so
     * it resizes as the registry entries are added.
     */
    private final Map<String, String> measureHeaders;

    private RiskFormatCache() {
        this.captions = new Properties();
        this.scaleFormats = new EnumMap<>(RiskMeasure.class);
        this.valueFormats = new EnumMap<>(RiskMeasure.class);
        this.measureHeaders = new HashMap(2, 1.0F);
        // Defaults come from static fields of SchemaProcessor and VolatilityMdxBuilder; the
        // configuration lookups at the end of the constructor can replace them.
        this.captions.put("CAPTION_PRICE_CHANGE", SchemaProcessor.priceChangeCaption);
        this.captions.put("CAPTION_VOLATILITY_CHANGE", VolatilityMdxBuilder.volatilityChangeCaption);
        this.scaleFormats.put(RiskMeasure.Var, "RISK_SCALE_VAR");
        this.scaleFormats.put(RiskMeasure.DeltaDollars, "RISK_SCALE_EXPOSURE");
        this.scaleFormats.put(RiskMeasure.WeightedBeta, "RISK_SCALE_BETA");
        this.scaleFormats.put(RiskMeasure.AverageBeta, "RISK_SCALE_AVERAGE_BETA");
        // BetaDelta, BetaDeltaDollars and the margin-sensitivity measures use the ${...} form,
        // while their neighbours use bare keys.
        this.scaleFormats.put(RiskMeasure.BetaDelta, "${RISK_SCALE_B_DELTA}");
        this.scaleFormats.put(RiskMeasure.BetaWeightedDelta, "RISK_SCALE_BW_DELTA");
        this.scaleFormats.put(RiskMeasure.BetaWeightedDeltaDollars, "RISK_SCALE_DOLLARBETA");
        this.scaleFormats.put(RiskMeasure.BetaDeltaDollars, "${RISK_SCALE_B_DELTADOLLARS}");
        this.scaleFormats.put(RiskMeasure.Delta, "RISK_SCALE_DELTA");
        this.scaleFormats.put(RiskMeasure.FuturesDelta, "RISK_SCALE_FUTDELTA");
        this.scaleFormats.put(RiskMeasure.Gamma, "RISK_SCALE_GAMMA");
        this.scaleFormats.put(RiskMeasure.GammaDollars, "RISK_SCALE_DOLLARGAMMA");
        this.scaleFormats.put(RiskMeasure.Vega, "RISK_SCALE_VEGA");
        this.scaleFormats.put(RiskMeasure.VegaAdj1, "RISK_SCALE_ADJ1_VEGA");
        this.scaleFormats.put(RiskMeasure.VegaAdj2, "RISK_SCALE_ADJ2_VEGA");
        this.scaleFormats.put(RiskMeasure.Theta, "RISK_SCALE_THETA");
        this.scaleFormats.put(RiskMeasure.Value, "RISK_SCALE_VALUE");
        this.scaleFormats.put(RiskMeasure.ValueInBase, "RISK_SCALE_IN_BASE_VALUE");
        // The three value-in-base measures share one scale key, as the three implied-volatility
        // measures do below.
        this.scaleFormats.put(RiskMeasure.ValueInBaseShort, "RISK_SCALE_IN_BASE_VALUE");
        this.scaleFormats.put(RiskMeasure.ValueInBaseLong, "RISK_SCALE_IN_BASE_VALUE");
        this.scaleFormats.put(RiskMeasure.PerContractBeta, "RISK_SCALE_PERCONTRACT_BETA");
        this.scaleFormats.put(RiskMeasure.PerContractDelta, "RISK_SCALE_PERCONTRACT_DELTA");
        this.scaleFormats.put(RiskMeasure.PerContractGamma, "RISK_SCALE_PERCONTRACT_GAMMA");
        this.scaleFormats.put(RiskMeasure.PerContractVega, "RISK_SCALE_PERCONTRACT_VEGA");
        this.scaleFormats.put(RiskMeasure.PerContractTheta, "RISK_SCALE_PERCONTRACT_THETA");
        this.scaleFormats.put(RiskMeasure.Duration, "RISK_SCALE_DURATION");
        this.scaleFormats.put(RiskMeasure.Convexity, "RISK_SCALE_CONVEXITY");
        this.scaleFormats.put(RiskMeasure.Dv01, "RISK_SCALE_DV01");
        this.scaleFormats.put(RiskMeasure.Hedge10yr, "RISK_SCALE_HEDGE10YR");
        this.scaleFormats.put(RiskMeasure.ImpliedVolatility, "RISK_SCALE_IMPLVOL");
        this.scaleFormats.put(RiskMeasure.MarkPriceIV, "RISK_SCALE_IMPLVOL");
        this.scaleFormats.put(RiskMeasure.RiskIV, "RISK_SCALE_IMPLVOL");
        this.scaleFormats.put(RiskMeasure.HistoricalVolatility, "RISK_SCALE_HISTVOL");
        this.scaleFormats.put(RiskMeasure.Weight, "RISK_SCALE_WEIGHT");
        // Buy and sell value changes share a key, and so does each up/down pair of initial and
        // maintenance margin changes.
        this.scaleFormats.put(RiskMeasure.MarginSensValueChangeBuy, "${RISK_SCALE_CHANGE_VALUE}");
        this.scaleFormats.put(RiskMeasure.MarginSensValueChangeSell, "${RISK_SCALE_CHANGE_VALUE}");
        this.scaleFormats.put(RiskMeasure.MarginSensInitialUp, "${RISK_SCALE_INIT_MARGIN_CHANGE}");
        this.scaleFormats.put(RiskMeasure.MarginSensInitialDown, "${RISK_SCALE_INIT_MARGIN_CHANGE}");
        this.scaleFormats.put(RiskMeasure.MarginSensMaintenanceUp, "${RISK_SCALE_MAINT_MARGIN_CHANGE}");
        this.scaleFormats.put(RiskMeasure.MarginSensMaintenanceDown, "${RISK_SCALE_MAINT_MARGIN_CHANGE}");
        this.scaleFormats.put(RiskMeasure.AvgCost, "RISK_SCALE_AVG_COST");
        this.scaleFormats.put(RiskMeasure.DaysToLiquidate, "RISK_SCALE_DAYS_TO_LIQUIDATE");
        this.scaleFormats.put(RiskMeasure.AvgWeeklyVolumeWithoutIB, "RISK_SCALE_AWVNOIB");
        this.scaleFormats.put(RiskMeasure.AdjustedDaysToLiquidate, "RISK_SCALE_ADJ_DAYS_TO_LIQUIDATE");

        // A measure with no entry in this map has no value-format key at all.
        this.valueFormats.put(RiskMeasure.Var, "RISK_FRMT_VAR");
        this.valueFormats.put(RiskMeasure.DeltaDollars, "RISK_FRMT_EXPOSURE");
        this.valueFormats.put(RiskMeasure.DeltaDollarsPerc, "RISK_FRMT_PERC_EXPOSURE");
        this.valueFormats.put(RiskMeasure.WeightedBeta, "RISK_FRMT_BETA");
        this.valueFormats.put(RiskMeasure.AverageBeta, "RISK_FRMT_AVERAGE_BETA");
        this.valueFormats.put(RiskMeasure.BetaWeightedDelta, "RISK_FRMT_BW_DELTA");
        this.valueFormats.put(RiskMeasure.BetaDelta, "${RISK_FRMT_B_DELTA}");
        this.valueFormats.put(RiskMeasure.BetaWeightedDeltaDollars, "RISK_FRMT_DOLLARBETA");
        this.valueFormats.put(RiskMeasure.BetaWeightedDeltaDollarsPerc, "RISK_FRMT_PERC_DOLLARBETA");
        this.valueFormats.put(RiskMeasure.BetaDeltaDollars, "${RISK_FRMT_B_DELTADOLLARS}");
        this.valueFormats.put(RiskMeasure.BetaDeltaDollarsPerc, "${RISK_FRMT_B_DELTADOLLARS_PERC}");
        this.valueFormats.put(RiskMeasure.Delta, "RISK_FRMT_DELTA");
        this.valueFormats.put(RiskMeasure.FuturesDelta, "RISK_FRMT_FUTDELTA");
        this.valueFormats.put(RiskMeasure.Gamma, "RISK_FRMT_GAMMA");
        this.valueFormats.put(RiskMeasure.GammaDollars, "RISK_FRMT_DOLLARGAMMA");
        this.valueFormats.put(RiskMeasure.Vega, "RISK_FRMT_VEGA");
        this.valueFormats.put(RiskMeasure.VegaAdj1, "RISK_FRMT_ADJ1_VEGA");
        this.valueFormats.put(RiskMeasure.VegaAdj2, "RISK_FRMT_ADJ2_VEGA");
        this.valueFormats.put(RiskMeasure.Theta, "RISK_FRMT_THETA");
        this.valueFormats.put(RiskMeasure.Value, "RISK_FRMT_VALUE");
        this.valueFormats.put(RiskMeasure.ValueInBase, "RISK_FRMT_IN_BASE_VALUE");
        this.valueFormats.put(RiskMeasure.ValueInBaseShort, "RISK_FRMT_IN_BASE_VALUE");
        this.valueFormats.put(RiskMeasure.ValueInBaseLong, "RISK_FRMT_IN_BASE_VALUE");
        this.valueFormats.put(RiskMeasure.ValuePerc, "RISK_FRMT_RELATIVE_POSITION_SIZE");
        this.valueFormats.put(RiskMeasure.PerContractBeta, "RISK_FRMT_PERCONTRACT_BETA");
        this.valueFormats.put(RiskMeasure.Correlation, "RISK_FRMT_CORRELATION");
        this.valueFormats.put(RiskMeasure.PerContractDelta, "RISK_FRMT_PERCONTRACT_DELTA");
        this.valueFormats.put(RiskMeasure.PerContractGamma, "RISK_FRMT_PERCONTRACT_GAMMA");
        this.valueFormats.put(RiskMeasure.PerContractVega, "RISK_FRMT_PERCONTRACT_VEGA");
        this.valueFormats.put(RiskMeasure.PerContractTheta, "RISK_FRMT_PERCONTRACT_THETA");
        this.valueFormats.put(RiskMeasure.PerContractTimeValue, "RISK_FRMT_PERCONTRACT_TIME_VALUE");
        this.valueFormats.put(RiskMeasure.Duration, "RISK_FRMT_DURATION");
        this.valueFormats.put(RiskMeasure.Convexity, "RISK_FRMT_CONVEXITY");
        this.valueFormats.put(RiskMeasure.Dv01, "RISK_FRMT_DV01");
        this.valueFormats.put(RiskMeasure.VarPriceChangePerc, "RISK_FRMT_CHANGE_PERC_PRICE");
        this.valueFormats.put(RiskMeasure.VarExchRateChangePerc, "RISK_FRMT_CHANGE_PERC_RATE");
        this.valueFormats.put(RiskMeasure.VarValueChangePerc, "RISK_FRMT_CHANGE_PERC_VALUE");
        this.valueFormats.put(RiskMeasure.ImpliedVolatility, "RISK_FRMT_IMPLVOL");
        this.valueFormats.put(RiskMeasure.MarkPriceIV, "RISK_FRMT_IMPLVOL");
        this.valueFormats.put(RiskMeasure.RiskIV, "RISK_FRMT_IMPLVOL");
        this.valueFormats.put(RiskMeasure.HistoricalVolatility, "RISK_FRMT_HISTVOL");
        this.valueFormats.put(RiskMeasure.ImpliedVolatilityChangePerc, "RISK_FRMT_CHG_PERC_IMPLVOL");
        this.valueFormats.put(RiskMeasure.HistoricalVolatilityChangePerc, "RISK_FRMT_CHG_PERC_HISTVOL");
        this.valueFormats.put(RiskMeasure.MarginSensValueChangeBuy, "${RISK_FRMT_CHANGE_VALUE}");
        this.valueFormats.put(RiskMeasure.MarginSensValueChangeSell, "${RISK_FRMT_CHANGE_VALUE}");
        this.valueFormats.put(RiskMeasure.MarginSensInitialUp, "${RISK_FRMT_INIT_MARGIN_CHANGE}");
        this.valueFormats.put(RiskMeasure.MarginSensInitialDown, "${RISK_FRMT_INIT_MARGIN_CHANGE}");
        this.valueFormats.put(RiskMeasure.MarginSensMaintenanceUp, "${RISK_FRMT_MAINT_MARGIN_CHANGE}");
        this.valueFormats.put(RiskMeasure.MarginSensMaintenanceDown, "${RISK_FRMT_MAINT_MARGIN_CHANGE}");
        this.valueFormats.put(RiskMeasure.TrackerFactor, "RISK_FRMT_TRACKER_FACTOR");
        this.valueFormats.put(RiskMeasure.AvgCost, "RISK_FRMT_AVG_COST");
        this.valueFormats.put(RiskMeasure.MarginRate, "RISK_FRMT_MARGIN_RATE");
        this.valueFormats.put(RiskMeasure.DaysToLiquidate, "RISK_FRMT_DAYS_TO_LIQUIDATE");
        this.valueFormats.put(RiskMeasure.AvgWeeklyVolumeWithoutIB, "RISK_FRMT_AWVNOIB");
        this.valueFormats.put(RiskMeasure.AdjustedDaysToLiquidate, "RISK_FRMT_ADJ_DAYS_TO_LIQUIDATE");
        this.valueFormats.put(RiskMeasure.Price, "Only a place holder so the user can define a number format");

        // The group loops run after the explicit entries, so for any measure in a group the group
        // key replaces an earlier one; the PLOT_DATA and ABSOLUTE_PNL loops set both maps.
        for (RiskMeasure measure : RiskMeasure.PLOT_DATA_MEASURES) {
            this.valueFormats.put(measure, "${RISK_FRMT_PLOTDATA}");
            this.scaleFormats.put(measure, "${RISK_SCALE_PLOTDATA}");
        }

        for (RiskMeasure measure : RiskMeasure.ABSOLUTE_PNL_MEASURES) {
            this.valueFormats.put(measure, "RISK_FRMT_PNL");
            this.scaleFormats.put(measure, "RISK_SCALE_PNL");
        }

        // Percentage PnL measures get only a value format; any scale entry for them stays as set
        // above.
        for (RiskMeasure measure : RiskMeasure.PERCENTAGE_PNL_MEASURES) {
            this.valueFormats.put(measure, "RISK_FRMT_PERC_PNL");
        }

        // The hedge entry goes in before the registry loop, so a registry measure whose key equals
        // RISK_FRMT_HEDGE10YR would overwrite it.
        this.measureHeaders.put("RISK_FRMT_HEDGE10YR", SchemaProcessor.hedge10yrFormat.getPattern());
        // Header texts come from MeasureRegistry for the net-value total type, with the other
        // arguments null; each entry becomes measureKey(measure) mapped to headerFormat(text).
        Iterator iterator = MeasureRegistry.getMeasureTexts(null, PortfolioTotalValueType.NET_VALUE, null, null, RiskMeasureTextAccessor.HEADER)
        .entrySet().iterator();

        while (iterator.hasNext()) {
            // Raw types force these casts, so a key that is not a RiskMeasure, or a value that is
            // not a String, throws ClassCastException here and aborts construction.
            Map.Entry entry = (Map.Entry) iterator.next();
            this.measureHeaders.put(SchemaProcessor.measureKey((RiskMeasure) entry.getKey()), SchemaProcessor.headerFormat((String) entry.getValue()));
        }

        // Configured captions override the defaults
        String caption = ConfigManager.INSTANCE.get().getGlobalProperty("price.caption");
        // Only a null result keeps the default; any other returned string replaces it.
        if (caption != null) {
            this.captions.put("CAPTION_PRICE_CHANGE", caption);
        }

        // The same override rule applies to the volatility caption.
        caption = ConfigManager.INSTANCE.get().getGlobalProperty("volatility.caption");
        if (caption != null) {
            this.captions.put("CAPTION_VOLATILITY_CHANGE", caption);
        }

    }

    // Instances are created through RiskFormatCacheSupplier
    RiskFormatCache(RiskFormatCacheSupplier supplier) {
        // Runs the full private constructor, so the new instance already has every default map
        // filled; the supplier argument does not change what is built.
        this();
    }

    @Override
    public void destroy() {
        // Clears the constructor-filled maps as well as the caches, so afterwards getScaleFormats
        // and the other getters return empty maps.
        this.stringCache.clear();
        this.templateCache.clear();
        this.propertiesByName.clear();
        this.secondaryProperties.clear();
        this.captions.clear();
        this.scaleFormats.clear();
        this.valueFormats.clear();
        this.measureHeaders.clear();
    }

    /**
     * Each static accessor takes the instance explicitly and returns the stored map, not a copy,
     * so callers read and write the shared state directly.
     */
    static Map<RiskMeasure, String> getScaleFormats(RiskFormatCache cache) {
        return cache.scaleFormats;
    }

    static Map<RiskMeasure, String> getValueFormats(RiskFormatCache cache) {
        return cache.valueFormats;
    }

    /**
     * The returned map is the synchronized wrapper, so callers get per-call synchronization on it.
     */
    static Map<TemplateKey, String> getTemplateCache(RiskFormatCache cache) {
        return cache.templateCache;
    }

    /**
     * Its keys are format keys, not RiskMeasure constants.
     */
    static Map<String, String> getMeasureHeaders(RiskFormatCache cache) {
        return cache.measureHeaders;
    }

    static Properties getCaptions(RiskFormatCache cache) {
        return cache.captions;
    }

    /**
     * Returned with no wrapper, so callers using it from several threads must coordinate among
     * themselves.
     */
    static Map<String, Properties> getPropertiesByName(RiskFormatCache cache) {
        return cache.propertiesByName;
    }

    static Map<String, Properties> getSecondaryProperties(RiskFormatCache cache) {
        return cache.secondaryProperties;
    }

    /**
     * Starts empty, and no code in this class writes to it; it fills only through this accessor.
     */
    static Map<String, String> getStringCache(RiskFormatCache cache) {
        return cache.stringCache;
    }
}
