/*
 * Forwards calls to the wrapped TPSManagerIf through TpsManagerDelegate, except the reference
 * contract id, which comes from its own aggregation key. The portfolio context it was built for is
 * kept alongside.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;

import psagg.TPSManagerIf;

class PortfolioTpsManager extends TpsManagerDelegate
{
   final PortfolioContext portfolio;
   final AggregationKey source;

   PortfolioTpsManager(PortfolioContext ref, TPSManagerIf<ComboPosition> tpsmi, AggregationKey aggregationKey)
   {
      super(tpsmi);
      portfolio = ref;
      source = aggregationKey;
   }

   @Override
   public ContractID getReferenceContractID()
   {
      return source.getContractId();
   }
}
