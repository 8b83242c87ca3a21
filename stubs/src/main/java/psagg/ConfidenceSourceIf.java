// Stand-in for the host's price-scan aggregation library (psagg): psagg.ConfidenceSourceIf, with the members the plug-in uses.
package psagg;

public interface ConfidenceSourceIf {
}
