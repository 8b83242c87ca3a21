package com.solvirix.riskNav.view;

import com.solvirix.riskNav.util.RiskNavConstants.GreekAggregationMethod;

class GreekMethodSelectHandler implements Receiver<GreekAggregationMethod> {
    final AggregationDialog owner;

    GreekMethodSelectHandler(AggregationDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void receive(GreekAggregationMethod method) {
        // Stores the select method in the model before reloading the reference, so the reload sees
        // the new choice.
        AggregationDialog.getModel(this.owner).setSelectMethod(method);
        AggregationDialog.invokeLoadReference(this.owner, method);
    }
}
