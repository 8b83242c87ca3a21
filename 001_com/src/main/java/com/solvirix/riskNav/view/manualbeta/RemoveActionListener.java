/*
 * Action listener that removes the contract selected in a NewRefContractItem's table, and calls
 * fireRemoved only when removeContract reports that something changed.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.ref.contract.ContractID;
import com.ib.jolt.util.Objects;
import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveActionListener implements ActionListener {
    final NewRefContractItem owner;


    RemoveActionListener(NewRefContractItem newRefContractItem) {
      owner = newRefContractItem;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
      ContractID selected = NewRefContractItem.getTable(owner).getSelectedContractId();
      if (!removeContract(selected)) return;
      owner.fireRemoved();
    }


    /**
     * Returns true when state changed. With getScale() 0, three cases apply. A contract pending in
     * the parent is taken out of pending, and its item is expanded and refreshed. A contract equal
     * to the item's current new contract is refused. Any other contract is looked up in the
     * contract store and becomes the item's new contract.
     */
    private boolean removeContract(ContractID contract) {
      boolean fromUserRegistry = NewRefContractItem.getParent(owner).isPending(contract);
      if (AccordionPanel.getScale() == 0) {
        if (fromUserRegistry) {
          // A contract pending removal from the registry is kept: it leaves the pending set and
          // its item is shown again.
          NewRefContractItem.getParent(owner).removePending(contract);
          NewRefContractItem.getParent(owner).expandItem(contract);
          NewRefContractItem.getParent(owner).getItems().update();
          return true;
        }
        // Objects.equals compares without throwing when either side is null.
        if (Objects.equals(NewRefContractItem.getNewContract(owner), contract)) return false;

        Messages.getContractStore().getEntry(contract);
        NewRefContractItem.setNewContract(owner, contract);
        return true;
      }
      return fromUserRegistry;
    }
  }
