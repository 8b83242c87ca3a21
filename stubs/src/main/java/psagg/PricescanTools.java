// Stand-in for the host's price-scan aggregation library (psagg): psagg.PricescanTools, with the members the plug-in uses.
package psagg;

public class PricescanTools {

	public enum AggregationSetting { }

	public enum RangeReference { }
}
