/*
 * Adapts an iterator to the Enumeration interface and casts each element to String; it also holds
 * the node that owns it.
 */
package com.solvirix.riskNav.model.alarm;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * This Enumeration is the interface from JTree to AlarmNodes.
 */
class NodeEnumeration implements Enumeration<String>
{
	final Iterator iterator;
	final AlarmTreeNode2 owner;

	/**
	 * Constructor.
	 */
	NodeEnumeration(AlarmTreeNode2 owner, Iterator iterator)
	{
		this.owner = owner;
		this.iterator = iterator;
	}

	@Override
	public boolean hasMoreElements()
	{
		return iterator.hasNext();
	}

	@Override
	public String nextElement()
	{
		Object next = iterator.next();
		// An element that is not a String fails here with a ClassCastException.
		return (String)next;
	}
}
