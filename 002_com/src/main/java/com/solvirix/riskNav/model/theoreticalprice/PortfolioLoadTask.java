package com.solvirix.riskNav.model.theoreticalprice;

/**
 * Task that triggers loading of the model's portfolio.
 *
 */
class PortfolioLoadTask implements Runnable {

    final FilteredAggregationModel model;

    /**
     * Construct a loading task on the given model.
     * @param model The model to load.
     */
    PortfolioLoadTask(FilteredAggregationModel model) {
        this.model = model;
    }

    @Override
    public void run() {
        // Loading runs through the static model method, so the task holds nothing beyond its model
        // reference.
        FilteredAggregationModel.loadPortfolio(this.model);
    }

}
