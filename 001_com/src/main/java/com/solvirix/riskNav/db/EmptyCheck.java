/*
 * Null-object contract; EMPTY is a shared instance whose isNull returns false.
 */
package com.solvirix.riskNav.db;

public interface EmptyCheck {
	public static final EmptyCheck EMPTY = new NullCheck();
	boolean isNull();
}
