// Stand-in for the host's environment API (riskenv) that the plug-in is loaded into: riskenv.risknav.SingleOrderIf, an order attached to an alarm.
package riskenv.risknav;

import com.ib.jolt.ref.contract.ContractID;

public interface SingleOrderIf {

	String getSerializedOrderParams();

	String getExchange();

	ContractID getConid();

	String getComboKeyId();
}
