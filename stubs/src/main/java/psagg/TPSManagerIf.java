// Stand-in for the host's price-scan aggregation library (psagg): psagg.TPSManagerIf, with the members the plug-in uses.
package psagg;

public interface TPSManagerIf<P extends PositionIf> {
}
