/*
 * Menu option backed by an Underlying: it always reports a contract, takes its ID from the
 * underlying and uses the underlying's toString as its text.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.model.Underlying;

class ContractMenuItem extends ReferenceContractOption
{

    ContractMenuItem(int i, Underlying underlying)
    {
        super(i);
        model = underlying;
    }
    
    @Override
    public boolean hasContract()
    {
        return true;
    }
    
    @Override
    public ContractID getContractId()
    {
        return model.getContractId();
    }
    
    @Override
    public String describe(boolean flag)
    {
        // The flag is ignored, so the short and long forms read the same.
        return model.toString();
    }

    private final Underlying model;


}
