/*
 * Receives the Greek method to apply: stores it as the apply method in the owner dialog's model,
 * then triggers the owner's reference load for that method.
 */
package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

class GreekMethodApplyHandler implements Receiver<GreekAggregationMethod> {
    final AggregationDialogContent owner;

    GreekMethodApplyHandler(AggregationDialogContent owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void receive(GreekAggregationMethod method) {
        AggregationDialogContent.getModel(this.owner).setApplyMethod(method);
        AggregationDialogContent.invokeLoadReference(this.owner, method);
    }
}
