/*
 * Runnable that pushes a newly chosen reference contract into a ContractDataListener. It looks up
 * a value for the old and new contract pair through Messages, falls back to the ScenarioTable
 * default where needed, then sets the label and value for the new id and refreshes the listener.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.solvirix.riskNav.util.Messages;

class ChangeUpdateTask implements Runnable {
    final ContractID receivedId;

    final ContractID contractId;
    final ContractDataListener target;
    final String value;
    final ContractSelectionHandler receiver;


    ChangeUpdateTask(ContractSelectionHandler contractSelectionHandler, ContractID oldValue,
        ContractID newValue, ContractDataListener target, String value) {
      this.receiver = contractSelectionHandler;
      this.contractId = oldValue;
      this.receivedId = newValue;
      this.target = target;
      this.value = value;
    }

    @Override
    public void run() {
      Double oldValue = Messages.lookupValue(contractId, receivedId);
      // When getScale() is 0, a missing or NaN lookup result is replaced by
      // ScenarioTable.defaultValue(), so setValue gets the default instead of null or NaN.
      if (AccordionPanel.getScale() == 0) if (oldValue == null || Double.isNaN(oldValue)) oldValue = ScenarioTable.defaultValue();
      Double original = oldValue;

      // Label and value are both set before refresh so that a single refresh shows them together.
      target.setLabel(receivedId, this.value);
      target.setValue(receivedId, original);
      target.refresh();
    }
  }
