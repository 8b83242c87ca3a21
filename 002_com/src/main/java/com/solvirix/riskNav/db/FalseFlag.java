/*
 * Implements Flag with an isSet that returns false on every call.
 */
package com.solvirix.riskNav.db;

final class FalseFlag implements Flag {
	
	@Override
	public boolean isSet() {
		return false;
	}

}
