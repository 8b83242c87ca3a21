/*
 * Turns any Swing action into a static GreekMethodPanel.setPendingMethod call, passing the panel
 * and aggregation method fixed at construction; the event itself is ignored, so each instance
 * stands for one owner-method pair.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards an action to {@link GreekMethodPanel#setPendingMethod}. */
class AggregationListener implements ActionListener {
    final GreekMethodPanel owner;
    final GreekAggregationMethod method;

    AggregationListener(GreekMethodPanel owner, GreekAggregationMethod method) {
        this.owner = owner;
        this.method = method;
    }

    public void actionPerformed(ActionEvent e) {
        GreekMethodPanel.setPendingMethod(owner, method);
    }
}
