/*
 * Represents a condition read through isSet. NULL_INSTANCE is a shared FalseFlag that is never
 * set.
 */
package com.solvirix.riskNav.db;

public interface Flag {
	boolean isSet();
	
	Flag NULL_INSTANCE = new FalseFlag();
}
