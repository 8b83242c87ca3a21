package com.solvirix.riskNav.model;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.theoreticalprice.FilterBean.ScanPlotType;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.NotionalValueFormat;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;

import java.util.EnumMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * Container and manager of display settings for risk measures.<br>
 * Settings can be imported/exported to serialized string format.<br>
 * Settings are related to the Mondrian schema format/scale properties and can be applied directly to the schema.
 */
public class MeasureFormatSettings {
    /**Internal storage of format settings*/
    private Map<RiskMeasure, DecimalFormats> decimalFormats;
    /**Internal storage of scale settings*/
    private Map<RiskMeasure, Scale> scales;
    /**Special format for hedge measure, as it contains notional value*/
    private NotionalValueFormat notionalValueFormat;

    {
        notionalValueFormat = SchemaProcessor.defaultNotionalValueFormat;
    }

    public MeasureFormatSettings() {
        decimalFormats = new EnumMap<RiskMeasure, DecimalFormats>(RiskMeasure.class);
        scales = new EnumMap<RiskMeasure, SchemaProcessor.Scale>(RiskMeasure.class);
    }

    /**Apply these format settings to the given mondrian file for the given model.<br>
     * Current properties configuration in the schema for formatStrings and scales will be replaced by the settings here.<br>
     * The properties are only procesed if they have been explicitly defined for specific measure.<br>*/
    public void applyToSchema(OlapModel model, String mondrianFile) {
        // Plot formats are copied into the maps first so that the property loops below also write
        // them for every plot data measure.
        applyPlotFormats(model);
        Properties props = new Properties();
        for (Entry<RiskMeasure, DecimalFormats> item : decimalFormats.entrySet()) {
            RiskMeasure measure = item.getKey();
            DecimalFormats formats = item.getValue();
            String propertyName = SchemaProcessor.decimalFormatPropertyName(measure);
            // Measures without a schema property name are logged and skipped rather than aborting
            // the whole export.
            if (propertyName == null) {
                LogWriter.Warn(this, "Not supported custom decimal format!", measure, formats);
            } else {
                props.setProperty(propertyName, formats.getPattern());
            }
        }
        for (Entry<RiskMeasure, Scale> item : scales.entrySet()) {
            RiskMeasure measure = item.getKey();
            Scale s = item.getValue();
            String propertyName = SchemaProcessor.scalePropertyName(measure);
            if (propertyName == null) {
                LogWriter.Warn(this, "Not supported custom scale!", measure, s);
            } else {
                props.setProperty(propertyName, s.getScale());
            }
        }
        // The hedge format is always written, even when it matches the default, so a null
        // notionalValueFormat fails here.
        props.setProperty("RISK_FRMT_HEDGE10YR", notionalValueFormat.getPattern());
        SchemaProcessor.applyProperties(mondrianFile, props);
    }

    /**Adjust the formats and scales of all plot data measures to those of the measure matching the plot type.*/
    public void applyPlotFormats(OlapModel model) {
        ScanPlotType plotType = getPlotType(model);
        //Apply plot type scale to all measures that are used during scan
        RiskMeasure measure = measureForPlotType(plotType);
        // A null measure (no account context, no plot type, or DeltaPosition) leaves plot measure
        // settings unchanged.
        if (measure != null) {
            Scale scale = getScale(measure);
            // getScale falls back to the measure default, so this copies the effective scale;
            // setScale then removes entries equal to each target's own default.
            if (scale != null) {
                for (RiskMeasure scaledMeasure : RiskMeasure.PLOT_DATA_MEASURES) {
                    setScale(scaledMeasure, scale);
                }
            }
            DecimalFormats formats = getDecimalFormats(measure);
            if (formats != null) {
                for (RiskMeasure formattedMeasure: RiskMeasure.PLOT_DATA_MEASURES) {
                    setDecimalFormats(formattedMeasure, formats);
                }
            }
        }
    }

