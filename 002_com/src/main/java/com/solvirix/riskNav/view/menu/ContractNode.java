/*
 * Reference-contract entry backed by an Underlying, which supplies its contract id and its label.
 * The label ignores the extra-info flag and is always the Underlying's toString.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Underlying;

class ContractNode extends ReferenceContract
{
    private final Underlying model;

    /**
     * Creates a display-model instance that represents a concrete contract.
     */
    ContractNode(int order, Underlying data)
    {
        super(order);
        this.model = data;
    }

    @Override
    public boolean isContractEntry()
    {
        return true;
    }

    @Override
    public ContractID getContractId()
    {
        return model.getContractId();
    }

    @Override
    public String getLabel(boolean extraInfo)
    {
        return model.toString();
    }
}
