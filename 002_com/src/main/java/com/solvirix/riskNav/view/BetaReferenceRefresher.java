/*
 * Deferred retry for BetaReferencePanel: if the panel still holds a contract whose symbol was
 * missing, it calls updateText again; otherwise it does nothing.
 */
package com.solvirix.riskNav.view;

import com.ib.jolt.ref.contract.ContractID;

class BetaReferenceRefresher implements Runnable {

    final BetaReferencePanel owner;

    BetaReferenceRefresher(BetaReferencePanel owner) {
       this.owner = owner;
    }

    @Override
    public void run() {
       ContractID contractId = BetaReferencePanel.contractIdOf(this.owner);
       if(contractId != null) {
          this.owner.updateText(contractId);
       }

    }
 }
