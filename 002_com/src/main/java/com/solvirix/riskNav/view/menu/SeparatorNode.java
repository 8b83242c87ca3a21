/*
 * Single shared separator entry in reference-contract lists: a header with header ordering, the
 * invalid contract id and a translated label. It is reached only through instance(), since the
 * constructor is private.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

import ji18n.RiskNavLanguage;

class SeparatorNode extends ReferenceContract
{
    private static final SeparatorNode INSTANCE = new SeparatorNode();

    private SeparatorNode()
    {
        super(HEADER_ORDER);
    }

    @Override
    public boolean isContractEntry()
    {
        return false;
    }

    @Override
    public boolean isHeader()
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
        // The text is translated on every call, and the flag is ignored.
        return RiskNavLanguage.getInstance().translate("RiskNav.SecretSeparator");
    }

    static SeparatorNode instance()
    {
        return INSTANCE;
    }
}
