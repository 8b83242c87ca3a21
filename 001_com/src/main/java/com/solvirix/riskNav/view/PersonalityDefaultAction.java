package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.TraderPersonality;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A personality's radio button in the change: picking it makes it the dialog's choice; the change
 * buttons are enabled only for a personality other than the current one.
 */
class PersonalityDefaultAction implements ActionListener
{
  final PersonalityDialog owner;
  final TraderPersonality personality;
  final JButton changeResetButton;
  final JButton changeButton;

  PersonalityDefaultAction(PersonalityDialog owner, TraderPersonality personality, JButton changeResetButton, JButton changeButton)
  {
    this.owner = owner;
    this.personality = personality;
    this.changeResetButton = changeResetButton;
    this.changeButton = changeButton;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    PersonalityDialog.setPersonality(owner, personality);
    boolean changed = PersonalityDialog.getContext(owner).getTraderPersonality() != personality;
    changeResetButton.setEnabled(changed);
    changeButton.setEnabled(changed);
  }
}
