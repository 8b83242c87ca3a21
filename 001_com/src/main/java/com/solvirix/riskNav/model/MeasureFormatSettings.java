package com.solvirix.riskNav.model;

import com.ib.jolt.ref.interest.Currency;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.RiskNavContext;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.olap.OlapModel;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.model.tps.FilterBean.ScanPlotType;
import com.solvirix.riskNav.mondrian.SchemaProcessor;
import com.solvirix.riskNav.mondrian.SchemaProcessor.DecimalFormats;
import com.solvirix.riskNav.mondrian.NotionalValueFormat;
import com.solvirix.riskNav.mondrian.SchemaProcessor.Scale;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import riskfeed.api.ValueWithCurrencyITF;

/**
 * Model for holding formats and scales of risk measures.
 */
public class MeasureFormatSettings {

	/** Format of the 10 year hedge notional value. */
	private NotionalValueFormat notionalValueFormat = NotionalValueFormat.n_2;

	/** Mapping of decimal formats for formatting risk measures. */
	private Map<RiskMeasure, DecimalFormats> decimalFormats = new EnumMap<>(RiskMeasure.class);

	/** Mapping of scales for formatting risk measures. */
	private Map<RiskMeasure, Scale> scales = new EnumMap<>(RiskMeasure.class);

	/**
	 * Applies scan defaults (if any), then pushes the current format settings to the schema via
	 * {@code SchemaProcessor.applyProperties(schemaName, props)}.
	 *
	 * @param olapModel the model providing plot-filter context for scan defaults
	 * @param schemaName the schema name to apply properties to
	 */
	public void applyToSchema(OlapModel olapModel, String schemaName) {
		// Scan defaults must be copied into the maps before they are read below. Otherwise the
		// plot data measures would be pushed with stale formats.
		applyScanDefaults(olapModel);

		Properties format = new Properties();
		for (Map.Entry<RiskMeasure, DecimalFormats> e : decimalFormats.entrySet()) {
			RiskMeasure m = e.getKey();
			DecimalFormats df = e.getValue();
			String key = SchemaProcessor.decimalFormatKey(m);
			// A measure the schema has no property key for is logged and left out rather than
			// failing the whole update.
			if (key == null) {
				LogWriter.Warn(this, new Object[]{"Not supported custom decimal format!", m, df});
			} else {
				format.setProperty(key, df.getPattern());
			}
		}
		for (Map.Entry<RiskMeasure, Scale> e : scales.entrySet()) {
			RiskMeasure m = e.getKey();
			Scale scale = e.getValue();
			String key = SchemaProcessor.scaleKey(m);
			if (key == null) {
				LogWriter.Warn(this, new Object[]{"Not supported custom scale!", m, scale});
			} else {
				format.setProperty(key, scale.getScale());
			}
		}
		format.setProperty("RISK_FRMT_HEDGE10YR", notionalValueFormat.getPattern());

		SchemaProcessor.applyProperties(schemaName, format);
	}

	/**
	 * Copies the scale and decimal format of the measure matching the current scan plot type to all
	 * {@link RiskMeasure#PLOT_DATA_MEASURES}. Does nothing when the scan plot type is unknown or has no
	 * matching measure.
	 */
	public void applyScanDefaults(OlapModel olapModel) {
		ScanPlotType scanPlotType = getScanPlotType(olapModel);
		RiskMeasure sourceMeasure = measureForPlotType(scanPlotType);

		// Only overrides differing from each target's default are kept, since setScale and
		// setDecimalFormat drop default values.
		if (sourceMeasure != null) {
			Scale sourceScale = getScale(sourceMeasure);
			if (sourceScale != null) {
				for (RiskMeasure m : RiskMeasure.PLOT_DATA_MEASURES) {
					setScale(m, sourceScale);
				}
			}

			DecimalFormats sourceDecimalFormats = getDecimalFormat(sourceMeasure);
			if (sourceDecimalFormats != null) {
				for (RiskMeasure m : RiskMeasure.PLOT_DATA_MEASURES) {
					setDecimalFormat(m, sourceDecimalFormats);
				}
			}
		}
	}

