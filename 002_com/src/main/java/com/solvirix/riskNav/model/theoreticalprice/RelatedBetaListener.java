/*
 * Receives a beta result for a TpsContract's related contract. On error it only logs a warning;
 * otherwise it logs the result, stores the beta on the owning contract, then has the application
 * manager apply an update for the related TpsContract.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.ib.risknav.beta.CalculationMethod;
import com.solvirix.riskNav.util.AppLog;

import riskenv.IaAdapterIf.BetaResultIf;

class RelatedBetaListener implements BetaResultIf {
    final TpsContract owner;
    
    RelatedBetaListener( TpsContract tps){
        owner = tps;
    }
    
    @Override
    public void onBetaArrived(ContractID underlying, ContractID product,  Double refBeta, CalculationMethod method, String error) {
        if ( error != null) {
            LogWriter.Warn( TpsContract.class, "Related contract beta calc error",  underlying, product, refBeta, error);
        }
        else 
        {
            LogWriter.Info(TpsContract.class, "Requested related contract beta", underlying, product, refBeta);
    
            // The beta is stored on the owner before the related contract's update is applied, so
            // applyUpdate runs after the new value is in place.
            TpsContract.setRelatedBeta(owner, refBeta);
            // apply update for the related contract
            final TpsContract relatedTps = TpsContract.getRelatedTps(owner);
            AppLog.getManager().applyUpdate(relatedTps);
        }
    }
}
