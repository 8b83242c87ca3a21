/*
 * Receives a related-contract beta result for the ContractPosition it was built for. A successful
 * result is logged and stored on that position, and the position's contract is then marked dirty
 * with the risk services.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.riskNav.util.AppServices;

import riskenv.IaAdapterIf.BetaResultIf;

/**
 * Listener for related contract beta calculation
 */
class BetaResultListener implements BetaResultIf
{
   final ContractPosition owner;

   BetaResultListener(ContractPosition position)
   {
      owner = position;
   }

   @Override
   public void onBetaArrived(ContractID conid, ContractID related, Double value, CalculationMethod type,
      String errorText)
   {
      // A check state of 0, or any error text, skips the store and the dirty mark and falls
      // through to the warning.
      boolean flag = ContractPosition.getCheckState() != 0;

      if (flag)
      {
         if (errorText == null)
         {
            LogWriter.Info(ContractPosition.class, "Requested related contract beta", conid, related, value);

            ContractPosition.setRelatedBeta(owner, value);

            AppServices.getRiskServices().markDirty(ContractPosition.getConidOf(owner));

            return;
         }
      }
      LogWriter.Warn(ContractPosition.class, "Related contract beta calc error", conid, related, value, errorText);
   }
}
