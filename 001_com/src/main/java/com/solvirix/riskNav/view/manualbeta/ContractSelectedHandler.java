/*
 * Handles a contract chosen for a ContractSelectPanel. It records the label in the panel's menu
 * provider, builds a selected ReferenceContractOption from that stored label, selects the matching
 * combo item and then reloads the item list.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.ContractReceiverIf;
import com.solvirix.riskNav.view.menu.ReferenceContractOption;

class ContractSelectedHandler implements ContractReceiverIf {
    final ContractSelectPanel owner;


    ContractSelectedHandler(ContractSelectPanel contractSelectPanel) {
      owner = contractSelectPanel;
    }


    @Override
    public void onContractReceived(ContractID value, String label) {
      ContractSelectPanel.getMenuProvider(owner).putLabel(value, label);
      // The label is read back from the provider rather than taken from the argument, so the
      // option uses whatever the provider now holds for this id.
      ReferenceContractOption option = ReferenceContractOption.fromContract(value,
          ContractSelectPanel.getMenuProvider(owner).getLabel(value));
      ContractSelectPanel.callSelectMatchingItem(owner, ReferenceContractOption.asSelected(option));
      ContractSelectPanel.callReloadItems(owner);
    }
  }
