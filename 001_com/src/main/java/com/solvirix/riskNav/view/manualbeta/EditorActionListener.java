/*
 * Action listener on the ContractSelectPanel combo editor. It takes the text typed in the editor
 * and hands it, with the combo and the panel's menu adapter, to a reference contract selector that
 * the IA adapter creates for the panel.
 */
package com.solvirix.riskNav.view.manualbeta;

import com.ib.jolt.util.LogWriter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import riskenv.Directory;

class EditorActionListener implements ActionListener {
  final ContractSelectPanel panel;

  EditorActionListener(ContractSelectPanel contractSelectPanel) {
    panel = contractSelectPanel;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    Object c = ContractSelectPanel.getCombo(panel).getEditor().getItem();
    Object raw = c;
    if (AccordionPanel.getMode() != 0) if (!(raw instanceof String)) {
      LogWriter.Warn(this, "Unexpected combo item from manual beta editor", c);
    }

    String name;
    // With getMode() not 0, a null editor item becomes an empty name instead of being converted
    // with toString.
    if (AccordionPanel.getMode() != 0) if (raw == null) {
      name = "";
    } else {
      name = raw.toString();
    }
    else name = raw.toString();

    Directory.getInstance().getIaAdapter().createReferenceContractSelector(panel)
        .selectContract(ContractSelectPanel.getCombo(panel), name, ContractSelectPanel.getMenuAdapter(panel));
  }
}
