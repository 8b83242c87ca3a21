package com.solvirix.riskNav.view;

import com.solvirix.riskNav.model.olap.TraderPersonality;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A personality's radio button in the first choice: picking it makes it the dialog's choice.
 */
class PersonalityAction implements ActionListener
{
  final PersonalityDialog owner;
  final TraderPersonality personality;

  PersonalityAction(PersonalityDialog owner, TraderPersonality personality)
  {
    this.owner = owner;
    this.personality = personality;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    PersonalityDialog.setPersonality(owner, personality);
  }
}
