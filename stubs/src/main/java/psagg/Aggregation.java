// Stand-in for the host's price-scan aggregation library (psagg): psagg.Aggregation, with the members the plug-in uses.
package psagg;

public interface Aggregation<P extends PositionIf> {
}
