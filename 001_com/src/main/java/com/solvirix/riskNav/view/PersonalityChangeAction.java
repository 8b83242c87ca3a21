package com.solvirix.riskNav.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The change buttons: the chosen personality is applied, the reports reset only from the "change
 * and reset" button, and the dialog closes.
 */
class PersonalityChangeAction implements ActionListener
{
  final PersonalityDialog owner;
  final JButton changeResetButton;

  PersonalityChangeAction(PersonalityDialog owner, JButton changeResetButton)
  {
    this.owner = owner;
    this.changeResetButton = changeResetButton;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    boolean resetReports = e.getSource() == changeResetButton;
    PersonalityDialog.getContext(owner).setTraderPersonality(PersonalityDialog.getPersonality(owner), resetReports);
    owner.dispose();
  }
}
