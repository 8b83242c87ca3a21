/*
 * Adapts a raw Iterator to Enumeration<String>: the two methods forward to hasNext and next, so
 * the enumeration ends exactly when the iterator does.
 */
package com.solvirix.riskNav.model.alarm;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumeration on top of iterator.
 */
class AlarmKeyEnumeration
    implements Enumeration<String> {
  
	final NamedAlarmNode node;
	final Iterator iterator;

	AlarmKeyEnumeration(NamedAlarmNode node, Iterator it) {
		this.node = node;
		this.iterator = it;
	}

	@Override
	public boolean hasMoreElements() {
		return iterator.hasNext();
	}

	@Override
	public String nextElement() {
		// An element that is not a String makes this cast throw ClassCastException.
		return (String)iterator.next();
	}

	
	
	
}
