/*
 * Slicer value that stands for every contract: it wraps ContractID.INVALID_CONID, returns true
 * from isAll, shows the localized RiskNav.ALL text, and ALL holds a shared instance.
 */
package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.ref.contract.ContractID;

import ji18n.RiskNavLanguage;

public class AllContracts extends SlicerValue<ContractID> {
   public static final AllContracts ALL = new AllContracts();

   public AllContracts() {
      super(ContractID.INVALID_CONID);
   }

   @Override
   public boolean isAll() {
      return true;
   }

   @Override
   public String toString() {
      return RiskNavLanguage.getInstance().getString("RiskNav.ALL");
   }
}
