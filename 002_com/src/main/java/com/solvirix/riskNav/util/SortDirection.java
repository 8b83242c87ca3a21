package com.solvirix.riskNav.util;

/**
 * Represents the direction in which some order (or value) increases.
 *
 */
public interface SortDirection
{
    /** Sorting direction: values descending */
    int DESCENDING = -1;

    /** Values are equal */
    int EQUAL = 0;

    /** Sorting direction: values ascending */
    int ASCENDING = 1;
}
