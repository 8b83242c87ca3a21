// Stand-in for the host's toolkit (com.ib.jolt): receives the contract a user picked in the host's contract chooser.
// Not the host's code.
package com.ib.jolt.util;

import com.ib.jolt.ref.contract.ContractID;

public interface ContractReceiverIf {
    void onContractReceived(ContractID conid, String label);
}
