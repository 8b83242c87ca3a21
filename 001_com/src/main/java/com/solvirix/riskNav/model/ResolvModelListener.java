/*
 * Listens to portfolio events for a ResolvModel. When the real portfolio closes, it detaches
 * itself from both of the model's portfolios and clears the model's listener. For resolve, reset,
 * risk and position-removal events, it asks the model to refresh.
 */
package com.solvirix.riskNav.model;

import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.PortfolioListenerIf;

import java.util.Set;

class ResolvModelListener implements PortfolioListenerIf
{
   final ResolvModel model;   

   ResolvModelListener( ResolvModel model)
   {
      this.model = model;
   }
   
   @Override
   public void onPortfolioEvents( Portfolio portfolio, Set<PoEvent> events)
   {
      boolean refresh;
      if ( PoEvent.isRealPfClosed( portfolio, events))
      {
         // Each portfolio is unhooked from this listener before the model's reference to it is
         // cleared.
         if ( model.portfolioOf() != null)
         {
            model.portfolioOf().removeListener(this);
            model.setPortfolio( null);
         }
         
         if ( model.secondPortfolioOf() != null)
         {
            model.secondPortfolioOf().removeListener(this);
            model.setSecondPortfolio(null);
         }
         
         model.setListener( null);
      }

      // This check runs even after a close, so a close that arrives with any of these events still
      // refreshes the model.
      refresh = PoEvent.containsAtLeastOneElement( events,
            PoEvent.RESETED, PoEvent.RESOLV_FAILED, PoEvent.RESOLVED, PoEvent.RESOLVING, 
            PoEvent.OSA_CREATED, PoEvent.OSA_RESOLVED, PoEvent.OSA_CONTRACT_RISK_CHANGED, PoEvent.OSA_CLOSED,
            PoEvent.CONTRACT_RISK_CHANGED, PoEvent.GLOBAL_RISK_RESOLVED, PoEvent.POSITION_REMOVED);
      
      if ( refresh)
         model.refresh();
   }
}
