/*
 * Shared EmptyCheck implementation whose isNull always answers false.
 */
package com.solvirix.riskNav.db;

final class NullCheck implements EmptyCheck {
	
	@Override
	public boolean isNull() {
		return false;
	}
}
