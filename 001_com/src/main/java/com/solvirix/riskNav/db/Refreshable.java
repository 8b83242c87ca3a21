package com.solvirix.riskNav.db;

/** Something that can be refreshed. */
public interface Refreshable {

	/**
	 * Rereads and redisplays current state.
	 */
	void refresh();

}
