/*
 * Static flags, set from outside through the setters, tell Mondrian its cached data is stale, and
 * the check methods consume them. An aggregation change is reported once in total, and a hierarchy
 * change once per hierarchy until it is set again.
 */
package com.solvirix.riskNav.mondrian;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import mondrian.rolap.RolapHierarchy;
import mondrian.rolap.agg.AggregationKey;
import mondrian.spi.DataSourceChangeListener;

/**
 * Provide a DataSourceChangeListener to the mondrian Interface
 */
public class DSChangeListener
    implements DataSourceChangeListener
    {

    private static boolean	hierarchyChanged = false;
    private static boolean	aggregationChanged = false;
    /**
     * Hierarchies already told of the current change; the weak keys let unused hierarchies drop
     * out.
     */
    private static final Set<RolapHierarchy> hierarchiesSeen =
        Collections.newSetFromMap(new WeakHashMap<RolapHierarchy, Boolean>());

    public synchronized boolean isAggregationChanged(AggregationKey arg0) {
        if (aggregationChanged) {
            // Clearing the flag here means only the first caller after a change sees true.
            aggregationChanged = false;
            return true;
        }
        return false;
    }

    public synchronized boolean isHierarchyChanged(RolapHierarchy arg0) {
        if (hierarchyChanged) {
            synchronized (hierarchiesSeen) {
                // add returns false for a hierarchy already seen, so each one is reported once.
                return hierarchiesSeen.add(arg0);
            }
        }
        return false;
    }

    public static void setAggregationChanged(boolean b) {
        aggregationChanged = b;
    }

    public static void setHierarchyChanged(boolean b) {
        synchronized (hierarchiesSeen) {
            hierarchiesSeen.clear();
        }
        hierarchyChanged = b;
    }
}
