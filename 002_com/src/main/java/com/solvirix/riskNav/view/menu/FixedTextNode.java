/*
 * Reference-contract entry that shows fixed text and counts as a group rather than a contract. It
 * carries the invalid contract id, and its label ignores the flag.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

class FixedTextNode extends ReferenceContract
{
    private final String text;

    FixedTextNode(int order, String text)
    {
        super(order);
        this.text = text;
    }

    @Override
    public boolean isContractEntry()
    {
        return false;
    }

    @Override
    public boolean isGroup()
    {
        return true;
    }

    @Override
    public ContractID getContractId()
    {
        return ContractID.INVALID_CONID;
    }

    @Override
    public String getLabel(boolean secrets)
    {
        return text;
    }
}
