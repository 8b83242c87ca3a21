/*
 * Single shared separator entry for the reference contract list. It has no contract, reports
 * INVALID_CONID, counts as custom and takes the middle priority. Its text is a localized string
 * looked up on each describe call.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;

import ji18n.RiskNavLanguage;

class SeparatorItem extends ReferenceContractOption
{

    private SeparatorItem()
    {
        super(ReferenceContractOption.getMiddlePriority());
    }
    
    @Override
    public boolean hasContract()
    {
        return false;
    }
    
    @Override
    public boolean isCustom()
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
        return RiskNavLanguage.getInstance().getText("RiskNav.SecretSeparator");
    }

    static SeparatorItem getInstance()
    {
        return INSTANCE;
    }

    /**
     * Created eagerly; with the constructor private, getInstance is the only way to obtain it.
     */
    private static final SeparatorItem INSTANCE = new SeparatorItem();


}
