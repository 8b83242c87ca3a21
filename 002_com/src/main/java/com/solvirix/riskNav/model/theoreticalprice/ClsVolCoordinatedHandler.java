/*
 * Wraps another contract source for the coordinated volatility environment, answering static price
 * scans through the shared CLS_VOLCOORDINATED lookup and primary info by converting the delegate's
 * resolved primary contract.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.driver.DelegatingContractSource;
import com.solvirix.riskNav.driver.PscanEnvAdapter.ScanType;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.util.PriceRelationUtil;

import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

/** Contract source for the cls vol coordinated environment; dynamic requests are not supported.
 *
 */
class ClsVolCoordinatedHandler extends DelegatingContractSource {
   private final TpsRegistry handleFactory;

   ClsVolCoordinatedHandler(TpsRegistry mgr, RiskContractSource curr) {
      super(curr);
      handleFactory = mgr;
   }

   @Override
   public TheoreticalPriceSetIf getPriceScanHandle(ContractID con, String type, boolean isDyn) {
      if (TpsContract.getControlFlags() == null) {
         return TheoreticalPriceSet.INVALID_TPS(con);
      }
      if (isDyn) {
         LogWriter.Error(this, new Object[]{"Not supported dynamic request in cls vol coordinated env!", con, type});
         return TheoreticalPriceSet.INVALID_TPS(con);
      }
      // The tab category comes from the delegate, so this handler keeps no category of its own.
      return RiskContractSource.getTpsForScanType(con, type, ScanType.CLS_VOLCOORDINATED, delegate.getTabCategory());
   }

   @Override
   public PriceVarianceRelation getPrimaryInfo(ContractID con, String type) {
      // Assumes a delegate was supplied; the resolved contract, possibly null, goes straight to
      // the converter with true as its flag.
      TpsContract con1 = delegate.resolvePrimaryTps(con, type);

      return PriceRelationUtil.toPriceVarianceRelation(con1, true);
   }
}
