/*
 * Wraps a price-scan contract source and overrides two of its requests. A non-option handle
 * request gets a new theoretical price set of the CLS_VOLCOORDINATED scan type, built in the
 * wrapped source's category. An option request is logged as unsupported and answered with an
 * invalid set. Primary info comes from the price set that the wrapped source resolves, passed
 * through computeBetaDelta.
 */
package com.solvirix.riskNav.model.tps;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.log.LogWriter;
import com.solvirix.riskNav.driver.DelegatingContractSource;
import com.solvirix.riskNav.driver.PriceScanContractSource;
import com.solvirix.riskNav.driver.PscanEnvAdapter;
import com.solvirix.riskNav.util.PriceVarianceUtils;

import riskenv.ia.PriceVarianceRelation;
import riskenv.ia.TheoreticalPriceSet;
import riskenv.ia.TheoreticalPriceSetIf;

class ClsVolCoordinatedEnvironment extends DelegatingContractSource
{
    final ContractLookup owner;


    ClsVolCoordinatedEnvironment(ContractLookup owner, PriceScanContractSource source)
    {
        super(source);
        this.owner = owner;
    }


    @Override
    public TheoreticalPriceSetIf getPriceScanHandle(ContractID conID, String reference, boolean isOption)
    {
        // Only non-option handles are built here; an option request falls through to the error log
        // and then to the invalid result at the end.
        if (!isOption)
        {
            PriceScanContractSource src = this.source;

            return PriceScanContractSource.createTheoreticalPriceSet(conID, reference,
                PscanEnvAdapter.ScanType.CLS_VOLCOORDINATED,
                src.getCategory());
        }
        else
        {
            LogWriter.Error(this,
                "Not supported dynamic request in cls vol coordinated env!", conID, reference);
        }

        // Reached only for option requests, so the caller gets an invalid set tied to the contract
        // id rather than null.
        return TheoreticalPriceSet.INVALID_TPS(conID);
    }


    @Override
    public PriceVarianceRelation getPrimaryInfo(ContractID conId, String reference)
    {
        // The price set is resolved through the wrapped source, so the beta-delta relation
        // reflects whatever that source currently holds for this contract and reference.
        TheoreticalPriceSet tps = this.source.resolveTps(conId, reference);

        return PriceVarianceUtils.computeBetaDelta(tps, true);
    }
}
