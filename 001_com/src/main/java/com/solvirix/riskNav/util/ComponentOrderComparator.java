/*
 * Orders components by their index in a ListFocusTraversalPolicy and uses a second comparator when
 * the two indices are equal.
 */
package com.solvirix.riskNav.util;

import java.awt.Component;
import java.util.Comparator;

class ComponentOrderComparator implements Comparator<Component>{

	final ListFocusTraversalPolicy policy;
	final Comparator sortOrderFallback;

	ComponentOrderComparator(ListFocusTraversalPolicy policy, Comparator sortOrderFallback) {
		this.policy = policy;
		this.sortOrderFallback = sortOrderFallback;
	}

	@Override//Comparator
	public int compare( Component o1, Component o2) {
		int a = ListFocusTraversalPolicy.indexOf( policy, o1);
		int b = ListFocusTraversalPolicy.indexOf( policy, o2);
		// Equal indices go to the fallback comparator, which decides the order of ties.
		if( a == b) {
			return sortOrderFallback.compare( o1, o2);
		}
		// Integer comparison keeps the result free of subtraction overflow; for example, a=2 and
		// b=5 give a negative value, so o1 comes first.
		return Integer.valueOf( a).compareTo( b);
	}

}
