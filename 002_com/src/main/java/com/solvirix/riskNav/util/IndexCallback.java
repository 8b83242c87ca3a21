package com.solvirix.riskNav.util;

/**
 * Represents an operation that accepts an integer index, for example,
 * to refer to an item in a table or a specific row or column on a grid.
 *
 */
public interface IndexCallback
{
    /**
     * Accepts an index and carries out the operation for it.
     *
     * @param index current index
     */
    void accept(int index);
}
