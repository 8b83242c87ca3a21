/*
 * Callback interface that receives one boolean value through onChange.
 */
package com.solvirix.riskNav.db;

public interface BooleanListener {
	void onChange(boolean newValue);
}
