/*
 * Applies a scale menu choice: when the item fires, the tab model's scale is set to the value read
 * from that DecimalMenuItem.
 */
package com.solvirix.riskNav.view.legend;

import com.solvirix.riskNav.model.TabModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScaleMenuActionListener
  implements ActionListener
{
  final TabModel model;
  final DecimalMenuItem item;
  
  ScaleMenuActionListener(DecimalMenuItem item, TabModel model)
  {
    this.item = item;
    this.model = model;
  }
  
  @Override
  public void actionPerformed(ActionEvent evt)
  {
    this.model.setScale(DecimalMenuItem.getValue(this.item));
  }
}
