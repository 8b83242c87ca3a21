/*
 * Receives a chosen contract for a ScenarioTable and defers the update. After an optional validity
 * check, it captures the contract id currently held by the table model's listener and schedules a
 * ChangeUpdateTask through Messages, which applies the new id and label.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.ContractReceiverIf;
import com.solvirix.riskNav.util.Messages;

class ContractSelectionHandler implements ContractReceiverIf {
    final ScenarioTable panel;

    ContractSelectionHandler(ScenarioTable scenarioTable) {
      panel = scenarioTable;
    }

    @Override
    public void onContractReceived(ContractID value, String label) {
      if (AccordionPanel.getScale() == 0) if (!isValidContract(value)) return;
      ContractDataListener data = panel.getScenarioModel().getListener();  
      ContractID oldContractId = data.getContractId();
      // The old id is captured now, before scheduling, so the task looks values up against the
      // listener's contract as it was when the event arrived.
      Messages.schedule(new ChangeUpdateTask(this, oldContractId, value, data, label), -100L);
    }

    /**
     * With getScale() 0, a null id is rejected, and an id is valid only when its conid differs
     * from the conid of ContractID.INVALID_CONID.
     */
    private boolean isValidContract(ContractID contractId) {
      if (AccordionPanel.getScale() == 0) if (contractId == null) return false;
      int conid = contractId.getConid();
      if (AccordionPanel.getScale() != 0) return (conid & 1) != 0;
      return conid != ContractID.INVALID_CONID.getConid();
    }
  }
