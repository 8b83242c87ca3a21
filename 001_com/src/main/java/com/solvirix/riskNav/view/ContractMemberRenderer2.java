/*
 * Turns a contract member's numeric key into that contract's label for pivot captions and text,
 * using the shared contract lookup, and falls back to the base renderer's caption.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.view.BaseMemberRenderer;
import com.solvirix.riskNav.db.Portfolio;
import com.solvirix.riskNav.model.tps.ContractLookup;
import com.solvirix.riskNav.model.tps.ContractPosition;
import com.solvirix.riskNav.util.Messages;

public class ContractMemberRenderer2 extends BaseMemberRenderer {

    private final ContractLookup contractStore = Messages.getContractLookup();

    public ContractMemberRenderer2(Portfolio portfolio) {
        super(portfolio.getDatabase());
    }

    @Override
    public String renderMemberCaption(MyMember member) {
        if(!member.isAllMember()) {
            try {
                String conId = member.getKey();
                // A key that is not an integer throws here. The catch swallows it, as it does any
                // lookup failure, so such members get the default caption.
                ContractID contractId = new ContractID(Integer.parseInt(conId));
                ContractPosition contractPosition = contractStore.getContract(contractId);
                if(contractPosition != null) {
                    return contractPosition.getLabel();
                }
            } catch (Exception e) {
                // Ignore; fall back to the default caption below
            }
        }

        return super.renderMemberCaption(member);
    }

    @Override
    public String renderMemberText(MyMember member) {
        // Text is the same as the caption, so both share one lookup and one fallback.
        return renderMemberCaption(member);
    }
}
