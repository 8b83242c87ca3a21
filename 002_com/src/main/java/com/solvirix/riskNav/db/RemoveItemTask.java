package com.solvirix.riskNav.db;

/**
 * Task that removes a combo position key from the active
 * combo positions set on the given product.
 */
class RemoveItemTask implements Runnable {
    final ComboPositionKey item;
    final ProductPortfolio tab;

    /** @param tab  product tab whose active set owns the item
     *  @param item combo position key to remove */
    RemoveItemTask( ProductPortfolio tab, ComboPositionKey item ) {
        this.tab = tab;
        this.item = item;
    }

    /**
     * Removing a key that is not in the active set leaves the set unchanged.
     */
    @Override
    public void run() {
        ProductPortfolio.getNotifiedSet( tab ).remove( item );
    }

}
