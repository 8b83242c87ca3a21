package com.solvirix.riskNav.model;

import java.io.Serializable;

/**
 * A serializable callback receiving a single value.
 *
 * @param <K> The type of the value
 */
public interface ValueCallback<K> extends Serializable
{

	/**
	 * @param value the value passed to the callback
	 */
	void accept(K value);
}