    /**Return the plot data type configured on the account level for the given model*/
    private ScanPlotType getPlotType(OlapModel model) {
        RiskNavContext context = model.getContext();
        TabModel tab = context == null ? null : context.getAccountModel();
        // Any missing link in context, account model or account yields null instead of failing.
        return tab == null ? null : tab.getAccount().getScanPlotType();
    }

    /**Map the plot type to a measure whose formattings are applied to all plot measures*/
    private RiskMeasure measureForPlotType(ScanPlotType plotType) {
        if (plotType == null) return null;
        switch (plotType) {
        case Pnl:
            return RiskMeasure.PnL;
        case PfValue:
            return RiskMeasure.Value;
        case PfValueChange:
            return RiskMeasure.PnL;
        case DeltaPosition:
            return null;
        }
        return null;
    }

    /**Return configured decimal formats for the given measure.<br>
     * If format is explicitly not changed, the measures default format is returned*/
    public DecimalFormats getDecimalFormats(RiskMeasure measure) {
        // Normalization makes all absolute PnL measures share the PnL setting and all percentage
        // PnL measures share PnLPerc.
        measure = normalizeMeasure(measure);
        DecimalFormats f = decimalFormats.get(measure);
        return f != null ? f : measure.getDefaultDecimalFormat();
    }

    /**Sets a given decimal format for a given measure.<br>
     * Use 'null' as formats argument, to remove custom setting and fall back to default as defined by the measure.*/
    public void setDecimalFormats(RiskMeasure measure, DecimalFormats formats) {
        measure = normalizeMeasure(measure);
        // Storing only non-default values keeps serialized strings and schema properties limited
        // to real customisations.
        if (formats == null || formats.equals(measure.getDefaultDecimalFormat()))
            decimalFormats.remove(measure);
        else
            decimalFormats.put(measure, formats);
    }

    /**Return configured scale for the given measure.<br>
     * If scale is explicitly not changed, the measures default scale is returned*/
    public Scale getScale(RiskMeasure measure) {
        measure = normalizeMeasure(measure);
        Scale s = scales.get(measure);
        return s != null ? s : measure.getDefaultScale();
    }

    /**Sets a given scale for a given measure.<br>
     * Use 'null' as s argument, to remove custom setting and fall back to default as defined by the measure*/
    public void setScale(RiskMeasure measure, Scale s) {
        measure = normalizeMeasure(measure);
        if (s == null || s.equals(measure.getDefaultScale()))
            scales.remove(measure);
        else
            scales.put(measure, s);
    }

    /**Return the notional value format*/
    public NotionalValueFormat getNotionalValueFormat() {
        return notionalValueFormat;
    }

    /**Set notional value format*/
    public void setNotionalValueFormat(NotionalValueFormat format) {
        notionalValueFormat = format;
    }

    /**Return serialized version of the current settings to a string*/
    public String serialize() {
        StringBuilder builder = new StringBuilder();
        // The marker must stay first; deserialize() uses it to choose the parser.
        builder.append("#"); //Marker to distinguish it from the older serialized string
        if (notionalValueFormat != null) {
            // The notional format is written under the Hedge10yr key, so parseEntries can only
            // recover it when Hedge10yr has no DecimalFormats or Scale entry named the same.
            builder.append(RiskMeasure.Hedge10yr.name()).append("-").append(notionalValueFormat.name()).append("@");
        }
        for (Entry<RiskMeasure, DecimalFormats> entry : decimalFormats.entrySet()) {
            builder.append(entry.getKey().name()).append("-").append(entry.getValue().name()).append("@");
        }
        for (Entry<RiskMeasure, Scale> entry : scales.entrySet()) {
            builder.append(entry.getKey().name()).append("-").append(entry.getValue().name()).append("@");
        }
        return builder.toString();
    }