	private ScanPlotType getScanPlotType(OlapModel olapModel) {
		RiskNavContext context = olapModel.getContext();
		// Missing context or trade model means no scan plot type, which leaves the settings
		// untouched.
		PlotFilterController tradeModel = context == null ? null : context.getTabModel();
		return tradeModel == null ? null : tradeModel.getFilter().getScanPlotType();
	}

	/** Maps a scan plot type to the {@link RiskMeasure} whose format settings are applied to plot data measures. */
	private RiskMeasure measureForPlotType(ScanPlotType scanPlotType) {
		if (scanPlotType == null) {
			return null;
		}
		switch (scanPlotType) {
			case VALUE:
				return RiskMeasure.Value;
			case PNL:
			case PNL_REFFERENCE:
				return RiskMeasure.PnL;
			default:
				return null;
		}
	}

	/**
	 * Gets a decimal format for a risk measure.
	 *
	 * @param riskMeasure the risk measure
	 * @return the decimal format
	 */
	public DecimalFormats getDecimalFormat(RiskMeasure riskMeasure) {
		riskMeasure = normalizeMeasure(riskMeasure);
		DecimalFormats custom = decimalFormats.get(riskMeasure);
		// This never returns null as long as the measure's default is non-null.
		return custom == null ? riskMeasure.getDefaultDecimalFormat() : custom;
	}

	/**
	 * Sets a decimal format for a risk measure.
	 *
	 * @param riskMeasure the risk measure
	 * @param decimalFormat the decimal format
	 */
	public void setDecimalFormat(RiskMeasure riskMeasure, DecimalFormats decimalFormat) {
		riskMeasure = normalizeMeasure(riskMeasure);
		// A null or default format removes the override, so the maps hold only real customisations
		// and serialize stays short.
		if (decimalFormat == null || decimalFormat.equals(riskMeasure.getDefaultDecimalFormat())) {
			decimalFormats.remove(riskMeasure);
		} else {
			decimalFormats.put(riskMeasure, decimalFormat);
		}
	}

	/**
	 * Gets a scale for a risk measure.
	 *
	 * @param riskMeasure the risk measure
	 * @return the scale
	 */
	public Scale getScale(RiskMeasure riskMeasure) {
		riskMeasure = normalizeMeasure(riskMeasure);
		Scale custom = scales.get(riskMeasure);
		return custom == null ? riskMeasure.getDefaultScale() : custom;
	}

	/**
	 * Sets a scale for a risk measure.
	 *
	 * @param riskMeasure the risk measure
	 * @param scale the scale
	 */
	public void setScale(RiskMeasure riskMeasure, Scale scale) {
		riskMeasure = normalizeMeasure(riskMeasure);
		// A null or default scale removes the override, and getScale then falls back to the
		// measure's default.
		if (scale == null || scale.equals(riskMeasure.getDefaultScale())) {
			scales.remove(riskMeasure);
		} else {
			scales.put(riskMeasure, scale);
		}
	}

	/**
	 * Gets the notional value format.
	 *
	 * @return the notional value format
	 */
	public NotionalValueFormat getNotionalValueFormat() {
		return notionalValueFormat;
	}

	/**
	 * Sets the notional value format.
	 *
	 * @param notionalValueFormat the notional value format
	 */
	public void setNotionalValueFormat(NotionalValueFormat notionalValueFormat) {
		this.notionalValueFormat = notionalValueFormat;
	}

	/**
	 * Serializes the data.
	 *
	 * @return the serialized data
	 */
	public String serialize() {
		StringBuilder sb = new StringBuilder();
		// first char "#" means newer deserialization rules: "measure-value@"
		sb.append("#");
		// Hedge10yr carries the notional value format here, and deserialization recognises it by
		// its enum name. The maps hold only non-default overrides, so defaults are not written.
		if (notionalValueFormat != null) {
			sb.append(RiskMeasure.Hedge10yr.name()).append("-").append(notionalValueFormat.name()).append("@");
		}
		for (Iterator<Map.Entry<RiskMeasure, DecimalFormats>> i = decimalFormats.entrySet().iterator(); i.hasNext();) {
			Map.Entry<RiskMeasure, DecimalFormats> e = i.next();
			sb.append(e.getKey().name()).append("-").append(e.getValue().name()).append("@");
		}
		for (Iterator<Map.Entry<RiskMeasure, Scale>> i = scales.entrySet().iterator(); i.hasNext();) {
			Map.Entry<RiskMeasure, Scale> e = i.next();
			sb.append(e.getKey().name()).append("-").append(e.getValue().name()).append("@");
		}
		return sb.toString();
	}

