/*
 * Adapts an iterator over a tree node's child values to the Enumeration interface, casting each
 * element to AlarmTreeNode as it is handed out.
 */
package com.solvirix.riskNav.model.alarm;

import java.util.Enumeration;
import java.util.Iterator;

class ChildEnumeration implements Enumeration {

    final AlarmTreeNode owner;
    final Iterator iterator;
    
    ChildEnumeration(AlarmTreeNode owner, Iterator iterator) {
        this.owner = owner;
        this.iterator = iterator;
    }
    
    @Override
    public boolean hasMoreElements() {
        return iterator.hasNext();
    }

    @Override
    public AlarmTreeNode nextElement() {
        // Throws ClassCastException if the iterator yields a value that is not an AlarmTreeNode,
        // and NoSuchElementException once the iterator is exhausted.
        return (AlarmTreeNode) iterator.next();
    }
    
}
