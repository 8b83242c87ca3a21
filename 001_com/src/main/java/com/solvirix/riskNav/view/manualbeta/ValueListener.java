/*
 * Notified with a contract id and its changed Double value.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

public interface ValueListener {
   void onValueChanged( ContractID contractId, Double value );
}
