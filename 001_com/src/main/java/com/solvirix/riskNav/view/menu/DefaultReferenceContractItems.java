/*
 * Supplies the reference contract list for a ReferenceContractDialog from the dialog's portfolio.
 * Subscribed menu items are the primary entries, pending ones are secondary, and the portfolio's
 * default contract is the one to mark. The dialog's selected contracts, combo and reference list
 * go to the base class as the recent list, combo and candidates.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.db.RiskSubscriptionController;

import java.util.Collections;
import java.util.List;

class DefaultReferenceContractItems extends ReferenceContractItems
{

    DefaultReferenceContractItems(ReferenceContractDialog referencecontractdialog)
    {
        super(ReferenceContractDialog.getSelectedContracts(referencecontractdialog), ReferenceContractDialog.getContractCombo(referencecontractdialog), ReferenceContractDialog.getReferenceList(referencecontractdialog));
        owner = referencecontractdialog;
    }
    
    @Override
    protected List<ReferenceContractOption> getPrimaryItems() {
        // With no portfolio both item lists are empty, and buildItems then returns an empty list.
        RiskSubscriptionController subs = getContractSource();
        return (subs == null ? Collections.emptyList() : subs.getMenuItems());
    }
    
    @Override
    protected List<ReferenceContractOption> getSecondaryItems() {
        RiskSubscriptionController subs = getContractSource();
        return (subs == null ? Collections.emptyList() : subs.getPendingMenuItems());
    }

    private RiskSubscriptionController getContractSource()
    {
        Portfolio portfolio = ReferenceContractDialog.getContract(owner);
        return (portfolio == null ? null : portfolio.getSubscriptions());
    }
    
    @Override
    protected ContractID getDefaultContractId() {
        Portfolio portfolio =  ReferenceContractDialog.getContract(owner);
        // Without a portfolio the default is INVALID_CONID, which sortAndMark compares against
        // each option's ID.
        return (portfolio == null ? ContractID.INVALID_CONID : portfolio.getDefaultContractId());
    }
    
    final ReferenceContractDialog owner;
}
