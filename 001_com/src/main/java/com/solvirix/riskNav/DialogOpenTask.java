/*
 * Each run builds a new PersonalityDialog on the frame's window, passing its OLAP model and true,
 * then shows it.
 */
package com.solvirix.riskNav;

import com.solvirix.riskNav.view.PersonalityDialog;

class DialogOpenTask implements Runnable
{
  final RiskNavFrame owner;

  DialogOpenTask(RiskNavFrame owner)
  {
    this.owner = owner;
  }

  public void run(){
    PersonalityDialog personalityDialog = new PersonalityDialog(owner.getWindow(),
            owner.getOlapModel(), true);
    personalityDialog.setVisible(true);
  }

}
