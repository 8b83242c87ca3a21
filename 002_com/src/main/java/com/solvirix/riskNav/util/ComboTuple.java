/*
 * Pairs an AccountScope with a ComboConID as one tuple and exposes the account, the combo's
 * contract id and its combo key id through named getters in place of a() and b().
 */
package com.solvirix.riskNav.util;

import com.ib.jolt.ref.contract.ComboConID;
import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.data.Tuple2;
import com.solvirix.riskNav.db.AccountScope;

public final class ComboTuple extends Tuple2<AccountScope, ComboConID> {
   public ComboTuple(AccountScope account, ComboConID com) {
      super(account, com);
   }

   public AccountScope getAccount() {
      return this.a();
   }

   public ContractID getContractId() {
      return this.b().getConid();
   }

   public String getComboKeyId() {
      return this.b().getComboKeyId();
   }
}