    /**Deserialize settings from the given string.*/
    public void deserialize(String str) {
        if (str == null) {
            return;
        }
        // A leading '#' marks the keyed "MEASURE-VALUE@" format written by serialize(); anything
        // else is read as the older position-based list.
        boolean versionOwnV6= str.startsWith("#");
        if (!versionOwnV6) {
            parseLegacySettings(str);
        } else {
            if ( str.length() > 1) {
                String newVersionStr = str.substring(1);
                parseEntries(newVersionStr);
            } else {
                // A lone "#" carries no entries, so it goes to the legacy parser, where its single
                // item is below every length threshold and nothing is set.
                parseLegacySettings(str);
            }

        }

    }

    /**Parse and set entries to the internal storage*/
    private void parseEntries(String str) {
        try {
            // Entries are split on '@' and each on '-', so enum constant names must never contain
            // either character or the entry is skipped as not having exactly two parts.
            String[] items = str.split("@");
            for (String item : items) {
                String[] entry = item.split("-");
                if (entry != null && entry.length == 2) {
                    // An unknown measure name throws here and is caught by the outer handler,
                    // which abandons all remaining entries, not just this one.
                    RiskMeasure measure = RiskMeasure.valueOf(entry[0]);
                    try {
                        // The value is tried as DecimalFormats first, then Scale, then
                        // NotionalValueFormat; a name that exists in more than one of these enums
                        // is always taken by the first match.
                        DecimalFormats formats = DecimalFormats.valueOf(entry[1]);
                        // Entries are stored directly, bypassing normalizeMeasure and the default
                        // check done by the setters.
                        decimalFormats.put(measure, formats);
                    } catch (Exception e) {
                        //not a valid DecimalFormats, try to map as a Scale
                        try {
                            Scale s = Scale.valueOf(entry[1]);
                            scales.put(measure, s);
                        } catch (Exception e2) {
                            // The notional value format is only accepted under the Hedge10yr key,
                            // matching how serialize() writes it.
                            if (RiskMeasure.Hedge10yr == measure) {
                                //try as a NotionalValueFormat, ignore it if not valid
                                try {
                                    NotionalValueFormat format = NotionalValueFormat.valueOf(entry[1]);
                                    notionalValueFormat = format;
                                } catch (Exception e3) {
                                    
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogWriter.Warn(this, "Can't import settings", str);
        }
    }

    /**Parse the older, position based serialized settings*/
    private void parseLegacySettings(String str) {
        if (str == null) {
            return;
        }
        String[] items = str.split("@");

        //Each group of settings is only read if present in the deserialized array
        try {
            // The legacy string is positional: items 0-8 are formats and 9-17 scales for the same
            // measure order, with slots 6 and 15 skipped. Each later group is read only when the
            // string is long enough, so shorter strings leave those measures untouched.
            if (items.length>17) {
                // Each group has its own try, so a bad value stops only the rest of that group;
                // settings already applied in it stay set.
                setDecimalFormats(RiskMeasure.Var, DecimalFormats.valueOf(items[0]));
                setDecimalFormats(RiskMeasure.DeltaDollars, DecimalFormats.valueOf(items[1]));
                setDecimalFormats(RiskMeasure.Delta, DecimalFormats.valueOf(items[2]));
                setDecimalFormats(RiskMeasure.Gamma, DecimalFormats.valueOf(items[3]));
                setDecimalFormats(RiskMeasure.Vega, DecimalFormats.valueOf(items[4]));
                setDecimalFormats(RiskMeasure.Theta, DecimalFormats.valueOf(items[5]));
                //6 is not read
                setDecimalFormats(RiskMeasure.Value, DecimalFormats.valueOf(items[7]));
                setDecimalFormats(RiskMeasure.PnL, DecimalFormats.valueOf(items[8]));
                setScale(RiskMeasure.Var, Scale.valueOf(items[9]));
                setScale(RiskMeasure.DeltaDollars, Scale.valueOf(items[10]));
                setScale(RiskMeasure.Delta, Scale.valueOf(items[11]));
                setScale(RiskMeasure.Gamma, Scale.valueOf(items[12]));
                setScale(RiskMeasure.Vega, Scale.valueOf(items[13]));
                setScale(RiskMeasure.Theta, Scale.valueOf(items[14]));
                //15 is not read
                setScale(RiskMeasure.Value, Scale.valueOf(items[16]));
                setScale(RiskMeasure.PnL, Scale.valueOf(items[17]));
            }
        } catch (Exception e) {
            LogWriter.Warn(this, "Wrong format in serialized decimal and scale settings", str);
        }

        try {
            if (items.length>24) {
                setDecimalFormats(RiskMeasure.Duration, DecimalFormats.valueOf(items[18]));
                setDecimalFormats(RiskMeasure.Convexity, DecimalFormats.valueOf(items[19]));
                setDecimalFormats(RiskMeasure.Dv01, DecimalFormats.valueOf(items[20]));

                setScale(RiskMeasure.Duration, Scale.valueOf(items[21]));
                setScale(RiskMeasure.Convexity, Scale.valueOf(items[22]));
                setScale(RiskMeasure.Dv01, Scale.valueOf(items[23]));
                setScale(RiskMeasure.Hedge10yr, Scale.valueOf(items[24]));
            }
        } catch (Exception e) {
            LogWriter.Warn(this, "Wrong format in serialized decimal and scale settings", str);
        }

        try {
            if (items.length>25) {
                notionalValueFormat = NotionalValueFormat.valueOf(items[25]);
            }
        } catch (Exception e) {
            LogWriter.Warn(this, "Wrong format in serialized decimal and scale settings", str);
        }

        try {
            // A length of 28 items (indices up to 27) is enough for this group; 29 is needed for
            // index 28 below.
            if (items.length>27) {
                setScale(RiskMeasure.FuturesDelta, Scale.valueOf(items[26]));
                setDecimalFormats(RiskMeasure.FuturesDelta, DecimalFormats.valueOf(items[27]));
            }
        } catch (Exception e) {
            LogWriter.Warn(this, "Wrong format in serialized decimal and scale settings of future delta", str);
        }

        try {
            // With exactly 29 items, index 29 is missing, so the ArrayIndexOutOfBoundsException is
            // caught and logged after the GammaDollars scale has already been set.
            if (items.length>28) {
                setScale(RiskMeasure.GammaDollars, Scale.valueOf(items[28]));
                setDecimalFormats(RiskMeasure.GammaDollars, DecimalFormats.valueOf(items[29]));
            }
        } catch (Exception e) {
            LogWriter.Warn(this, "Wrong format in serialized decimal and scale settings of gamma dollars", str);
        }

        try {
            // With 31 or 32 items, the missing indices throw and are logged after the earlier
            // percentage formats in this group are set.
            if (items.length>30) {
                //Only decimal formats are read for percentage measures
                setDecimalFormats(RiskMeasure.VarPriceChangePerc, DecimalFormats.valueOf(items[30]));
                setDecimalFormats(RiskMeasure.VarExchRateChangePerc, DecimalFormats.valueOf(items[31]));
                setDecimalFormats(RiskMeasure.VarValueChangePerc, DecimalFormats.valueOf(items[32]));
            }
        } catch (Exception e) {
            LogWriter.Warn(this, "Wrong format in serialized decimal and scale settings of percentage change measures", str);
        }
    }

    /**Format a simple decimal number*/
    public String formatValue(RiskMeasure measure, Double val) {
        // Null and NaN both render as a single space so table cells keep their width.
        if (val == null)  {
            return " ";
        }
        if (!val.isNaN()) {
            return getDecimalFormats(measure).format(val);
        }
        return " ";
    }

    /**Format a simple decimal number, scaling it and adding scale if necessary*/
    public String formatScaledValue(RiskMeasure measure, Double val) {
        StringBuilder builder = new StringBuilder();
        appendScaledValue(measure, val, builder);
        return builder.toString();
    }

    /**Append a simple decimal number, scaling it and adding scale if necessary*/
    public void appendScaledValue(RiskMeasure measure, Double val, StringBuilder builder) {
        if (val == null || val.isNaN())  {
            builder.append(" ");
            return;
        }
        Scale scale = getScale(measure);
        // The scale divides the raw value before formatting, e.g. 2,500,000 with a divider of
        // 1,000,000 formats as 2.5 followed by that scale's name.
        builder.append(getDecimalFormats(measure).format(scale == Scale.S1 ? val : (val/scale.getDivider())));
        if (scale != Scale.S1) {
            builder.append(" ").append(scale.getName());
        }
    }

    /**Return the scale suffix for the given measure*/
    public String getScaleSuffix(RiskMeasure measure) {
        Scale scale = getScale(measure);
        // Suffix is empty for the unit scale S1, otherwise the scale name in parentheses, for use
        // in column headers.
        return scale == Scale.S1 ? "" : ("("+scale.getName()+")");
    }

    /**Format a value together with its currency*/
    public String formatValueWithCurrency(RiskMeasure measure, ValueWithCurrencyITF val) {
        return formatWithCurrency(measure, val.getValue(), val.getCurrency());
    }

    /**Format a value together with its currency*/
    public String formatWithCurrency(RiskMeasure measure, Double val, Currency currency) {
        StringBuilder builder = new StringBuilder();
        appendScaledValue(measure, val, builder);
        if ( currency != null ) {
            builder.append(" ").append(currency.toString());
        }
        return builder.toString();
    }

    /**Divides the value by the divider of the scale configured for the measure.<br>
     * Returns NaN for a missing or NaN value*/
    public double toDisplayUnits(RiskMeasure measure, Double val) {
        if (val == null || val.isNaN()) {
            return Double.NaN;
        }

        Scale scale = getScale(measure);
        // Same division as used for display in appendScaledValue.
        return scale == Scale.S1 ? val : (val/scale.getDivider());
    }

    /**Multiplies the value by the divider of the scale configured for the measure.<br>
     * Returns NaN for a missing or NaN value*/
    public double toRawUnits(RiskMeasure measure, Double val) {
        if (val == null || val.isNaN()) {
            return Double.NaN;
        }

        Scale scale = getScale(measure);
        // Inverse of toDisplayUnits: multiplying by the divider undoes the division, e.g. 2.5 times
        // 1,000,000 gives 2,500,000.
        return scale == Scale.S1 ? val : (val*scale.getDivider());
    }

    /**Return format settings for the given risk portfolio*/
    public static MeasureFormatSettings fromRiskSession(Portfolio risk) {
        // An empty portfolio, missing context or missing model all yield null, so callers must
        // handle null.
        if (risk.isEmpty())
            return null;
        RiskNavContext context = risk.getContext();
        OlapModel model = context == null ? null : context.getOlapModel();
        return model == null ? null : model.getReportModel().getScaleRegistry();
    }

    /**Map/Normalize some of the measures to other measures,
     * as for settings they are all the same*/
    private static RiskMeasure normalizeMeasure(RiskMeasure measure) {
        // Must match the normalization used by every getter and setter so stored keys and lookups
        // agree.
        if (RiskMeasure.ABSOLUTE_PNL_MEASURES.contains(measure))
            return RiskMeasure.PnL;
        if (RiskMeasure.PERCENTAGE_PNL_MEASURES.contains(measure))
            return RiskMeasure.PnLPerc;
        return measure;
    }

    // The names the callers of the 001 copy use.

    public void appendValue(RiskMeasure measure, Double val, StringBuilder builder) {
        appendScaledValue(measure, val, builder);
    }

    public String formatValueWithScale(RiskMeasure measure, Double val) {
        return formatScaledValue(measure, val);
    }

    public static MeasureFormatSettings fromReport(Portfolio report) {
        return fromRiskSession(report);
    }

    public DecimalFormats getDecimalFormat(RiskMeasure measure) {
        return getDecimalFormats(measure);
    }
}
