package com.solvirix.riskNav.util;

import com.ib.jolt.util.LogWriter;
import com.solvirix.riskNav.model.olap.RiskMeasure;
import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Labels of risk measures under a greek aggregation method: the column help text (rendered through
 * the measure help template) and the export label, and the method named in an OLAP measure name.
 */
public class AggregationParser {

	/**
	 * Holds no state, so one shared instance serves every caller.
	 */
	private static final AggregationParser instance = new AggregationParser();

	public static AggregationParser getInstance() {
		return instance;
	}

	/**
	 * The help text of a measure's column: its caption, and the caption of the aggregation method
	 * when the measure is aggregated by one; the plain text when the template cannot be loaded.
	 */
	public String getAggregationCaption(RiskMeasure risk, GreekAggregationMethod agg) {
		String caption = risk.getCaption();
		// The method's caption is added only when describes() holds; otherwise the template gets
		// an empty Description.
		String description = describes(risk, agg) ? agg.getCaption() : "";
		Map<String, String> input = new HashMap<String, String>();
		// A null caption reaches the template as an empty string.
		input.put("Caption", caption != null ? caption : "");
		input.put("Description", description);
		try {
			return XslTransformer.getCached(XslTransformer.MEASURE_HELP_TEMPLATE).transform(input);
		} catch (Exception e) {
			LogWriter.Warn(AggregationParser.class, "Couldn't generate measure help", e);
			// Without the template, the text takes the same "Caption (Method)" form that
			// createLabel gives.
			return description.isEmpty() ? caption : caption + " (" + description + ")";
		}
	}

	/**
	 * The label of a measure in exports: its caption, followed by the aggregation method's caption
	 * when the measure is aggregated by one, e.g. "Delta (Straight Add)".
	 */
	public String createLabel(RiskMeasure rm, GreekAggregationMethod aggregationMeth) {
		if (rm == null) {
			return null;
		}
		String caption = rm.getCaption();
		return describes(rm, aggregationMeth) ? caption + " (" + aggregationMeth.getCaption() + ")" : caption;
	}

	/**
	 * The aggregation method whose MDX suffix stands as a word in the measure name (e.g. "Sa" in
	 * "[Measures].[Colored Delta Sa Handling NaN]"); NONE when there is none.
	 */
	public static GreekAggregationMethod parseAggregationMethod(String riskMeasure) {
		if (riskMeasure != null) {
			// Words are runs of letters and digits, so "[Measures].[Colored Delta Sa Handling
			// NaN]" yields Measures, Colored, Delta, Sa, Handling and NaN.
			String[] words = riskMeasure.split("[^A-Za-z0-9]+");
			// Methods are tried in declaration order, and the first whose suffix matches wins.
			for (GreekAggregationMethod method : GreekAggregationMethod.values()) {
				String suffix = method.getMdxSuffix().trim();
				if (suffix.isEmpty()) {
					continue;
				}
				for (String word : words) {
					// The match is on whole words and is case-sensitive: "Sa" matches neither
					// "Sale" nor "sa".
					if (word.equals(suffix)) {
						return method;
					}
				}
			}
		}
		return GreekAggregationMethod.NONE;
	}

	private static boolean describes(RiskMeasure risk, GreekAggregationMethod agg) {
		// Null and NONE describe nothing. The measure must support greek aggregation at all before
		// the particular method is asked about.
		return agg != null && agg != GreekAggregationMethod.NONE && risk.isGreekAggregationSupported() && risk.isSupported(agg);
	}
}
