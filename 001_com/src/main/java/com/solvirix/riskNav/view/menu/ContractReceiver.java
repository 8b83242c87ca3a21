/*
 * Receives a contract picked elsewhere and hands it to the owner it was built with, either a
 * reference contract dialog or its content panel. Each constructor sets only one owner, and
 * clear() drops both, so a late callback does nothing.
 */
package com.solvirix.riskNav.view.menu;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.ContractReceiverIf;
import com.solvirix.riskNav.model.Underlying;

class ContractReceiver
    implements ContractReceiverIf
{

    public ContractReceiver(ReferenceContractDialog referencecontractdialog)
    {
        dialog = referencecontractdialog;
    }

    /** The receiver of the reference contract dialog content the menu opens. */
    public ContractReceiver(ReferenceContractDialogContent owner)
    {
        content = owner;
    }
    
    @Override
    public void onContractReceived(ContractID contractid, String s)
    {
        // Skips the callback when no owner is left or the ID fails ReferenceContractDialog's
        // validity check; otherwise the ID and text become an Underlying wrapped as an option.
        if((content != null || dialog != null) && ReferenceContractDialog.isValidId_(contractid))
        {
            ReferenceContractOption referencecontractoption = ReferenceContractOption.fromModel(new Underlying(contractid, s));
            // The content owner takes precedence: it selects the option and disposes its own
            // dialog, returning before the dialog branch.
            if(content != null)
            {
                content.selectContract2(referencecontractoption);
                content.getDialog().dispose();
                return;
            }
            dialog.applyReference(referencecontractoption);
            dialog.dispose();
        }
    }
    
    /**
     * Drops the dialog; a later receipt is then ignored.
     */
    public void clear()
    {
        dialog = null;
        content = null;
    }

    private ReferenceContractDialog dialog;
    private ReferenceContractDialogContent content;
}
