// Stand-in for the host's price-scan aggregation library (psagg): psagg.ContractSourceIf, where aggregation gets contracts, prices and price scans.
package psagg;

import com.ib.jolt.ref.contract.ContractID;

import riskenv.ia.TheoreticalPriceSetIf;

public interface ContractSourceIf {

	/** A source whose scans use the default range of moves. */
	interface ContractSourceWithDefaultRangeIf extends ContractSourceIf {
	}

	ContractParameterIf getContractParam(ContractID conid);

	Double getPrice(ContractID conid, String portfolio);

	/** The price scans of a contract; a source without scans answers null. */
	default TheoreticalPriceSetIf getPriceScanHandle(ContractID conid, String portfolio, boolean dynamic) {
		return null;
	}
}
