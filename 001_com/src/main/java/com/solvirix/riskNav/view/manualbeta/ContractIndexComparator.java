/*
 * Sorts table rows by the position of their contract id in a given order list.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;

import java.util.Comparator;
import java.util.List;

class ContractIndexComparator implements Comparator<BetaTableRow> {
   final BetaTableModel table;
   final List contractOrder;
   
   ContractIndexComparator(BetaTableModel table,List contractOrder){ 
      this.table = table;
      this.contractOrder = contractOrder;
   }
   

   @Override
   public int compare(BetaTableRow row1, BetaTableRow row2) {
      ContractID contractId1 = BetaTableRow.getContractId( row1 );
      ContractID contractId2 = BetaTableRow.getContractId( row2 );

      // indexOf gives -1 for an absent id, so rows with unlisted contracts sort before all listed
      // ones; e.g. indices 2 and 5 give -3, placing row1 first.
      return contractOrder.indexOf( contractId1 ) - contractOrder.indexOf( contractId2 );
   }
}
