/*
 * Callback through which MarginModel delivers each queued Model.Event to its registered listeners.
 */
package com.solvirix.riskNav.margin;

@FunctionalInterface
public interface ModelEventListener
{
	void onEvent(Model.Event event);
}
