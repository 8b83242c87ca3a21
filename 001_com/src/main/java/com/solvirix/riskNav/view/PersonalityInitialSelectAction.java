package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK of the first choice: the chosen personality is applied, with the reports reloaded, and the
 * dialog closes.
 */
class PersonalityInitialSelectAction implements ActionListener
{
  final PersonalityDialog owner;

  PersonalityInitialSelectAction(PersonalityDialog owner)
  {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    Messages.logEvent("RN.PersonalityInitialSelect");
    PersonalityDialog.getContext(owner).setTraderPersonality(PersonalityDialog.getPersonality(owner), true);
    owner.dispose();
  }
}
