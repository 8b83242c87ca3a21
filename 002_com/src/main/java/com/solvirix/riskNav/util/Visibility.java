/*
 * Contract for something that can be shown or hidden and can report which state it is in.
 */
package com.solvirix.riskNav.util;

public interface Visibility
{
	void setVisible(boolean visible);

	boolean isVisible();
}
