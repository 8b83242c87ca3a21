/*
 * Runnable that initializes the DAO's database, then deletes bonds that have no risk rows.
 */
package com.solvirix.riskNav.db.rdbms;

class BondTableTask implements Runnable {
	final BondRiskDao source;

	BondTableTask(BondRiskDao source) {
		this.source = source;
	}

	@Override
	public void run() {
		source.database.initialize().deleteOrphanedBonds();
	}
}
