/*
 * Adapts a raw Iterator of keys to Enumeration<String> by casting each element to String. The
 * owning node is stored but never read here.
 */
package com.solvirix.riskNav.model.alarm;

import java.util.Enumeration;
import java.util.Iterator;

class KeyEnumeration implements Enumeration<String> {

    final Iterator keys;
    final AlarmNode owner;

    KeyEnumeration(AlarmNode owner, Iterator keys) {
        this.owner = owner;
        this.keys = keys;
    }

    @Override
    public boolean hasMoreElements() {
        return keys.hasNext();
    }

    @Override
    public String nextElement() {
        // A non-String element throws ClassCastException.
        return (String) keys.next();
    }

}
