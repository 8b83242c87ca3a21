/*
 * Runnable that, when run, moves one combo position key of a product tab out of the tab's pending
 * collection and into its resolved collection.
 */
package com.solvirix.riskNav.db;

class AddPositionTask implements Runnable {

    final ComboPositionKey position;

    final ProductPortfolio tab;

    AddPositionTask( ProductPortfolio tab, ComboPositionKey position ) {
        this.tab = tab;
        this.position = position;
    }

    @Override
    public void run() {

        ProductPortfolio.pendingOf( tab ).remove( position );
        ProductPortfolio.resolvedOf( tab ).add( position );
    }
}
