// Stand-in for the host's price-scan aggregation library (psagg): psagg.ContractParameterIf, with the members the plug-in uses.
package psagg;

public interface ContractParameterIf {

	public enum Right { Call, Put }
}
