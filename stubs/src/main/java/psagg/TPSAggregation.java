// Stand-in for the host's price-scan aggregation library (psagg): psagg.TPSAggregation, with the members the plug-in uses.
package psagg;

public class TPSAggregation<P extends PositionIf> {

	public static class InvalidTPSException extends Exception { }

	public static class MissingConversionRateException extends Exception { }

	public static class NotOverlappingException extends Exception { }
}
