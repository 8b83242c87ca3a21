package com.solvirix.riskNav.view.osa;

import com.solvirix.riskNav.util.Messages;

import java.util.HashSet;
import java.util.Set;

/**
 * A set of pending names that can be discarded together.
 */
class PendingNameSet {
	/**
	 * A hash set, so adding the same name twice discards it only once, and names are discarded in
	 * no fixed order.
	 */
	private final Set<String> names = new HashSet<String>();

	public PendingNameSet() {
	}

	/**
	 * Remember a new pending name.
	 * 
	 * @param name the ticker/name string
	 */
	public void add(final String name) {
		names.add(name);
	}

	/**
	 * Discard all my names, then empty the set.
	 */
	public void flush() {
		// Every name is discarded before the set is emptied, so a flush followed by another flush
		// discards nothing.
		for (String name : names) {
			Messages.discard(name);
		}
		clear();
	}

	/**
	 * Empty the set.
	 */
	public void clear() {
		names.clear();
	}
}