	/**
	 * Deserializes the data.
	 *
	 * @param data the data to deserialize
	 */
	public void deserialize(String data) {
		if (data == null) {
			return;
		}
		// first char "#" means newer deserialization rules: "measure-value@"
		boolean newerSerialization = data.startsWith("#");
		// Data without the "#" prefix is read as the positional legacy layout. A lone "#" changes
		// nothing. Existing settings are never cleared first, so parsing only overlays them.
		if (!newerSerialization) {
			parseLegacyFormat(data);
		} else if (data.length() > 1) {
			parseEntries(data.substring(1));
		}
	}

	private void parseEntries(String data) {
		try {
			for (String str : data.split("@")) {
				String[] parts = str.split("-");
				// Only "measure-value" pairs with exactly one dash are accepted. Other pieces,
				// including the empty one after the trailing "@", are skipped.
				if (parts != null && parts.length == 2) {
					// Entries are written straight into the maps, so a stored name bypasses
					// normalizeMeasure and the default check that the setters apply.
					RiskMeasure measure = RiskMeasure.valueOf(parts[0]);
					try {
						// try decimal format
						DecimalFormats decimalFormat = DecimalFormats.valueOf(parts[1]);
						decimalFormats.put(measure, decimalFormat);
					} catch (Exception e) {
						try {
							// try scale format
							Scale scale = Scale.valueOf(parts[1]);
							scales.put(measure, scale);
						} catch (Exception e1) {
							if (measure == RiskMeasure.Hedge10yr) {
								try {
									// notional value format
									NotionalValueFormat format = NotionalValueFormat.valueOf(parts[1]);
									notionalValueFormat = format;
								} catch (Exception e2) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An unknown measure name in valueOf lands here and stops the loop. Entries parsed
			// before it stay applied.
			LogWriter.Warn(this, new Object[]{"Can't import settings", data});
		}
	}

	private void parseLegacyFormat(String data) {
		if (data == null) {
			return;
		}
		// The legacy layout is positional. Each block below is read only when the array is long
		// enough to hold its last index, so shorter strings still load their earlier blocks.
		String[] values = data.split("@");
		if (values.length > 17) {
			try {
				setDecimalFormat(RiskMeasure.Var, DecimalFormats.valueOf(values[0]));
				setDecimalFormat(RiskMeasure.DeltaDollars, DecimalFormats.valueOf(values[1]));
				setDecimalFormat(RiskMeasure.Delta, DecimalFormats.valueOf(values[2]));
				setDecimalFormat(RiskMeasure.Gamma, DecimalFormats.valueOf(values[3]));
				setDecimalFormat(RiskMeasure.Vega, DecimalFormats.valueOf(values[4]));
				setDecimalFormat(RiskMeasure.Theta, DecimalFormats.valueOf(values[5]));
				// values[6] is skipped
				setDecimalFormat(RiskMeasure.Value, DecimalFormats.valueOf(values[7]));
				setDecimalFormat(RiskMeasure.PnL, DecimalFormats.valueOf(values[8]));
				setScale(RiskMeasure.Var, Scale.valueOf(values[9]));
				setScale(RiskMeasure.DeltaDollars, Scale.valueOf(values[10]));
				setScale(RiskMeasure.Delta, Scale.valueOf(values[11]));
				setScale(RiskMeasure.Gamma, Scale.valueOf(values[12]));
				setScale(RiskMeasure.Vega, Scale.valueOf(values[13]));
				setScale(RiskMeasure.Theta, Scale.valueOf(values[14]));
				// values[15] is skipped
				setScale(RiskMeasure.Value, Scale.valueOf(values[16]));
				setScale(RiskMeasure.PnL, Scale.valueOf(values[17]));
			} catch (Exception e) {
				LogWriter.Warn(this, new Object[]{"Wrong format in serialized decimal and scale settings", data});
			}
		}
		if (values.length > 24) {
			try {
				setDecimalFormat(RiskMeasure.Duration, DecimalFormats.valueOf(values[18]));
				setDecimalFormat(RiskMeasure.Convexity, DecimalFormats.valueOf(values[19]));
				setDecimalFormat(RiskMeasure.Dv01, DecimalFormats.valueOf(values[20]));
				setScale(RiskMeasure.Duration, Scale.valueOf(values[21]));
				setScale(RiskMeasure.Convexity, Scale.valueOf(values[22]));
				setScale(RiskMeasure.Dv01, Scale.valueOf(values[23]));
				setScale(RiskMeasure.Hedge10yr, Scale.valueOf(values[24]));
			} catch (Exception e) {
				LogWriter.Warn(this, new Object[]{"Wrong format in serialized decimal and scale settings", data});
			}
		}
		if (values.length > 25) {
			try {
				notionalValueFormat = NotionalValueFormat.valueOf(values[25]);
			} catch (Exception e) {
				LogWriter.Warn(this, new Object[]{"Wrong format in serialized decimal and scale settings", data});
			}
		}
		// FuturesDelta stores its scale before its decimal format, unlike the earlier blocks.
		if (values.length > 27) {
			try {
				setScale(RiskMeasure.FuturesDelta, Scale.valueOf(values[26]));
				setDecimalFormat(RiskMeasure.FuturesDelta, DecimalFormats.valueOf(values[27]));
			} catch (Exception e) {
				LogWriter.Warn(this,
						new Object[]{"Wrong format in serialized decimal and scale settings of future delta", data});
			}
		}
		// This guard admits a length of 29, where values[29] throws. The exception is caught and
		// logged, and the scale set on the line before stays applied.
		if (values.length > 28) {
			try {
				setScale(RiskMeasure.GammaDollars, Scale.valueOf(values[28]));
				setDecimalFormat(RiskMeasure.GammaDollars, DecimalFormats.valueOf(values[29]));
			} catch (Exception e) {
				LogWriter.Warn(this,
						new Object[]{"Wrong format in serialized decimal and scale settings of gamma dollars", data});
			}
		}
		if (values.length > 30) {
			try {
				setDecimalFormat(RiskMeasure.VarPriceChangePerc, DecimalFormats.valueOf(values[30]));
				setDecimalFormat(RiskMeasure.VarExchRateChangePerc, DecimalFormats.valueOf(values[31]));
				setDecimalFormat(RiskMeasure.VarValueChangePerc, DecimalFormats.valueOf(values[32]));
			} catch (Exception e) {
				LogWriter.Warn(this,
						new Object[]{"Wrong format in serialized decimal and scale settings of percentage change measures", data});
			}
		}
	}

	/**
	 * Formats the value of a risk measure.
	 *
	 * @param riskMeasure the risk measure
	 * @param value the value
	 * @return the formatted value
	 */
	public String formatValue(RiskMeasure riskMeasure, Double value) {
		// Null and NaN render as a single space rather than an empty string, so cells keep their
		// width.
		if (value == null || value.isNaN()) {
			return " ";
		}
		DecimalFormats decimalFormat = getDecimalFormat(riskMeasure);
		return decimalFormat.format(value);
	}

	/**
	 * Formats the value of a risk measure with scale.
	 *
	 * @param riskMeasure the risk measure
	 * @param value the value
	 * @return the formatted value
	 */
	public String formatValueWithScale(RiskMeasure riskMeasure, Double value) {
		StringBuilder sb = new StringBuilder();
		appendValue(riskMeasure, value, sb);
		return sb.toString();
	}

	/**
	 * Appends the value of a risk measure to a string builder.
	 *
	 * @param riskMeasure the risk measure
	 * @param value the value
	 * @param sb the string builder
	 */
	public void appendValue(RiskMeasure riskMeasure, Double value, StringBuilder sb) {
		if (value == null || value.isNaN()) {
			sb.append(" ");
			return;
		}
		Scale scale = getScale(riskMeasure);
		DecimalFormats decimalFormat = getDecimalFormat(riskMeasure);
		// S1 skips the division. For example, a divider of 1000 turns 2500.0 into 2.5 before
		// formatting, and the scale name is appended after it.
		sb.append(decimalFormat.format(scale == Scale.S1 ? value.doubleValue() : value.doubleValue() / scale.getDivider()));
		if (scale != Scale.S1) {
			sb.append(" ").append(scale.getName());
		}
	}

	/**
	 * Returns a display string for the scale suffix, or an empty string if the scale is 1.
	 *
	 * @param riskMeasure the risk measure
	 * @return the scale name in parentheses, or ""
	 */
	public String getScaleSuffix(RiskMeasure riskMeasure) {
		Scale scale = getScale(riskMeasure);
		return scale == Scale.S1 ? "" : "(" + scale.getName() + ")";
	}

	/**
	 * Formats the value of a risk measure with currency.
	 *
	 * @param riskMeasure the risk measure
	 * @param value the value
	 * @return the formatted value
	 */
	public String formatValueWithCurrency(RiskMeasure riskMeasure, ValueWithCurrencyITF value) {
		// The value object must be non-null. A null inner value renders as a space.
		return formatValueWithCurrency(riskMeasure, value.getValue(), value.getCurrency());
	}

	/**
	 * Formats the value of a risk measure with currency.
	 *
	 * @param riskMeasure the risk measure
	 * @param value the value
	 * @param currency the currency
	 * @return the formatted value
	 */
	public String formatValueWithCurrency(RiskMeasure riskMeasure, Double value, Currency currency) {
		StringBuilder sb = new StringBuilder();
		appendValue(riskMeasure, value, sb);
		if (currency != null) {
			sb.append(" ").append(currency.toString());
		}
		return sb.toString();
	}

	/**
	 * Converts a raw value to display units using the current scale.
	 *
	 * @param riskMeasure the risk measure
	 * @param value the raw value
	 * @return the value in display units, or {@link Double#NaN} if the value is null or NaN
	 */
	public double toDisplayUnits(RiskMeasure riskMeasure, Double value) {
		if (value == null || value.isNaN()) {
			return Double.NaN;
		}
		Scale scale = getScale(riskMeasure);
		// This is the inverse of toRawUnits. With a divider of 1000, 2500.0 displays as 2.5.
		return scale == Scale.S1 ? value.doubleValue() : value.doubleValue() / scale.getDivider();
	}

	/**
	 * Converts a display-unit value back to raw units using the current scale.
	 *
	 * @param riskMeasure the risk measure
	 * @param value the value in display units
	 * @return the value in raw units, or {@link Double#NaN} if the value is null or NaN
	 */
	public double toRawUnits(RiskMeasure riskMeasure, Double value) {
		if (value == null || value.isNaN()) {
			return Double.NaN;
		}
		Scale scale = getScale(riskMeasure);
		// With a divider of 1000, a display value of 2.5 returns 2500.0.
		return scale == Scale.S1 ? value.doubleValue() : value.doubleValue() * scale.getDivider();
	}

	/**
	 * Returns the {@link MeasureFormatSettings} of the context of the provided report.
	 *
	 * @param report the report
	 * @return the settings of the report's context, or null if the report is empty or has no context or model
	 */
	public static MeasureFormatSettings fromReport(Portfolio report) {
		// The report must be non-null. An empty report yields null.
		if (!report.isEmpty()) {
			RiskNavContext context = report.getContext();
			OlapModel olapModel = context == null ? null : context.getOlapModel();
			return olapModel == null ? null : olapModel.getRiskModel().getMeasureFormat();
		}
		return null;
	}

	// absolute and percentage PnL measures keep their settings under PnL and PnLPerc
	private static RiskMeasure normalizeMeasure(RiskMeasure riskMeasure) {
		// All absolute PnL variants share PnL's settings, and all percentage ones share PnLPerc's,
		// so they always read and write the same entry.
		if (RiskMeasure.ABSOLUTE_PNL_MEASURES.contains(riskMeasure)) {
			riskMeasure = RiskMeasure.PnL;
		} else if (RiskMeasure.PERCENTAGE_PNL_MEASURES.contains(riskMeasure)) {
			riskMeasure = RiskMeasure.PnLPerc;
		}
		return riskMeasure;
	}
}
