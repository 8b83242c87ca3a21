/*
 * Callbacks for a component that reports a contract id and takes refresh requests plus
 * per-contract label, value and removal updates.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

public interface ContractDataListener {
   ContractID getContractId();

   void refresh();

   void setLabel( ContractID contractId, String label );

   void remove( ContractID contractId );

   void setValue( ContractID contractId, Double value );

}
