package com.solvirix.riskNav.db;

/**
 * Task that moves a combo position key from the pending
 * set to the active combo positions set on the given product.
 */
class MoveItemTask implements Runnable {
    final ComboPositionKey item;
    final ProductPortfolio tab;

    /** @param tab  product tab whose pending set owns the item
     *  @param item combo position key being moved from pending to active */
    MoveItemTask( ProductPortfolio tab, ComboPositionKey item ) {
        this.tab = tab;
        this.item = item;
    }


    /**
     * The key is removed from pending before it is added to active. Both sets are reached through
     * static accessors on ProductPortfolio.
     */
    @Override
    public void run() {
        ProductPortfolio.getPendingSet( tab ).remove( item );
        ProductPortfolio.getNotifiedSet( tab ).add( item );
    }

}
