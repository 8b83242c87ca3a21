/*
 * Extends a tree member node with the contract ID it was built for, which is set once in the
 * constructor and only read afterwards.
 */
package com.solvirix.riskNav.model.olap;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.pivot.olap.MyMember;
import com.solvirix.pivot.olap.mondrian.MemberNode;

class ContractMember extends MemberNode {

    private final ContractID contractId;

    public ContractMember(MyMember aMember, int aDepth, ContractID aContractId) {

        super(aMember, aDepth);

        contractId = aContractId;

    }

    public ContractID getContractId() {

        return contractId;

    }

}
