/*
 * Forwards each action event to GreekAggregationPanel.applyAggregation with the panel and
 * aggregation method fixed at construction, so one listener instance serves exactly one method
 * choice on one panel.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AggregationActionListener implements ActionListener
{
   final GreekAggregationMethod method;
   final GreekAggregationPanel owner;
   AggregationActionListener(GreekAggregationPanel _owner, GreekAggregationMethod m) 
   {
      owner = _owner;
      method = m;
   }
   @Override
   public void actionPerformed(ActionEvent e)
   {
      GreekAggregationPanel.applyAggregation(owner, method);
   }
   
}
