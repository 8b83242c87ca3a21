/*
 * Receives the Greek method chosen for selection: stores it as the select method in the owner
 * dialog's model, then triggers the owner's reference load for it.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

class GreekMethodSelectHandler implements Receiver<GreekAggregationMethod> {
    final AggregationDialogContent owner;

    GreekMethodSelectHandler(AggregationDialogContent owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void receive(GreekAggregationMethod method) {
        AggregationDialogContent.getModel(this.owner).setSelectMethod(method);
        AggregationDialogContent.invokeLoadReference(this.owner, method);
    }
}
