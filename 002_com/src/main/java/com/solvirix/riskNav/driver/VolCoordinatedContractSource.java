/*
 * Contract source for grouped, vol-coordinated portfolios: it forwards all queries to a
 * RiskContractSource but builds primary info from the same resolved contract with the relation
 * flag set to true.
 */
package com.solvirix.riskNav.driver;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.theoreticalprice.TpsContract;
import com.solvirix.riskNav.util.PriceRelationUtil;

import riskenv.ia.PriceVarianceRelation;

final class VolCoordinatedContractSource extends DelegatingContractSource {

    VolCoordinatedContractSource(RiskContractSource delegate_) {
        super(delegate_);
    }

    @Override
    public PriceVarianceRelation getPrimaryInfo(ContractID conid, String po) {
        final TpsContract tpsContract = delegate.resolvePrimaryTps(conid, po);
        return PriceRelationUtil.toPriceRelation(tpsContract, true);
    }

}
