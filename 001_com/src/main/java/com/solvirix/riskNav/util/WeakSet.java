/*
 * Set backed by the keys of a WeakHashMap, so an element drops out once nothing else strongly
 * references it; the map values are unused nulls.
 */
package com.solvirix.riskNav.util;

import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

public class WeakSet<T> implements Iterable<T> {
    private final WeakHashMap<T,Object> map = new WeakHashMap<>();

    public void clear()
    {
        map.clear();
    }

    public boolean contains(T obj)
    {
        return map.containsKey(obj);
    }

    @Override
    public Iterator<T> iterator()
    {
        // Iteration runs over the live key set, so collected entries can disappear between calls.
        return map.keySet().iterator();
    }

    public void add(T obj)
    {
        map.put(obj, null);
    }

    public void remove(T obj)
    {
        map.remove(obj);
    }

    public Set<T> keySet()
    {
        return map.keySet();
    }

}
