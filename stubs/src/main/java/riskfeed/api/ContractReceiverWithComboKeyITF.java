// Stand-in for the host's risk feed API: riskfeed.api.ContractReceiverWithComboKeyITF, the receiver of a contract picked by the user.
package riskfeed.api;

import com.ib.jolt.ref.contract.ContractID;

public interface ContractReceiverWithComboKeyITF {

	void onContractReceived(ComboKeyITF comboKey, ContractID conid, String description, double value);
}
