/*
 * Adapts an iterator over tree node children to the legacy Enumeration interface that
 * TreeNode.children returns.
 */
package com.solvirix.riskNav.model.alarm;

import java.util.Enumeration;
import java.util.Iterator;

class ChildEnumeration implements Enumeration {
	final Iterator iterator;
	final AlarmTreeNode owner;
	
	ChildEnumeration(AlarmTreeNode owner, final Iterator iterator) {
		this.owner = owner;
		this.iterator = iterator;
	}

    @Override
    public boolean hasMoreElements() {
    	return iterator.hasNext();
    }
           
    @Override
    public AlarmTreeNode nextElement() {
    	// Each element is cast to AlarmTreeNode, and once the iterator is exhausted its
    	// NoSuchElementException passes straight through.
    	return (AlarmTreeNode)iterator.next();
    }
}
