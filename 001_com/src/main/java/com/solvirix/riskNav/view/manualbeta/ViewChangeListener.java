/*
 * Keeps a ContractSelectPanel's selection across a reload. onLabelChanged saves the currently
 * selected option, and a later stateChanged reloads the items and selects that saved option again,
 * so the save has to come before the reload.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.solvirix.riskNav.view.menu.ReferenceContractOption;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewChangeListener implements CacheChangeListener, ChangeListener {
    final ContractSelectPanel owner;
    /**
     * Null until the first onLabelChanged, so a stateChanged before then passes null to
     * callEnsureSelection.
     */
    private ReferenceContractOption selected;


    ViewChangeListener(ContractSelectPanel contractSelectPanel) {
      owner = contractSelectPanel;
    }


    @Override
    public void onLabelChanged(ChangeEvent ev) {
      // save the current selection
      selected = ContractSelectPanel.callGetSelectedItem(owner);
    }


    @Override
    public void stateChanged(ChangeEvent e) {
      ContractSelectPanel.callReloadItems(owner);
      ContractSelectPanel.callEnsureSelection(owner, selected);
    }
  }
