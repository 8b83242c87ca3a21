package com.solvirix.riskNav.model;

/** 
 * Refresh the expiry list after time-out.
 */
class RefreshTask implements Runnable {
  
  // outerclass instance
  final ExpirySelector outer;
  
  RefreshTask(ExpirySelector expirySelector) {
    this.outer = expirySelector;
  }
  
  /**
   * Runs once after the context time-out to fill the combo with expiries.
   */
  @Override
  public void run() {
    this.outer.reloadItems();
  }
}
