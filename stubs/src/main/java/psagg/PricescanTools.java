// Stand-in for the host's price-scan aggregation library (psagg): psagg.PricescanTools, settings of an aggregation.
package psagg;

import java.util.EnumSet;

public class PricescanTools {

	public enum AggregationSetting {
		/** Futures are valued at their market price instead of their model price. */
		MarkToMarketFuts,
		/** The extra scans (PVU, PVD, ...) are aggregated too. */
		IncludeExtPscans;

		public static EnumSet<AggregationSetting> config(boolean markToMarketFuts, boolean includeExtPscans) {
			EnumSet<AggregationSetting> s = EnumSet.noneOf(AggregationSetting.class);
			if (markToMarketFuts) s.add(MarkToMarketFuts);
			if (includeExtPscans) s.add(IncludeExtPscans);
			return s;
		}
	}

	/** What the values of a scan are measured from. */
	public enum RangeReference { ZERO, COST, MODEL, NOT }
}
