// Stand-in for the host's risk feed API: riskfeed.api.RiskPositionObserverITF, what the feed calls to hand its data to the plug-in.
package riskfeed.api;

import java.util.List;

import com.ib.jolt.ref.contract.ContractID;

public interface RiskPositionObserverITF {

	/** New or changed positions of a portfolio; changed names the attributes that changed. */
	void onRiskPositions(String portfolio, List<RiskPositionITF> positions, EADSeqSet changed);

	/** Positions that left a portfolio. */
	void onRiskPositionsRemoved(String portfolio, List<RiskPositionITF> positions);

	/** A contract asked for with resolveContract, or null when the feed does not know it. */
	void onContractResolved(String portfolio, ContractID conid, ContractRiskITF contract);

	/** The issuer of a bond. */
	void onIssuer(IssuerITF issuer);

	/** The industry of a contract. */
	void onIndustry(ContractID conid, IndustryGroup group);

	/** A combo the positions belong to. */
	void onComboKey(ComboKeyITF combo);
}
