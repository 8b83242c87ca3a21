/*
 * Turns every action event it receives into a call that marks the frame's position as edited.
 */
package com.solvirix.riskNav;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener
{

  final RiskNavFrame host;

  ActionForwarder(RiskNavFrame host)
  {
    this.host = host;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    host.markPositionEdited();
  }



}
