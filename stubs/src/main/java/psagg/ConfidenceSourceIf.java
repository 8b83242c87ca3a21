// Stand-in for the host's price-scan aggregation library (psagg): psagg.ConfidenceSourceIf, how far the scans of a contract can be trusted.
package psagg;

import com.ib.jolt.ref.contract.ContractID;

public interface ConfidenceSourceIf {

	double getReferenceConfidence();

	double getConfidence(ContractID conid);
}
