// Stand-in for the host's price-scan aggregation library (psagg): psagg.Aggregation, an aggregation over a position hierarchy.
package psagg;

public interface Aggregation<P extends PositionIf> {

	PositionHierarchy<P> hierarchy();
}
