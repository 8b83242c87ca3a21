// Stand-in for the host's price-scan aggregation library (psagg): psagg.ContractSourceIf, with the members the plug-in uses.
package psagg;

public interface ContractSourceIf {

	public interface ContractSourceWithDefaultRangeIf extends ContractSourceIf { }
}
