/*
 * Runnable that, when run, calls the static BondAggregationModel.initHierarchy on the model given
 * at construction.
 */
package com.solvirix.riskNav.model.theoreticalprice;

class DeferredRunner implements Runnable {
    final BondAggregationModel manager;
    
    DeferredRunner( BondAggregationModel man){
        manager = man;
    }
    
    @Override
    public void run() {
        BondAggregationModel.initHierarchy(manager);
    }

}
