package com.solvirix.riskNav.view.plotslicer;

import com.ib.jolt.ref.contract.ContractID;

/** Slicer value of the series of one contract. */
public class ContractSeriesKey extends SlicerValue<ContractID> {
    /**
     * The contract id is the value; such a key never stands for all contracts.
     */
    public ContractSeriesKey(ContractID conId) {
        super(conId);
    }

    /** A single contract's series is never the series of all contracts. */
    @Override
    public boolean isAll() {
        return false;
    }
}
