// Stand-in for the host's price-scan aggregation library (psagg): psagg.ScanAggregation, with the members the plug-in uses.
package psagg;

public class ScanAggregation {

	public abstract static class ScanPriceSource { }
}
