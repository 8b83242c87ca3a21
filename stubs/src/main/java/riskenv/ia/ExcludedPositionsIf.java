// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.ia.ExcludedPositionsIf, the positions a what-if portfolio leaves out.
package riskenv.ia;

import com.ib.jolt.ref.contract.ContractID;

public interface ExcludedPositionsIf {

	/** The size of the position left out (of a combo, or of no combo for null), or null. */
	Double get(String comboKeyId, ContractID conid);
}
