/*
 * Runnable that refreshes the pooled resource of the database behind a bond risk table.
 */
package com.solvirix.riskNav.db.rdbms;

class BondTableRefresher implements Runnable {
   BondTableRefresher(BondRiskTable owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      BondRiskTable.getDatabase(this.owner).getPooledResource().refresh();
   }

   final BondRiskTable owner;
}
