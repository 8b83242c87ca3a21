/*
 * Runnable that removes one combo position key from a product tab's resolved collection, leaving
 * the pending collection untouched.
 */
package com.solvirix.riskNav.db;

class RemovePositionTask implements Runnable {

    final ComboPositionKey position;

    final ProductPortfolio tab;

    RemovePositionTask( ProductPortfolio tab, ComboPositionKey position ) {
        this.tab = tab;
        this.position = position;
    }

    @Override
    public void run() {
        ProductPortfolio.resolvedOf( tab ).remove( position );
    }
}
