package com.solvirix.riskNav.util;

/**
 * Marks items used in selection UI elements.
 *
 */
public interface SelectionItem
{
    /**
     * Gets whether selecting this item means selecting all the items.
     *
     * @return true if this item means all the items are selected
     */
    boolean isAll();

    /**
     * Gets whether this item means all the items are selected.
     *
     * @return true if all items are selected
     */
    default boolean isAllSelected()
    {
        // By default an item counts as "all selected" exactly when it is the ALL item;
        // implementers may override.
        return isAll();
    }

    /**
     * Indicates whether the given item means all others are selected.
     * <p/>
     * If the item is {@code null}, returns false.
     *
     * @param item the item to  test
     * @return true if the item means all other items are selected
     */
    static boolean matchesAll(SelectionItem item)
    {
        // Null-safe check, so callers can pass an unselected value directly.
        return item != null && item.isAll();
    }
}
