/*
 * Wraps another contract source for the coordinated scenario 2 environment, serving price sets and
 * primary relations for one tab category. Price scans fetch a contract from the TpsRegistry and
 * take either its category set or its cross-category set, depending on how its tab category
 * compares with this handler's. Primary info follows the related-contract chain only when the two
 * categories differ.
 */
package com.solvirix.riskNav.model.theoreticalprice;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.driver.DelegatingContractSource;
import com.solvirix.riskNav.driver.RiskContractSource;
import com.solvirix.riskNav.util.RiskNavConstants.TabCategory;

import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

import riskfeed.api.ContractParameterDescriptors.RelatedContractType;

/** Contract source for the cls vol coordinated2 environment; dynamic requests are not supported.
 *
 */
class ClsVolCoordinated2Handler extends DelegatingContractSource {
   private final TpsRegistry handleFactory;
   private final TabCategory tabCategory;

   ClsVolCoordinated2Handler(TpsRegistry handlefac, RiskContractSource delegate, TabCategory cat) {
      super(delegate);
      this.handleFactory = handlefac;
      this.tabCategory = cat;
   }

   @Override
   public TheoreticalPriceSetIf getPriceScanHandle(ContractID con, String type, boolean isDyn) {
      if (TpsContract.getControlFlags() == null) {
         return TheoreticalPriceSet.INVALID_TPS(con);
      }
      if (isDyn) {
         LogWriter.Error(this, new Object[]{"Not supported dynamic request in cls vol coordinated2 env!", con, type});
         return TheoreticalPriceSet.INVALID_TPS(con);
      }
      TheoreticalPriceSet tps = null;
      try {
         // isDyn is false by this point, so the first argument is always null.
         TpsContract h = handleFactory.getContract(isDyn?type:null, type, con);

         // A matching category uses the category set. A different category uses the cross-category
         // set, unless this handler serves VolatilityProducts, in which case tps stays null and
         // the result is invalid.
         if (h.getTabCategory() == tabCategory)
            tps = h.getCategoryTps();
         else if (tabCategory != TabCategory.VolatilityProducts)
            tps = h.getCrossCategoryTps();
      } catch (ScenarioNotFoundException e) {
         LogWriter.Debug(RiskContractSource.class, new Object[]{"Missing contract", con, type});
      }
      // Failures after the guards return an invalid TPS keyed to the requested contract.
      return  (tps == null) ?  
         TheoreticalPriceSet.INVALID_TPS(con)  
               : 
            tps;
   }

   @Override
   public PriceVarianceRelation getPrimaryInfo(ContractID con, String type) {
      if (delegate == null) {
         return super.getPrimaryInfo(con, type);
      }
      TpsContract tps = delegate.resolvePrimaryTps(con, type);

      // Only a non-VolatilityProducts handler looking at a contract from another category builds
      // its own relation; every other case falls through to the inherited behaviour.
      if (tps != null && tabCategory != null && !TabCategory.VolatilityProducts.equals(tabCategory) &&
         !tabCategory.equals(tps.getTabCategory())) {

         TpsContract secondary = tps.getRelatedContract();
         RelatedContractType st =  tps.getRelatedContractType();

         // A StatisticalVariate link is skipped by one hop: if the primary points to A as
         // StatisticalVariate and A points to B as PriceVariate, the relation links the primary to
         // B, whereas a direct PriceVariate link to A links the primary to A.
         if (secondary != null && st == RelatedContractType.StatisticalVariate) {
            st = secondary.getRelatedContractType();
            secondary = secondary.getRelatedContract();
         }

         if (secondary != null && st == RelatedContractType.PriceVariate) {
            return new PriceVarianceRelation(tps.getConid().getConid(),
               secondary.getConid().getConid(), 1.0d);
         }
         // Returns null here rather than deferring to the parent when no price variate is reached.
         return null;
      }
      return super.getPrimaryInfo(con, type);
   }

}
