/*
 * Plain text entry for the reference contract list. It has no contract, reports INVALID_CONID, can
 * be removed and describes itself with its text whichever form is asked for.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

class TextMenuItem extends ReferenceContractOption
{

    TextMenuItem(int i, String s)
    {
        super(i);
        text = s;
    }
    
    @Override
    public boolean hasContract()
    {
        return false;
    }
    
    @Override
    public boolean isRemovable()
    {
        return true;
    }
    
    @Override
    public ContractID getContractId()
    {
        return ContractID.INVALID_CONID;
    }
    
    @Override
    public String describe(boolean flag)
    {
        return text;
    }

    private final String text;


}
