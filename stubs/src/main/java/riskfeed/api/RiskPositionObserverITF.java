// Stand-in for the host's risk feed API: riskfeed.api.RiskPositionObserverITF, what the feed calls to hand its data to the plug-in.
// One call per event of a portfolio's positions, as the plug-in's product tabs take them.
package riskfeed.api;

import java.util.HashMap;
import java.util.List;

import com.ib.jolt.ref.contract.ContractID;

public interface RiskPositionObserverITF {

	/** Positions whose contracts the feed starts resolving. */
	void onPositionsResolving(String portfolio, List<RiskPositionITF> positions);

	/** Positions whose contracts are resolved: their data is complete. */
	void onPositionsResolved(String portfolio, List<RiskPositionITF> positions);

	/** Contracts that failed to resolve, with the reason. */
	void onPositionsResolveFailed(String portfolio, HashMap<ContractID, String> reasons);

	/** Positions whose contracts cannot be resolved. */
	void onPositionsCannotResolve(String portfolio, List<RiskPositionITF> positions);

	/** Positions whose contract risk changed. */
	void onContractRiskChanged(String portfolio, List<RiskPositionITF> positions);

	/** Positions whose size changed (an empty position has left the portfolio). */
	void onPositionSizeChanged(String portfolio, List<RiskPositionITF> positions);

	/** Positions whose extended attributes changed; changed names them. */
	void onExtAttribsChanged(String portfolio, List<RiskPositionITF> positions, EADSeqSet changed);
}
